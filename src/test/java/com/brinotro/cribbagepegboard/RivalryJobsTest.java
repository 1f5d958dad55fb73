/*
 * Drives MainActivity under Robolectric to check the rivalry screens and the board colour setting
 * end to end, matching what the screen shows against what RivalryManager writes to the private
 * "rivalries" file and what SettingsDatabase stores. The helpers start or restart the activity,
 * run the main looper after each click so posted work happens, find buttons by walking the view
 * tree for their text, and flatten list adapter rows into one comparable string. Most tests seed
 * data through RivalryManager before start(), so the new activity sees it. restart() reuses the
 * controller that start() set, so it can only follow a start().
 */
package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs 3, 8, 9, 10 and 11 of shared/jobs.md, then the rivalry rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RivalryJobsTest {
    /**
     * The activity's own application, so the files and settings written through this context are
     * the ones the activity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets work posted during startup finish before any assertion looks at the views.
        idle();
        return controller.get();
    }

    private MainActivity restart() {
        // Tearing the activity down fully means the next onCreate must rebuild its state from
        // storage, which is how the tests prove persistence.
        controller.pause().stop().destroy();
        return start();
    }

    private static void idle() {
        // Advances the paused main looper's clock by two seconds and runs every task due in that
        // span, including delayed posts; anything scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void press(View view) {
        view.performClick();
        idle();
    }

    private static Button button(View root, String text) {
        // Depth-first search in child order, so the first button with exactly this text wins;
        // contentEquals is case-sensitive, and a null result lets callers fail with an assertion
        // instead of a crash.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the button showing text inside the view with id card (a card or a row of one). */
    private static void press(MainActivity a, int card, String text) {
        Button b = button(a.findViewById(card), text);
        assertNotNull(text, b);
        press(b);
    }

    /** Presses "+" or "-" on the edit card row that shows winsId. */
    private static void pressWins(MainActivity a, int winsId, String sign) {
        // Searches from the wins label's parent, so the "+" and "-" buttons must sit in that same
        // parent or below it, or the press gets null.
        press(button((View) a.findViewById(winsId).getParent(), sign));
    }

    private static String text(MainActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // An id missing from root makes findViewById return null and this line throw, failing the
        // test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row of a rivalry list as the adapter draws it: "name wins name wins [name wins]|". */
    private static String rows(MainActivity a, int listId) {
        ListView list = a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row each time, so
            // no layout pass of the ListView is needed.
            View row = list.getAdapter().getView(i, null, list);
            sb.append(text(row, R.id.rivalry_list_item_player1_name)).append(' ')
                    .append(text(row, R.id.rivalry_list_item_player1_wins)).append(' ')
                    .append(text(row, R.id.rivalry_list_item_player2_name)).append(' ')
                    .append(text(row, R.id.rivalry_list_item_player2_wins));
            // The third pair is added only when its group is VISIBLE, giving "Ann 0 Bob 0|" for
            // two players and "Ann 0 Bob 0 Cy 0|" for three.
            if (row.findViewById(R.id.rivalry_list_item_player3).getVisibility() == View.VISIBLE) {
                sb.append(' ').append(text(row, R.id.rivalry_list_item_player3_name)).append(' ')
                        .append(text(row, R.id.rivalry_list_item_player3_wins));
            }
            // Every row ends with '|', so an empty list yields "" and rows never run together.
            sb.append('|');
        }
        return sb.toString();
    }

    private static void tapRow(MainActivity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Calls the list's item click listener with the position also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void openScoreboard(MainActivity a) {
        press(a.findViewById(R.id.rivalryScoreboardButton));
        // Confirms the press actually switched to the scoreboard menu before any caller relies on
        // it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_rivalry_scoreboard).getVisibility());
    }

    /** Rivalries ▸ new ▸ 2 or 3 players ▸ names ▸ Create rivalry, from an open scoreboard. */
    private static void create(MainActivity a, String... names) {
        press(a, R.id.menu_rivalry_scoreboard, "New rivalry");
        // The label comes from the name count, so two names press "2 players" and three press "3
        // players".
        press(a, R.id.menu_rivalry_select_number_players, names.length + " players");
        typeAndCreate(a, names);
    }

    private static void typeAndCreate(MainActivity a, String... names) {
        int[] ids = {R.id.menu_rivalry_select_names_player1_edit_text,
                R.id.menu_rivalry_select_names_player2_edit_text, R.id.menu_rivalry_select_names_player3_edit_text};
        // All three fields are set and unused ones cleared, so text from an earlier attempt cannot
        // leak into this one.
        for (int i = 0; i < 3; i++) ((EditText) a.findViewById(ids[i])).setText(i < names.length ? names[i] : "");
        press(a, R.id.menu_rivalry_select_names, "Create rivalry");
    }

    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog appeared since the last reset; resetting here means the next call
        // sees only new dialogs.
        String title = dialog == null ? null : shadowOf(dialog).getTitle().toString();
        ShadowAlertDialog.reset();
        return title;
    }

    private String saved() throws Exception {
        // Reads the file RivalryManager saves to, decoded with the platform default charset.
        return new String(Files.readAllBytes(app.getFileStreamPath("rivalries").toPath()));
    }

    /** The board and the saved game hold exactly these players, and the menu is gone. */
    private static void assertGameWith(MainActivity a, String... names) {
        Game game = Game.GetCurrentGame(a);
        PegBoardCanvas board = a.findViewById(R.id.pegBoardCanvas);
        // Both the stored current game and the game the scoreboard view draws must agree, so a
        // screen left showing stale players fails.
        for (Game g : new Game[] {game, board.scoreBoardView.game}) {
            assertEquals(names.length == 3, g.IsThreePlayers);
            // Compares names as one joined string, for example "Ann,Bob,Cy", which also checks
            // their seat order.
            assertEquals(String.join(",", names), g.Player1 + "," + g.Player2 + (g.IsThreePlayers ? "," + g.Player3 : ""));
        }
        // White pegs must appear for three players and stay hidden for two.
        assertEquals(names.length == 3, board.whitePegsAreVisible);
        assertEquals(View.GONE, a.findViewById(R.id.menu_main).getVisibility());
    }

    // ---- one test per job ----

    @Test
    public void job3_startAGameFromASavedRivalry() {
        MainActivity none = start();
        press(none.findViewById(R.id.startAGameButton));
        // With no saved rivalries the section for choosing an existing one stays hidden.
        assertEquals(View.GONE, none.findViewById(R.id.start_game_select_existing_rivalry_layout).getVisibility());

        RivalryManager manager = new RivalryManager(app);
        manager.CreateNewRivalry("Ann", "Bob");
        manager.CreateNewRivalry("Ann", "Bob", "Cy");
        // A new activity is started after seeding so it loads the two rivalries just saved.
        MainActivity a = start();
        press(a.findViewById(R.id.startAGameButton));
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_game_select_existing_rivalry_layout).getVisibility());
        assertEquals("Ann 0 Bob 0|Ann 0 Bob 0 Cy 0|", rows(a, R.id.start_game_rivalry_list_view));
        // Row 1 is the three-player rivalry, since rows follow creation order.
        tapRow(a, R.id.start_game_rivalry_list_view, 1);
        assertGameWith(a, "Ann", "Bob", "Cy");

        // Rivalries ▸ a rivalry ▸ Start a game
        press(a.findViewById(R.id.menu_button));
        openScoreboard(a);
        tapRow(a, R.id.rivalry_scoreboard_list_view, 0);
        // The title shows the names joined with "\nvs\n".
        assertEquals("Ann\nvs\nBob", text(a, R.id.menu_rivalry_start_or_edit_title));
        press(a, R.id.menu_rivalry_start_or_edit_view, "Start a game");
        assertGameWith(a, "Ann", "Bob");
    }

    @Test
    public void job8_scoreboardListsEveryRivalryWithNamesAndWins() {
        RivalryManager manager = new RivalryManager(app);
        manager.CreateNewRivalry("Ann", "Bob").Player1Wins = 2;
        Rivalry three = manager.CreateNewRivalry("Dee", "Eve", "Fay");
        three.Player2Wins = 1;
        three.Player3Wins = 4;
        manager.SaveRivalries();

        MainActivity a = start();
        openScoreboard(a);
        assertEquals("Ann 2 Bob 0|Dee 0 Eve 1 Fay 4|", rows(a, R.id.rivalry_scoreboard_list_view));
    }

    @Test
    public void job9_createARivalry() throws Exception {
        MainActivity a = start();
        openScoreboard(a);
        create(a, "Ann", "Bob");
        create(a, "Ann", "Bob", "Cy");
        // Neither valid create raised a dialog.
        assertNull(alertTitle());
        assertEquals("Ann 0 Bob 0|Ann 0 Bob 0 Cy 0|", rows(a, R.id.rivalry_scoreboard_list_view));

        // An empty second name is refused with a dialog.
        create(a, "Dee", "");
        assertEquals("Empty Player Name", alertTitle());
        // Bob and Ann reversed still match the existing Ann and Bob rivalry.
        typeAndCreate(a, "Bob", "Ann");
        assertEquals("Rivalry Already Exists", alertTitle());
        // A rotated seating of Ann, Bob and Cy matches too.
        create(a, "Cy", "Ann", "Bob");
        assertEquals("Rivalry Already Exists", alertTitle());

        a = restart();
        // Each saved line starts with 0 for two players or 1 for three, then name and wins pairs,
        // ending in a newline.
        assertEquals("0,Ann,0,Bob,0\n1,Ann,0,Bob,0,Cy,0\n", saved());
        openScoreboard(a);
        assertEquals("Ann 0 Bob 0|Ann 0 Bob 0 Cy 0|", rows(a, R.id.rivalry_scoreboard_list_view));
    }

    @Test
    public void job10_editWinsAndDeleteARivalry() throws Exception {
        new RivalryManager(app).CreateNewRivalry("Ann", "Bob");
        MainActivity a = start();
        openScoreboard(a);
        tapRow(a, R.id.rivalry_scoreboard_list_view, 0);
        press(a, R.id.menu_rivalry_start_or_edit_view, "Edit wins");
        assertEquals(View.GONE, a.findViewById(R.id.men_rivalry_edit_player3_line).getVisibility());

        // Starting at zero, "-" leaves the count at 0.
        pressWins(a, R.id.rivalry_edit_player1_wins, "-");
        assertEquals("0", text(a, R.id.rivalry_edit_player1_wins));
        pressWins(a, R.id.rivalry_edit_player1_wins, "+");
        // Player 1 traces 0, 1, 2, then back to 1 after the next "-".
        pressWins(a, R.id.rivalry_edit_player1_wins, "+");
        pressWins(a, R.id.rivalry_edit_player1_wins, "-");
        pressWins(a, R.id.rivalry_edit_player2_wins, "+");
        assertEquals("1", text(a, R.id.rivalry_edit_player1_wins));
        assertEquals("1", text(a, R.id.rivalry_edit_player2_wins));
        // No explicit save is pressed, so each win change must already be written to the file.
        assertEquals("0,Ann,1,Bob,1\n", saved());
        assertEquals("Ann 1 Bob 1|", rows(a, R.id.rivalry_scoreboard_list_view));

        press(a, R.id.menu_rivalry_edit_wins, "Delete rivalry");
        // Deleting the last rivalry leaves the file in place with no lines rather than removing
        // it, since saved() would throw on a missing file.
        assertEquals("", saved());
        assertEquals("", rows(a, R.id.rivalry_scoreboard_list_view));
        assertEquals(View.GONE, a.findViewById(R.id.menu_rivalry_start_or_edit_view).getVisibility());
    }

    /**
     * The order of these ids is the colour index that gets stored, so wood is 0 and green is 3.
     */
    private static final int[] HIGHLIGHTS = {R.id.board_color_highlight_wood, R.id.board_color_highlight_dark_wood,
            R.id.board_color_highlight_gray, R.id.board_color_highlight_green, R.id.board_color_highlight_black};

    private static void assertBoardColour(MainActivity a, int colour, int drawable) {
        ImageView board = a.findViewById(R.id.board_background_image_view);
        // Checks which drawable resource the board image was inflated from.
        assertEquals(drawable, shadowOf(board.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < HIGHLIGHTS.length; i++) {
            int shown = ((ColorDrawable) a.findViewById(HIGHLIGHTS[i]).getBackground()).getColor();
            // The chosen colour's highlight is white with alpha 170 and every other highlight is
            // opaque black.
            assertEquals("highlight " + i, i == colour ? Color.argb(170, 255, 255, 255) : Color.BLACK, shown);
        }
    }

    private String storedBoardColour() {
        SettingsDatabase db = new SettingsDatabase(app);
        db.open();
        try {
            // The colour index is stored as a string under the "boardcolor" key.
            return db.getSetting("boardcolor");
        } finally {
            db.close();
        }
    }

    @Test
    public void job11_boardColourChangesAndStaysAfterARestart() {
        MainActivity a = start();
        assertBoardColour(a, 0, R.drawable.board_wood);
        press(a.findViewById(R.id.settingsButton));
        press(a.findViewById(R.id.board_color_highlight_green));
        assertBoardColour(a, 3, R.drawable.board_green);
        // The chosen index is saved as soon as it is pressed.
        assertEquals("3", storedBoardColour());

        a = restart();
        assertBoardColour(a, 3, R.drawable.board_green);

        // Wood (0) is the one colour onCreate leaves to the layout.
        press(a.findViewById(R.id.settingsButton));
        press(a.findViewById(R.id.board_color_highlight_wood));
        assertEquals("0", storedBoardColour());
        // Checks wood after a restart, since onCreate leaves wood to the layout and the saved "0"
        // must not show another colour.
        assertBoardColour(restart(), 0, R.drawable.board_wood);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void rivalrySaveLinesAreParsedAndWrittenBack() throws Exception {
        String lines = "0,Ann,3,Bob,5\n1,Dee,1,Eve,12,Fay,4\n";
        // Mode 0 is MODE_PRIVATE, which replaces any earlier contents of the file.
        try (FileOutputStream out = app.openFileOutput("rivalries", 0)) {
            out.write(lines.getBytes());
        }
        RivalryManager manager = new RivalryManager(app);
        ArrayList<Rivalry> list = manager.GetRivalriesList();
        assertEquals(2, list.size());
        Rivalry two = list.get(0), three = list.get(1);
        assertEquals(false, two.IsThreePlayers);
        // A two-player line leaves Player3 null and its wins at 0.
        assertEquals("Ann 3 Bob 5 null 0", two.Player1 + " " + two.Player1Wins + " " + two.Player2 + " "
                + two.Player2Wins + " " + two.Player3 + " " + two.Player3Wins);
        assertEquals(true, three.IsThreePlayers);
        assertEquals("Dee 1 Eve 12 Fay 4", three.Player1 + " " + three.Player1Wins + " " + three.Player2 + " "
                + three.Player2Wins + " " + three.Player3 + " " + three.Player3Wins);

        manager.SaveRivalries();
        // Writing back the parsed rivalries reproduces the input byte for byte.
        assertEquals(lines, saved());
        // A fresh manager reads the file again; a 2-player line never gains a third player.
        assertEquals("0,Ann,3,Bob,5", new RivalryManager(app).GetRivalriesList().get(0).toString());
        // A name with a comma spoils only its own line: the lines after it still load.
        manager.CreateNewRivalry("Smith, J", "Ann");
        manager.CreateNewRivalry("Cy", "Gus");
        // On reload the comma line is skipped, so the list holds Ann and Bob, then Dee, Eve and
        // Fay, then Cy and Gus at index 2.
        assertEquals("0,Cy,0,Gus,0", new RivalryManager(app).GetRivalriesList().get(2).toString());
    }

    @Test
    public void rivalryMatchesWhateverTheOrderOfNames() throws Exception {
        RivalryManager manager = new RivalryManager(app);
        Rivalry two = manager.CreateNewRivalry("Bob", "Ann");
        Rivalry three = manager.CreateNewRivalry("Cy", "Bob", "Ann");
        // Cy, Bob and Ann share players with Bob and Ann, yet a three-player rivalry is still
        // created.
        assertNotNull("a 3-player rivalry never matches a 2-player one", three);
        assertNull(manager.CreateNewRivalry("Ann", "Bob"));
        // Names differing only in case count as the same players.
        assertNull(manager.CreateNewRivalry("BOB", "ANN"));
        assertNull(manager.CreateNewRivalry("Ann", "Bob", "Cy"));
        assertNull(manager.CreateNewRivalry("Bob", "Cy", "Ann"));
        // A different pair of players is a new rivalry.
        assertNotNull(manager.CreateNewRivalry("Ann", "Cy"));

        // The game-over path finds the same rivalry whatever the seating.
        Game game = new Game();
        game.Player1 = "Ann";
        game.Player2 = "Bob";
        // The same instance is returned, not a copy, so wins added at game over land on the listed
        // rivalry.
        assertSame(two, manager.GetOrCreateRivalryForGame(game));
        game.IsThreePlayers = true;
        game.Player3 = "Cy";
        assertSame(three, manager.GetOrCreateRivalryForGame(game));

        manager.DeleteRivalry(two);
        // Names are saved in the order they were created with, not sorted, and the remaining
        // rivalries keep their order after the deletion.
        assertEquals("1,Cy,0,Bob,0,Ann,0\n0,Ann,0,Cy,0\n", saved());

        // Names equal but for case match (compareToIgnoreCase), so sorting must ignore case too:
        // fails until FindRivalry sorts both lists with String.CASE_INSENSITIVE_ORDER.
        manager.CreateNewRivalry("Dee", "eve");
        assertNull(manager.CreateNewRivalry("dee", "Eve"));
    }

    @Test
    public void winsNeverGoBelowZeroForTheOtherPlayers() throws Exception {
        RivalryManager manager = new RivalryManager(app);
        // Player 2 starts with one win and player 3 with none, so two presses of "-" each take
        // both to zero and no further.
        manager.CreateNewRivalry("Ann", "Bob", "Cy").Player2Wins = 1;
        manager.SaveRivalries();
        MainActivity a = start();
        openScoreboard(a);
        tapRow(a, R.id.rivalry_scoreboard_list_view, 0);
        press(a, R.id.menu_rivalry_start_or_edit_view, "Edit wins");
        // The third player's row is shown for a three-player rivalry.
        assertEquals(View.VISIBLE, a.findViewById(R.id.men_rivalry_edit_player3_line).getVisibility());
        for (int i = 0; i < 2; i++) {
            pressWins(a, R.id.rivalry_edit_player2_wins, "-");
            pressWins(a, R.id.rivalry_edit_player3_wins, "-");
        }
        assertEquals("0", text(a, R.id.rivalry_edit_player2_wins));
        assertEquals("0", text(a, R.id.rivalry_edit_player3_wins));
        // Player 2 went from 1 to 0 and player 3 stayed at 0 through both presses of "-".
        assertEquals("1,Ann,0,Bob,0,Cy,0\n", saved());
    }
}
