/*
 * Drives MainActivity under Robolectric with native graphics through whole user flows: starting
 * named and unnamed games, dragging pegs, undo and redo, game over and the rivalry record, the
 * review request, the back and menu keys, and the banner's lifecycle. launch builds the activity
 * and draws frames so the board has hole geometry; drag then hit-tests real touch events against
 * it, and settle keeps drawing until peg animations land. The asserts read the board's pegs, the
 * score strip, the saved game, the settings database and the shown dialogs.
 */
package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 1, 2, 4, 5, 6, 7, 15 and 16 of shared/jobs.md, driven through MainActivity as a user does:
 * buttons, typed names, peg drags on the board, keys. Robolectric never draws the window, so
 * frames() draws the board the way the screen would, which also lays out the hole geometry that
 * drags are hit-tested against.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PegboardJobsTest {
    /**
     * Colour indices as FindPegHolePosition takes them, also used to index pegs() and holes().
     */
    private static final int RED = 0, BLUE = 1, WHITE = 2;
    /** Leapfrogs of at most 29 holes that take a player from the start to hole 122, score 121. */
    private static final int[] TO_121 = {30, 59, 88, 117, 122};

    /**
     * Kept so tests can pause, stop and destroy the activity, then relaunch to see what was saved.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity act;
    private PegBoardCanvas board;

    private void launch() {
        // setup takes the activity through create, start and resume; the 500 ms of frames after it
        // let the first layout and draw happen before any assert.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        board = act.findViewById(R.id.pegBoardCanvas);
        frames(500);
    }

    /** Draws the board frame by frame while the clock runs, as the screen would. */
    private void frames(int ms) {
        // One offscreen canvas serves every frame; a draw every 16 ms of fake time stands in for
        // the screen's refresh.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            board.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Peg moves animate on the wall clock: draw until every shown peg stands on its hole. */
    private void settle() {
        // Waiting uses a real 3 s deadline; when it runs out the loop stops, and the caller's
        // asserts catch a peg still moving.
        long deadline = System.currentTimeMillis() + 3000;
        while (!pegsOnTheirHoles() && System.currentTimeMillis() < deadline) frames(16);
    }

    private boolean pegsOnTheirHoles() {
        // Hidden colours give an empty array, so a two-player game is not held up by white pegs.
        boolean[] visible = {board.redPegsAreVisible, board.bluePegsAreVisible, board.whitePegsAreVisible};
        for (int color = RED; color <= WHITE; color++) {
            for (Peg peg : visible[color] ? pegs(color) : new Peg[0]) {
                Point p = board.FindPegHolePosition(color, peg.PegHoleIndex);
                // A peg counts as arrived within 1 px on both axes, the same tolerance as
                // assertPegDrawnAt.
                if (Math.abs(p.x - peg.PositionX) > 1 || Math.abs(p.y - peg.PositionY) > 1) return false;
            }
        }
        return true;
    }

    private View view(int id) {
        return act.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
        frames(500);
    }

    /** Clicks the button labelled text inside the card with the given id. */
    private void press(int cardId, String text) {
        // The search can collect views whose text only contains the label, so only a Button whose
        // whole label equals text is clicked; the first such match wins, and no match fails the
        // test.
        ArrayList<View> found = new ArrayList<>();
        view(cardId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                frames(500);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void key(int keyCode) {
        // Calls the activity's key handler directly with a fresh ACTION_DOWN event instead of
        // dispatching through the window.
        act.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(500);
    }

    /** Start a game, 2 or 3 players, typed names, Start; from the main menu or the menu button. */
    private void startGame(String... names) {
        // While a game runs the main menu is hidden, so the menu button opens it first.
        if (!shown(R.id.menu_main)) click(R.id.menu_button);
        click(R.id.startAGameButton);
        // The player-count button is found by its label, "2 players" or "3 players", taken from
        // how many names are given.
        press(R.id.menu_start_game_select_number_of_players, names.length + " players");
        int[] fields = {R.id.menu_start_game_select_names_player1_edit_text,
                R.id.menu_start_game_select_names_player2_edit_text,
                R.id.menu_start_game_select_names_player3_edit_text};
        // Fields beyond the number of names are left as they are; an empty string gives an unnamed
        // player.
        for (int i = 0; i < names.length; i++) ((EditText) view(fields[i])).setText(names[i]);
        press(R.id.menu_start_game_select_names, "Start");
    }

    private Peg[] pegs(int color) {
        // Indexed by RED, BLUE or WHITE; each row holds peg 0 then peg 1.
        return new Peg[][] {{board.redPeg0, board.redPeg1}, {board.bluePeg0, board.bluePeg1},
                {board.whitePeg0, board.whitePeg1}}[color];
    }

    private int[] holes(int color) {
        Peg[] p = pegs(color);
        return new int[] {p[0].PegHoleIndex, p[1].PegHoleIndex};
    }

    private void touch(int action, Point at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
        board.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags the colour's movable peg (the one on the lower hole) onto the screen position of the
     * colour's hole `hole`, and returns the points the score view shows while the finger is there
     * (-1 when it shows none).
     */
    private int drag(int color, int hole) {
        settle();
        int[] h = holes(color);
        // Touching down on the lower of the two holes picks the back peg, the one a player
        // leapfrogs forward.
        touch(MotionEvent.ACTION_DOWN, board.FindPegHolePosition(color, Math.min(h[0], h[1])));
        Point to = board.FindPegHolePosition(color, hole);
        touch(MotionEvent.ACTION_MOVE, to);
        // The score view is read while the finger rests on the target, before release hides it:
        // with blue on 20 and 1, dropping the back peg on 34 shows 14, its gap to the front peg.
        int points = board.isPegScoreViewVisible ? board.pegScoreView.CurrentScore : -1;
        touch(MotionEvent.ACTION_UP, to);
        assertFalse("score view hidden on release", board.isPegScoreViewVisible);
        // A short run of frames lets work posted by the release finish; the peg may still be
        // animating, which the next settle covers.
        frames(100);
        return points;
    }

    private Game game() {
        return board.scoreBoardView.game;
    }

    private Game saved() {
        return Game.GetCurrentGame(act);
    }

    /** The alert dialog on screen, or null. */
    private static AlertDialog dialog() {
        // A dismissed dialog stays the latest one recorded, so isShowing tells it apart from one
        // on screen.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void answer(int button) {
        dialog().getButton(button).performClick();
        frames(500);
    }

    private boolean hintShown() throws Exception {
        // The hint flag is private, so it is read by reflection; the name here must match the
        // field in PegBoardCanvas.
        java.lang.reflect.Field f = PegBoardCanvas.class.getDeclaredField("FirstMoveExplanationViewIsVisible");
        f.setAccessible(true);
        return f.getBoolean(board);
    }

    private String reviewCounter() {
        // Opens and closes its own handle around the single read.
        SettingsDatabase db = new SettingsDatabase(act);
        db.open();
        String value = db.getSetting("gamesplayeduntilreviewrequest");
        db.close();
        return value;
    }

    private void assertPegDrawnAt(Peg peg, int color, int hole) {
        // The index changes at once but the drawn position catches up through the animation, so
        // settling comes before comparing.
        settle();
        Point p = board.FindPegHolePosition(color, hole);
        assertEquals(hole, peg.PegHoleIndex);
        assertEquals(p.x, peg.PositionX, 1f);
        assertEquals(p.y, peg.PositionY, 1f);
    }

    // Job 1: open the app, fresh and with a saved game.
    @Test
    public void openingTheAppShowsTheMenuOrResumesTheSavedGame() {
        // Fresh install: the main menu shows with no close button, since there is no game behind
        // it.
        launch();
        assertTrue(shown(R.id.menu_main));
        assertFalse("no close button without a game", shown(R.id.menu_main_close_button));
        assertFalse(shown(R.id.menu_button));

        startGame("Ann", "Bob");
        // drag returns the points shown: red's back peg 0→6 is 5 past the front peg on 1, and blue
        // 0→4 is 3.
        assertEquals(5, drag(RED, 6));
        assertEquals(3, drag(BLUE, 4));
        // Destroying passes through pause, which saves the game the next launch restores.
        controller.pause().stop().destroy();

        launch();
        assertFalse(shown(R.id.menu_main));
        assertTrue(shown(R.id.menu_button));
        assertPegDrawnAt(board.redPeg0, RED, 6);
        assertPegDrawnAt(board.redPeg1, RED, 1);
        assertPegDrawnAt(board.bluePeg0, BLUE, 4);
        assertFalse(board.whitePegsAreVisible);
        assertEquals("Ann", game().Player1);
        assertEquals("Bob", game().Player2);
        assertEquals(5, board.scoreBoardView.currentDisplayedScorePlayer1);
        assertEquals(3, board.scoreBoardView.currentDisplayedScorePlayer2);
        assertTrue("the restored moves can be undone", shown(R.id.navigation_bar_undo));
    }

    // Job 2: start a 2- and a 3-player game with typed names.
    @Test
    public void startingGamesSetsPegsOnTheStartHolesAndNamesOnTheStrip() throws Exception {
        launch();
        startGame("Ann", "Bob");
        assertFalse(shown(R.id.menu_main));
        assertTrue(shown(R.id.menu_button));
        assertTrue(board.redPegsAreVisible && board.bluePegsAreVisible);
        assertFalse(board.whitePegsAreVisible);
        assertPegDrawnAt(board.redPeg0, RED, 0);
        assertPegDrawnAt(board.redPeg1, RED, 1);
        assertPegDrawnAt(board.bluePeg0, BLUE, 0);
        assertPegDrawnAt(board.bluePeg1, BLUE, 1);
        assertTrue(board.scoreBoardView.isVisible);
        assertFalse(game().IsThreePlayers);
        assertEquals("Ann", game().Player1);
        assertEquals("Bob", game().Player2);
        assertTrue("first-move hint on a fresh install", hintShown());
        // Starting a game saves it at once, before any pause.
        assertEquals("Bob", saved().Player2);

        // A second start through the menu button replaces the game; the third name brings white
        // pegs on holes 0 and 1.
        startGame("Ann", "Bob", "Cy");
        assertTrue(board.whitePegsAreVisible);
        assertPegDrawnAt(board.whitePeg0, WHITE, 0);
        assertPegDrawnAt(board.whitePeg1, WHITE, 1);
        assertTrue(game().IsThreePlayers);
        assertEquals("Cy", game().Player3);
        assertTrue(saved().IsThreePlayers);
        assertEquals("Cy", saved().Player3);
    }

    // Job 4: peg points by dragging; the score strip; saved on pause.
    @Test
    public void draggingAPegScoresUpdatesTheStripAndIsSavedOnPause() {
        launch();
        startGame("Ann", "Bob");
        assertFalse(shown(R.id.navigation_bar_undo));

        // Red's back peg 0→6 over the front on 1 shows and scores 5, and the move is recorded as
        // peg 0 from 0 to 6.
        assertEquals("points shown while dragging", 5, drag(RED, 6));
        assertEquals(6, board.redPeg0.PegHoleIndex);
        assertEquals(5, game().Player1Score);
        assertEquals(1, game().moves.size());
        assertEquals("0-0-6", game().moves.get(0).toString());
        assertTrue(shown(R.id.navigation_bar_undo));
        assertTrue(view(R.id.undo_button).isEnabled());
        assertFalse(shown(R.id.navigation_bar_redo));
        // The strip's number can take frames to reach the new score, so more frames pass before
        // reading it.
        frames(300);
        assertEquals("Ann", game().Player1);
        assertEquals("strip reads Ann 5", 5, board.scoreBoardView.currentDisplayedScorePlayer1);

        // The line saved at game start still has score 0; moves are written only when the activity
        // pauses.
        assertEquals("not saved before the pause", 0, saved().Player1Score);
        controller.pause();
        Game stored = saved();
        assertEquals(5, stored.Player1Score);
        assertEquals(6, stored.RedPegIndex0);
        assertEquals("0-0-6", stored.moves.get(0).toString());
    }

    // Issue 10: each colour's drag is matched against its own lane of holes.
    @Test
    public void dragsLandOnTheHoleOfTheirOwnLane() {
        launch();
        startGame("Ann", "Bob", "Cy");
        // Blue 0→20 makes 20 the front; the next drag moves the peg on 1 and must land on hole 34
        // of blue's own lane.
        drag(BLUE, 20);
        assertEquals("the gap to the other blue peg", 14, drag(BLUE, 34));
        assertEquals(34, board.bluePeg1.PegHoleIndex);
        assertEquals(33, game().Player2Score);

        // White leapfrogs 0→29, 1→58, 29→87, 58→116; moving 87 to 120 shows 4 over the front on
        // 116 and scores 119, one short of the end.
        for (int hole : new int[] {29, 58, 87, 116}) drag(WHITE, hole);
        assertEquals(4, drag(WHITE, 120));
        assertEquals(120, Math.max(board.whitePeg0.PegHoleIndex, board.whitePeg1.PegHoleIndex));
        assertEquals(119, game().Player3Score);
        assertNull("no game over", dialog());
    }

    // Job 5: undo and redo.
    @Test
    public void undoAndRedoMoveThePegAndTheScoreAndShowTheirButtonsOnlyWhenUsable() {
        launch();
        startGame("Ann", "Bob");
        assertFalse(shown(R.id.navigation_bar_undo) || shown(R.id.navigation_bar_redo));
        // One move only, so one undo empties the history and hides the undo item.
        drag(RED, 6);

        click(R.id.undo_button);
        assertPegDrawnAt(board.redPeg0, RED, 0);
        assertEquals(0, game().Player1Score);
        assertEquals(0, board.scoreBoardView.currentDisplayedScorePlayer1);
        assertTrue(game().moves.isEmpty());
        assertFalse(shown(R.id.navigation_bar_undo));
        assertTrue(shown(R.id.navigation_bar_redo));

        click(R.id.redo_button);
        assertPegDrawnAt(board.redPeg0, RED, 6);
        assertEquals(5, game().Player1Score);
        assertEquals(5, board.scoreBoardView.currentDisplayedScorePlayer1);
        assertTrue(shown(R.id.navigation_bar_undo));
        assertFalse(shown(R.id.navigation_bar_redo));

        // After an undo, a new blue move drops red's redo entry; two undos then clear blue's move
        // and leave nothing to undo.
        click(R.id.undo_button);
        drag(BLUE, 3);
        assertFalse("a new move drops the redo history", shown(R.id.navigation_bar_redo));
        click(R.id.undo_button);
        click(R.id.undo_button);
        assertEquals(0, game().Player1Score + game().Player2Score);
        assertFalse("nothing left to undo", shown(R.id.navigation_bar_undo));
    }

    // Job 6: game over at 121 with named players.
    @Test
    public void reachingTheEndAsksWhoWonAndCreditsTheRivalry() {
        launch();
        startGame("Ann", "Bob");
        // TO_121 from holes 0 and 1 runs 0→30, 1→59, 30→88, 59→117, 88→122: each hop is at most 29
        // past the front peg, and a front on 122 is 121.
        for (int hole : TO_121) drag(RED, hole);
        assertEquals(121, game().Player1Score);
        AlertDialog over = dialog();
        assertNotNull(over);
        assertEquals("Yes, Ann won!", over.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Answering no undoes the last move: red's pegs go back to 88 and 117, the score to 116,
        // and no rivalry is recorded.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(88, Math.min(board.redPeg0.PegHoleIndex, board.redPeg1.PegHoleIndex));
        assertEquals(116, game().Player1Score);
        assertFalse(shown(R.id.game_over_view));
        assertTrue(new RivalryManager(act).GetRivalriesList().isEmpty());

        // Replaying the last hop and answering yes credits Ann in the rivalry, shows the game-over
        // card with its scoreboard and clears the saved game.
        drag(RED, 122);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(R.id.game_over_view));
        assertTrue(shown(R.id.game_over_view_rivalry_scoreboard));
        assertEquals("Ann: 1", ((TextView) view(R.id.game_over_view_rivalry_scoreboard_player_1)).getText().toString());
        assertEquals("Bob: 0", ((TextView) view(R.id.game_over_view_rivalry_scoreboard_player_2)).getText().toString());
        List<Rivalry> rivalries = new RivalryManager(act).GetRivalriesList();
        assertEquals(1, rivalries.size());
        assertEquals("0,Ann,1,Bob,0", rivalries.get(0).toString());
        assertNull("the finished game is no longer saved", saved());
        assertFalse(shown(R.id.navigation_bar_undo));
    }

    /** Plays an unnamed game to 121 (job 6 unnamed path) and closes its game-over card. */
    private void finishUnnamedGameAndClose() {
        // Empty names skip the winner question and the rivalry scoreboard; Close then returns to
        // the main menu.
        startGame("", "");
        for (int hole : TO_121) drag(RED, hole);
        assertNull("no rivalry question for unnamed players", dialog());
        assertTrue(shown(R.id.game_over_view));
        assertFalse(shown(R.id.game_over_view_rivalry_scoreboard));
        press(R.id.game_over_view, "Close");
        assertFalse(shown(R.id.game_over_view));
    }

    private void assertNotAsked() {
        assertNull(dialog());
        assertTrue("back on the main menu", shown(R.id.menu_main));
    }

    private AlertDialog assertAskedForReview() {
        AlertDialog d = dialog();
        assertNotNull("review request", d);
        // The positive button's label marks this dialog as the review request.
        assertEquals("Rate it now", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return d;
    }

    // Jobs 6 (unnamed players) and 7: the review request after the threshold of finished games.
    @Test
    public void finishedGamesLeadToTheReviewRequest() throws Exception {
        launch();
        // The first two finished games ask nothing, and the second start no longer shows the
        // first-move hint.
        finishUnnamedGameAndClose();
        assertNotAsked();
        assertTrue(new RivalryManager(act).GetRivalriesList().isEmpty());
        finishUnnamedGameAndClose();
        assertFalse("no first-move hint once games were finished", hintShown());
        assertNotAsked();

        // The third finished game asks; the neutral answer defers, and the fourth asks again.
        finishUnnamedGameAndClose();
        assertAskedForReview();
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertNotAsked();
        finishUnnamedGameAndClose();
        assertAskedForReview();
        // The negative answer sets the counter to -1, after which a further game stays silent.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotAsked();
        assertEquals("-1", reviewCounter());
        finishUnnamedGameAndClose();
        assertNotAsked();
        assertEquals("-1", reviewCounter());

        SettingsDatabase db = new SettingsDatabase(act);
        db.open();
        // Writing 2 into the counter re-arms the request: one more finished game asks, and
        // accepting opens a view intent for the app's market URI and sets -1.
        db.putSetting("gamesplayeduntilreviewrequest", "2");
        db.close();
        finishUnnamedGameAndClose();
        assertAskedForReview();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.brinotro.cribbagepegboard", market.getDataString());
        assertEquals("never asked again", "-1", reviewCounter());
    }

    // Job 15: back closes the top card only; the menu key opens a closeable main menu.
    @Test
    public void backClosesTheTopCardAndMenuOpensACloseableMainMenu() {
        launch();
        // With no game, back leaves the main menu up, since there is nothing beneath it.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue("without a game back keeps the menu", shown(R.id.menu_main));
        startGame("Ann", "Bob");

        // With a game running, the menu key opens the main menu with a close button and hides the
        // menu button.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(shown(R.id.menu_main));
        assertTrue(shown(R.id.menu_main_close_button));
        assertFalse(shown(R.id.menu_button));
        click(R.id.startAGameButton);
        assertTrue(shown(R.id.menu_start_game_select_number_of_players));

        // Each back press closes only the top card: the player-count card first, then the main
        // menu, back to the board.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(R.id.menu_start_game_select_number_of_players));
        assertTrue(shown(R.id.menu_main));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(R.id.menu_main));
        assertTrue(shown(R.id.menu_button));

        key(KeyEvent.KEYCODE_MENU);
        // The close button on the main menu leaves the same state as back.
        click(R.id.menu_main_close_button);
        assertFalse(shown(R.id.menu_main));
        assertTrue(shown(R.id.menu_button));
    }

    // Job 16: after the consent flow a banner sits in adview_container and follows the lifecycle.
    @Test
    @Config(qualifiers = "xhdpi")
    public void aBannerIsPlacedAfterConsentAndFollowsTheLifecycle() {
        launch();
        // The frames in launch are enough for the banner to be added; xhdpi fixes the density at
        // 2, so its expected width in dp is widthPixels / 2.
        ViewGroup container = (FrameLayout) view(R.id.adview_container);
        assertEquals(1, container.getChildCount());
        AdView ad = (AdView) container.getChildAt(0);
        assertEquals(act.getString(R.string.banner_ad_unit_id), ad.adUnitId);
        assertFalse(ad.adUnitId.isEmpty());
        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        assertEquals(2f, metrics.density, 0f);
        assertEquals((int) (metrics.widthPixels / metrics.density), ad.adSize.width);
        assertTrue(ad.loaded);

        // The activity's pause, resume and destroy are passed on to the banner.
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }
}
