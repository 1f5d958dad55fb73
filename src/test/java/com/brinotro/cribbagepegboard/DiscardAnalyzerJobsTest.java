package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Jobs 12-14 of shared/jobs.md (discard analyzer, all possible discards, in-depth analysis) driven
 * through MainActivity, then the optimal-discard search they rest on. Expected figures were worked
 * out by hand and checked with an independent scorer.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscardAnalyzerJobsTest {
    private static final int[] HAND_AND_CRIB = {R.id.discard_in_depth_hand_0, R.id.discard_in_depth_hand_1,
            R.id.discard_in_depth_hand_2, R.id.discard_in_depth_hand_3, R.id.discard_in_depth_crib_0,
            R.id.discard_in_depth_crib_1};
    private static final int[] ROW_CARDS = {R.id.all_possible_discards_item_hand0,
            R.id.all_possible_discards_item_hand1, R.id.all_possible_discards_item_hand2,
            R.id.all_possible_discards_item_hand3, R.id.all_possible_discards_item_crib0,
            R.id.all_possible_discards_item_crib1};

    private MainActivity activity;
    private DiscardAnalyzerView analyzer;

    /** Main menu ▸ Discard analyzer; it opens on 2♥ 3♣ 4♦ 9♠ J♥ Q♣, "Opp. crib", no result yet. */
    private void openAnalyzer() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.discardAnalyzerButton).performClick();
        idle();
        analyzer = activity.findViewById(R.id.menu_discard_analyzer);
        assertEquals(View.VISIBLE, analyzer.getVisibility());
        assertEquals(View.INVISIBLE, analyzer.findViewById(R.id.discard_analyzer_optimal_button).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs a user action, waits (bounded) for the search threads it started, then lets them post. */
    private static void andSearch(Runnable userAction) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        userAction.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(30_000);
                assertFalse("discard search did not finish", t.isAlive());
            }
        }
        idle();
    }

    private CardSelectorView selector(int id) {
        return analyzer.findViewById(id);
    }

    /** Touches the suit row of a card selector at slot 0..3 (heart, club, diamond, spade). */
    private void touchSuit(CardSelectorView selector, int slot) {
        float x = (slot + 0.5f) * 35 * activity.getResources().getDisplayMetrics().density;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0);
        assertTrue(selector.suitSelectorView.dispatchTouchEvent(down));
        down.recycle();
    }

    /** The arrows land on rows first and second (0-5) and the button reads the average. */
    private void assertBest(int first, int second, String avg) {
        Button optimal = analyzer.findViewById(R.id.discard_analyzer_optimal_button);
        assertEquals(View.VISIBLE, optimal.getVisibility());
        assertEquals(View.VISIBLE, analyzer.findViewById(R.id.descard_analyzer_all_possible_button).getVisibility());
        assertTrue(optimal.getText().toString(), optimal.getText().toString().endsWith("avg score " + avg + " pts"));
        OptimalArrowsView arrows = analyzer.findViewById(R.id.optimal_arrows_view);
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals((13 + 56 * first) * dp, arrows.targetOffset1, 0.01f);
        assertEquals((13 + 56 * second) * dp, arrows.targetOffset2, 0.01f);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The mini-card art the ImageViews show, e.g. "[heart_2, club_3]". */
    private String art(View root, int[] ids) {
        ArrayList<String> names = new ArrayList<>();
        for (int id : ids) {
            int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
            names.add(activity.getResources().getResourceEntryName(res).replace("mini_card_", ""));
        }
        return names.toString();
    }

    /** Drags the cut-card strip by dx pixels and lets go. */
    private static void drag(View strip, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 100 + step[1] * dx, 20, 0);
            assertTrue(strip.dispatchTouchEvent(e));
            e.recycle();
        }
        idle();
    }

    @Test
    public void job12_changingACardOnThePagerOrSuitRowPointsArrowsAtTheBestDiscards() throws Exception {
        openAnalyzer();
        // Suit row of the second card: 3♣ becomes 3♥; 9♠ and Q♣ still go, but the hearts shift the average.
        andSearch(() -> touchSuit(selector(R.id.card_selector_view_2), 0));
        assertEquals(new Card(Suit.Heart, 3), selector(R.id.card_selector_view_2).GetCurrentSelectedCard());
        assertBest(3, 5, "7.59");
        // Pager of the fourth card: 9♠ becomes 2♠, so the pair of twos is kept and J♥ Q♣ go.
        andSearch(() -> selector(R.id.card_selector_view_4).viewPager.setCurrentItem(1));
        assertBest(4, 5, "10.91");
    }

    @Test
    public void job13_allPossibleDiscardsListsTheFifteenSplitsBestFirstAndARowOpensIt() throws Exception {
        openAnalyzer();
        andSearch(() -> analyzer.findViewById(R.id.discard_analyzer_crib_check_box).performClick());
        assertEquals("Your crib", text(analyzer, R.id.discard_analyzer_crib_text));
        assertBest(4, 5, "9.48");   // J♥ Q♣ into your own crib

        analyzer.findViewById(R.id.descard_analyzer_all_possible_button).performClick();
        idle();
        View card = activity.findViewById(R.id.menu_all_possible_discards);
        assertEquals(View.VISIBLE, card.getVisibility());
        ListView list = card.findViewById(R.id.all_possible_discards_list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(15, adapter.getCount());
        Set<String> splits = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            DiscardOptionViewModel vm = (DiscardOptionViewModel) adapter.getItem(i);
            splits.add(vm.Discard0 + " " + vm.Discard1);
            if (i > 0) {
                assertTrue("row " + i + " out of order",
                        ((DiscardOptionViewModel) adapter.getItem(i - 1)).AvgScoreFloat >= vm.AvgScoreFloat);
            }
        }
        assertEquals(15, splits.size());
        View best = list.getChildAt(0);
        assertEquals("[heart_2, club_3, diamond_4, spade_9, heart_jack, club_queen]", art(best, ROW_CARDS));
        assertEquals("9.48", text(best, R.id.all_possible_discards_item_avg));

        View row = list.getChildAt(2);
        assertTrue(shadowOf(list).performItemClick(2));
        idle();
        View inDepth = activity.findViewById(R.id.menu_discard_in_depth_analysis);
        assertEquals(View.VISIBLE, inDepth.getVisibility());
        assertEquals("Your crib", text(inDepth, R.id.discard_in_depth_crib_indicator));
        assertEquals(art(row, ROW_CARDS), art(inDepth, HAND_AND_CRIB));
        assertEquals(text(row, R.id.all_possible_discards_item_min), text(inDepth, R.id.discard_in_depth_min_points));
        assertEquals(text(row, R.id.all_possible_discards_item_avg), text(inDepth, R.id.discard_in_depth_avg_points));
        assertEquals(text(row, R.id.all_possible_discards_item_max), text(inDepth, R.id.discard_in_depth_max_points));
    }

    @Test
    public void job14_optimalButtonOpensTheInDepthCardWithHistogramAndCutStrip() throws Exception {
        openAnalyzer();
        CardSelectorView fourth = selector(R.id.card_selector_view_4);
        andSearch(() -> fourth.viewPager.setCurrentItem(9));   // 9♠ -> 10♠
        andSearch(() -> fourth.viewPager.setCurrentItem(8));   // and back to 9♠
        assertBest(3, 5, "7.61");

        analyzer.findViewById(R.id.discard_analyzer_optimal_button).performClick();
        idle();
        DiscardInDepthAnalysisView inDepth = activity.findViewById(R.id.menu_discard_in_depth_analysis);
        assertEquals(View.VISIBLE, inDepth.getVisibility());
        assertEquals("Opp. crib", text(inDepth, R.id.discard_in_depth_crib_indicator));
        // Issue 11: the kept hand is the four cards other than the discards, matched by value.
        assertEquals("[heart_2, club_3, diamond_4, heart_jack, spade_9, club_queen]", art(inDepth, HAND_AND_CRIB));
        // Hand 2 3 4 J = run 3 + 15 for 2 = 5 before the cut; worst cut 6/7/9/Q (5), best 3♥ (12 + nobs).
        assertEquals("5", text(inDepth, R.id.discard_in_depth_min_points));
        assertEquals("7.61", text(inDepth, R.id.discard_in_depth_avg_points));   // 350 / 46
        assertEquals("13", text(inDepth, R.id.discard_in_depth_max_points));

        HistogramView histogram = inDepth.findViewById(R.id.discard_in_depth_histogram);
        assertEquals(46, Arrays.stream(histogram.currentYValues).sum());
        assertEquals(10, histogram.currentYValues[5 + 6]);
        assertEquals(1, histogram.currentYValues[13 + 6]);
        // The strip opens on the first cut worth the (floored) average.
        assertEquals("= 7 points", text(inDepth, R.id.discard_in_depth_current_points));

        View strip = inDepth.findViewById(R.id.discard_in_depth_card_selector);
        drag(strip, 10_000);   // all the way to the lowest cut: a six, 15 for 2 in the opponent's crib
        assertEquals("= 5 points", text(inDepth, R.id.discard_in_depth_current_points));
        assertEquals("-2 pts", text(inDepth, R.id.discard_in_depth_crib_points));
        assertEquals(5, histogram.currentXValues[histogram.xSelectedIndex]);
        drag(strip, -10_000);  // to the highest: 3♥
        assertEquals("= 13 points", text(inDepth, R.id.discard_in_depth_current_points));
        assertEquals("", text(inDepth, R.id.discard_in_depth_crib_points));
        assertEquals(13, histogram.currentXValues[histogram.xSelectedIndex]);
        // With every count zero there are no bars, and no read past the arrays.
        histogram.SetData(new int[] {0, 1}, new int[] {0, 0});
        assertEquals(-1, histogram.xMaxIndex);
    }

    @Test
    public void job14_optimalButtonKeepsOneOfTwoEqualCardsInTheHand() throws Exception {
        openAnalyzer();
        CardSelectorView fifth = selector(R.id.card_selector_view_5);
        andSearch(() -> fifth.viewPager.setCurrentItem(8));   // J♥ -> 9♥
        andSearch(() -> touchSuit(fifth, 3));   // -> 9♠, the same card as the fourth selector
        assertEquals(new Card(Suit.Spade, 9), fifth.GetCurrentSelectedCard());
        assertBest(4, 5, "7.49");   // 9♠ Q♣ go

        // Issue 15: each optimal discard is taken out once, so four cards stay and nothing throws.
        analyzer.findViewById(R.id.discard_analyzer_optimal_button).performClick();
        idle();
        View inDepth = activity.findViewById(R.id.menu_discard_in_depth_analysis);
        assertEquals(View.VISIBLE, inDepth.getVisibility());
        assertEquals("[heart_2, club_3, diamond_4, spade_9, spade_9, club_queen]", art(inDepth, HAND_AND_CRIB));
    }

    private static ArrayList<Card> cards(Object... suitAndNumber) {
        ArrayList<Card> list = new ArrayList<>();
        for (int i = 0; i < suitAndNumber.length; i += 2) {
            list.add(new Card((Suit) suitAndNumber[i], (Integer) suitAndNumber[i + 1]));
        }
        return list;
    }

    @Test
    public void averageMinAndMaxRunOverTheFortySixUnseenCutsWithTheCribSignedByOwner() {
        // Keep K♣ K♦ K♥ K♠: six pairs = 12 on every cut, 20 with a five (4 left: four more fifteens).
        // Throw A♣ 2♦: the crib scores 2 with an ace or a two (3 of each left), 3 with a three (run,
        // 4 left), else 0. Kings are all held, so 46 cuts remain.
        ComputerPlayer.GetScoreForPossibleDiscardsResult yours = ComputerPlayer.GetAverageScoreForPossibleDiscards(
                cards(Suit.Club, 13, Suit.Diamond, 13, Suit.Heart, 13, Suit.Spade, 13),
                cards(Suit.Club, 1, Suit.Diamond, 2), true);
        assertEquals(12, yours.minScore);
        assertEquals(20, yours.maxScore);
        assertEquals((46 * 12 + 4 * 8 + 3 * 2 + 3 * 2 + 4 * 3) / 46f, yours.averageScore, 1e-4f);

        ComputerPlayer.GetScoreForPossibleDiscardsResult theirs = ComputerPlayer.GetAverageScoreForPossibleDiscards(
                cards(Suit.Club, 13, Suit.Diamond, 13, Suit.Heart, 13, Suit.Spade, 13),
                cards(Suit.Club, 1, Suit.Diamond, 2), false);
        assertEquals(9, theirs.minScore);     // 12 less the run of three
        assertEquals(20, theirs.maxScore);
        assertEquals((46 * 12 + 4 * 8 - 3 * 2 - 3 * 2 - 4 * 3) / 46f, theirs.averageScore, 1e-4f);
    }
}
