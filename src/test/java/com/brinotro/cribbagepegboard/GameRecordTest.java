/*
 * Checks the game record beneath the pegboard from two sides: the comma-separated save line that
 * Game writes and reads back, and the same record as MainActivity restores, edits and saves it
 * while pegs are dragged and undo, redo and pause are used. Every activity test goes through
 * launch with a line, so it starts from a known record. drag draws the board once so hole
 * positions exist before it hit-tests its touches. A colour's score reads as its front peg's hole
 * less one, as the figures below show. The last test opens SettingsDatabase directly, with no
 * activity.
 */
package com.brinotro.cribbagepegboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** The rules under the pegboard: the saved-game line, the undo/redo history, game over at 121, settings. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {
    /**
     * A three-player line as the asserts read it: the players flag, two names, two scores, the
     * red, blue and white hole pairs, the third name and score, then the moves as peg-start-end
     * joined by '#'. Blue scores 9 because its front peg stands on hole 10.
     */
    private static final String THREE = "1,Ann,Bob,5,9,6,1,10,8,0,3,Cy,2,0-0-6#3-1-8#5-1-3#2-0-10#";
    /**
     * The line a fresh unnamed two-player game saves: red and blue pegs on holes 0 and 1, no third
     * player (written as null) and an empty moves field after the final comma.
     */
    private static final String TWO = "0,,,0,0,0,1,0,1,0,0,null,0,";

    /**
     * Robolectric's application context; files and settings written through it are seen by
     * activities built later in the same test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper's queued and delayed tasks for 800 ms of fake time, so work posted by a
     * click or a drag has run before the next assert.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Starts the app as the launcher does, after saving savedLine as the current game if given. */
    private ActivityController<MainActivity> launch(String savedLine) {
        // The line is saved before the activity is built, since the restore test expects the board
        // to show it straight after setup.
        if (savedLine != null) new Game(savedLine).SaveGame(app);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return c;
    }

    private MainActivity start(String savedLine) {
        return launch(savedLine).get();
    }

    private static PegBoardCanvas board(MainActivity a) {
        return a.findViewById(R.id.pegBoardCanvas);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags peg (it must be the back peg of its colour) to hole, as a finger would. */
    private static void drag(MainActivity a, Peg peg, int hole) {
        PegBoardCanvas b = board(a);
        // Drawing once into an offscreen bitmap lays out the hole geometry that
        // FindPegHolePosition and the touch hit-test rely on.
        b.draw(new Canvas(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888)));
        Point to = b.FindPegHolePosition(peg.ColorIndex, hole);
        // The finger goes down on the peg's drawn position, which is why peg must be the back peg
        // of its colour; moving onto the half-pixel centre of the target hole and lifting there
        // places it.
        touch(b, MotionEvent.ACTION_DOWN, peg.PositionX, peg.PositionY);
        touch(b, MotionEvent.ACTION_MOVE, to.x + 0.5f, to.y + 0.5f);
        touch(b, MotionEvent.ACTION_UP, to.x + 0.5f, to.y + 0.5f);
        assertEquals("peg dragged to its hole", hole, peg.PegHoleIndex);
        settle();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** The undo or redo button is offered: its bar item showing and the button enabled. */
    private static boolean shown(MainActivity a, String which) {
        // True only when the bar item is visible and the button is enabled; any name other than
        // "undo" checks redo.
        boolean undo = which.equals("undo");
        return a.findViewById(undo ? R.id.navigation_bar_undo : R.id.navigation_bar_redo).getVisibility() == View.VISIBLE
                && a.findViewById(undo ? R.id.undo_button : R.id.redo_button).isEnabled();
    }

    private static Button button(View v, String text) {
        // Depth-first search from v for the first Button whose text equals text exactly; it
        // returns null when no descendant matches.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private static String moves(Game g) {
        // The moves field is the last one, so the text after the final comma is the whole move
        // list; for TWO it is the empty string.
        return g.toString().substring(g.toString().lastIndexOf(',') + 1);
    }

    @Test
    public void saveLineKeepsTwoAndThreePlayerGamesAndTheirMoves() throws Exception {
        // Round trip through the save file: the line read back must equal the line written, move
        // list included.
        new Game(THREE).SaveGame(app);
        Game g = Game.GetCurrentGame(app);
        assertEquals(THREE, g.toString());
        assertTrue(g.IsThreePlayers);
        assertEquals("Cy", g.Player3);
        assertEquals(2, g.Player3Score);
        assertEquals(10, g.BluePegIndex0);
        assertEquals(3, g.WhitePegIndex1);
        assertEquals(4, g.moves.size());
        PegMove m = g.moves.get(3);
        // Move 3 is the last one in THREE: peg id 2 (blue peg 0) went from hole 0 to hole 10.
        assertEquals("2 0 10", m.PegID + " " + m.StartIndex + " " + m.EndIndex);

        // A fresh unnamed two-player game, as StartGameWith builds it: empty names and no moves.
        Game fresh = new Game();
        // Empty names and the second pegs on hole 1 mirror a newly started game; all other fields
        // keep their defaults, which gives TWO.
        fresh.Player1 = "";
        fresh.Player2 = "";
        fresh.RedPegIndex1 = 1;
        fresh.BluePegIndex1 = 1;
        fresh.SaveGame(app);
        g = Game.GetCurrentGame(app);
        assertEquals(TWO, g.toString());
        assertFalse(g.IsThreePlayers);
        assertEquals("", g.Player1);
        assertEquals(1, g.BluePegIndex1);
        assertTrue(g.moves.isEmpty());

        // Clearing removes the current game. Unreadable content, an empty file or a line cut short
        // with a non-number score, must also read back as null rather than throw.
        Game.ClearCurrentGame(app);
        assertNull("cleared game", Game.GetCurrentGame(app));
        for (String bad : new String[] {"", "1,Ann,Bob,x\n"}) {
            // Writes straight into the save file, around SaveGame, to hand GetCurrentGame the bad
            // content.
            try (FileOutputStream out = app.openFileOutput(Game.CurrentGameFileName, Context.MODE_PRIVATE)) {
                out.write(bad.getBytes());
            }
            assertNull("unreadable save '" + bad + "'", Game.GetCurrentGame(app));
        }
    }

    @Test
    public void savedGameComesBackOnStartAndUndoAndPauseSaveItsMoves() {
        // The restored board must match THREE: red on 6 and 1, blue peg 0 on 10, white peg 1 on 3,
        // with white pegs visible because the flag marks three players.
        ActivityController<MainActivity> c = launch(THREE);
        MainActivity a = c.get();
        PegBoardCanvas b = board(a);
        assertEquals(6, b.redPeg0.PegHoleIndex);
        assertEquals(1, b.redPeg1.PegHoleIndex);
        assertEquals(10, b.bluePeg0.PegHoleIndex);
        assertEquals(3, b.whitePeg1.PegHoleIndex);
        assertTrue(b.whitePegsAreVisible);
        assertEquals("Cy", b.scoreBoardView.game.Player3);
        assertEquals(9, b.scoreBoardView.game.Player2Score);

        // The restored moves can be undone: the last one put blue peg 0 from 0 to 10.
        assertTrue(shown(a, "undo"));
        // Undoing the last restored move, 2-0-10, puts blue peg 0 back on hole 0; blue's front peg
        // is then on 8, so Player2 drops from 9 to 7.
        click(a, R.id.undo_button);
        assertEquals(0, b.bluePeg0.PegHoleIndex);
        // Pausing writes the record: the saved line has Player2 at 7, blue peg 0 at 0, and the
        // move list without its last entry.
        c.pause();
        Game saved = Game.GetCurrentGame(a);
        assertEquals("1,Ann,Bob,5,7,6,1,0,8,0,3,Cy,2,0-0-6#3-1-8#5-1-3#", saved.toString());
    }

    @Test
    public void undoRedoHistoryFollowsMovesAndANewMoveDropsRedo() {
        MainActivity a = start(TWO);
        PegBoardCanvas b = board(a);
        Game g = b.scoreBoardView.game;
        assertFalse("two players: no white pegs", b.whitePegsAreVisible);
        assertFalse(shown(a, "undo"));

        // Three moves from the start holes: red 0→6 scores 5, blue 0→10 scores 9, then red 1→9
        // puts red's front on 9 for 8.
        drag(a, b.redPeg0, 6);
        drag(a, b.bluePeg0, 10);
        drag(a, b.redPeg1, 9);
        assertEquals("0-0-6#2-0-10#1-1-9#", moves(g));
        assertEquals(8, g.Player1Score);
        assertEquals(9, g.Player2Score);

        // The undos remove the newest moves first, red 1-1-9 and then blue 2-0-10, leaving only
        // red's first move and its 5.
        click(a, R.id.undo_button);
        click(a, R.id.undo_button);
        assertEquals("0-0-6#", moves(g));
        assertEquals(5, g.Player1Score);
        assertEquals(0, g.Player2Score);
        assertEquals(0, b.bluePeg0.PegHoleIndex);
        assertTrue(shown(a, "redo"));

        click(a, R.id.redo_button); // replays the most recently undone move first: blue
        assertEquals("0-0-6#2-0-10#", moves(g));
        assertEquals(9, g.Player2Score);
        assertEquals(5, g.Player1Score);

        drag(a, b.redPeg1, 8); // new move: the undone red 1-9 is gone
        assertFalse(shown(a, "redo"));
        // Redo now does nothing: the list still ends with the new move 1-1-8, and red's front on 8
        // gives 7.
        click(a, R.id.redo_button);
        assertEquals("0-0-6#2-0-10#1-1-8#", moves(g));
        assertEquals(8, b.redPeg1.PegHoleIndex);
        assertEquals(7, g.Player1Score);

        for (int i = 0; i < 4; i++) click(a, R.id.undo_button); // one press more than moves
        // The extra press leaves an empty history without error; undo is hidden and redo is
        // offered for the undone moves.
        assertEquals("", moves(g));
        assertEquals(0, g.Player1Score + g.Player2Score);
        assertEquals(0, b.redPeg0.PegHoleIndex);
        assertFalse(shown(a, "undo"));
        assertTrue(shown(a, "redo"));
    }

    @Test
    public void gameIsOverWhenEachPlayerReaches121AndNotBefore() {
        String[] names = {"Ann", "Bob", "Cy"};
        // For each player in turn, a three-player game starts with that player's pegs on 100 and
        // 110 (score 109) and everyone else on 0 and 1.
        for (int p = 0; p < 3; p++) {
            int[] holes = {0, 1, 0, 1, 0, 1}, scores = {0, 0, 0};
            holes[2 * p] = 100;
            holes[2 * p + 1] = 110;
            scores[p] = 109;
            // Dialogs from earlier rounds stay in the shadow's list, so counts are compared
            // against this baseline.
            int dialogs = ShadowDialog.getShownDialogs().size();
            // Field order matches THREE: scores of players 1 and 2, the six hole indices, then the
            // third name and score; the trailing comma gives an empty move list.
            MainActivity a = start(String.format("1,Ann,Bob,%d,%d,%d,%d,%d,%d,%d,%d,Cy,%d,", scores[0], scores[1],
                    holes[0], holes[1], holes[2], holes[3], holes[4], holes[5], scores[2]));
            PegBoardCanvas b = board(a);
            Peg[] pegs = {b.redPeg0, b.redPeg1, b.bluePeg0, b.bluePeg1, b.whitePeg0, b.whitePeg1};

            // Moving the back peg from 100 to 121 puts the front on 121 for a score of 120, which
            // must not end the game.
            drag(a, pegs[2 * p], 121); // score 120
            int[] now = {b.scoreBoardView.game.Player1Score, b.scoreBoardView.game.Player2Score, b.scoreBoardView.game.Player3Score};
            assertEquals(120, now[p]);
            assertEquals("no game over at 120 for " + names[p], dialogs, ShadowDialog.getShownDialogs().size());
            // Leapfrogging 110 to 122 gives 121; exactly one new dialog appears, offering that
            // player's name as the winner.
            drag(a, pegs[2 * p + 1], 122); // score 121
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("Yes, " + names[p] + " won!", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
    }

    @Test
    public void settingsHoldDefaultsOnFreshInstallAndKeepAPutAfterReopening() {
        // A fresh install holds the defaults. A second put on the same key replaces the first, and
        // the value survives closing and reopening while untouched keys keep theirs.
        SettingsDatabase s = new SettingsDatabase(app);
        s.open();
        assertEquals("0", s.getSetting("boardcolor"));
        assertEquals("0", s.getSetting("gamesplayeduntilreviewrequest"));
        assertEquals("3", s.getSetting("gamesplayedreviewthresh"));
        s.putSetting("gamesplayeduntilreviewrequest", "2");
        s.putSetting("gamesplayeduntilreviewrequest", "5");
        s.close();
        s = new SettingsDatabase(app);
        s.open();
        assertEquals("5", s.getSetting("gamesplayeduntilreviewrequest"));
        assertEquals("3", s.getSetting("gamesplayedreviewthresh"));
        s.close();
    }
}
