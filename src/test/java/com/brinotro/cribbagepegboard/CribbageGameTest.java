/*
 * Checks the cribbage engine against separate rule implementations written here. Small helpers
 * parse card codes, sum points, and score hands and pegging stacks directly from the rules. The
 * hand and peg helpers assert that the production scorers agree with those references and with a
 * hand-worked value. playGame drives CribbageGame by answering whatever InteractionStage is
 * current. It snapshots scores and hands before each call and checks afterwards that score changes
 * match the points the new stage shows. Other tests preset game fields, drive only the counting or
 * pegging part of a round, and compare logged stages and points as strings.
 */
package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * Jobs 17 and 18: a game against the computer driven stage by stage, and hand / crib / pegging
 * scoring. Expected points come from the cribbage rules (the reference scorers below and the
 * hand-worked cases), not from the code under test.
 */
public class CribbageGameTest {

    // ---------------------------------------------------------------- helpers

    /** "5H" -> 5 of hearts; ranks A 2-9 T J Q K, suits C D H S. */
    private static Card c(String s) {
        // The rank is the letter's position plus one, so A is 1, T is 10 and K is 13; a letter
        // outside the list gives rank 0.
        int n = "A23456789TJQK".indexOf(s.charAt(0)) + 1;
        // The suit letter's index picks from Suit.values() in declaration order, so "CDHS" must
        // follow the enum's order.
        Suit suit = Suit.values()["CDHS".indexOf(s.charAt(1))];
        return new Card(suit, n);
    }

    private static ArrayList<Card> cards(String s) {
        ArrayList<Card> list = new ArrayList<>();
        // Trimming first and splitting on one or more spaces lets specs have extra spacing between
        // cards.
        for (String t : s.trim().split(" +"))
            list.add(c(t));
        return list;
    }

    private static int sum(List<ScoringPoints> points) {
        int total = 0;
        // A null list counts as zero points.
        if (points != null)
            for (ScoringPoints sp : points)
                total += sp.Points;
        return total;
    }

    /** Rules reference: hand of four plus starter. */
    private static int ruleHand(List<Card> hand, Card top, boolean crib) {
        // Scores the four hand cards plus the starter, which sits at index 4 of the list.
        List<Card> all = new ArrayList<>(hand);
        all.add(top);
        int p = 0;
        // Each m from 3 to 31 is a bitmask choosing a subset of the five cards; starting at 3
        // skips the empty set, and the bitCount test drops single cards. Every subset summing to
        // 15 adds 2, so 5H 5D 5S JC with 5C finds eight subsets for 16.
        for (int m = 3; m < 32; m++) {
            int s = 0;
            for (int i = 0; i < 5; i++)
                if ((m >> i & 1) != 0) s += all.get(i).getPointValue();
            if (s == 15 && Integer.bitCount(m) > 1) p += 2;
        }
        // Every pair of equal ranks adds 2, so three of a kind gives three pairs for 6 and four of
        // a kind gives six pairs for 12, with no special cases.
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                if (all.get(i).Number == all.get(j).Number) p += 2;
        // Sized 15 so that n[0] and n[14] stay zero: the r - 1 look-back at rank 1 and the run
        // scan past rank 13 both read a zero, which also keeps Q-K-A from wrapping.
        int[] n = new int[15];
        for (Card x : all) n[x.Number]++;
        for (int r = 1; r <= 13; r++)
            if (n[r] > 0 && n[r - 1] == 0) {
                int len = 0, ways = 1;
                while (n[r + len] > 0) ways *= n[r + len++];
                if (len >= 3) p += len * ways;
            }
        // The flush test looks at the four hand cards only; a matching starter makes 5, otherwise
        // a hand keeps 4 and a crib gets 0.
        boolean flush = true;
        for (Card x : hand) flush &= x.Suit == hand.get(0).Suit;
        if (flush) p += top.Suit == hand.get(0).Suit ? 5 : crib ? 0 : 4;
        // Nobs is a jack held in the hand, not the starter, that matches the starter's suit; the
        // break caps it at one point.
        for (Card x : hand)
            if (x.Number == 11 && x.Suit == top.Suit) { p++; break; }
        return p;
    }

    /** Rules reference: what the last card of the active pegging set earns. */
    private static int rulePeg(List<Card> st) {
        // same counts how many cards at the top of the stack share the last card's rank and stops
        // at the first different rank, so 7 7 2 7 gives 1 for the final 7.
        int n = st.size(), same = 1, p = 0, count = 0;
        while (same < n && st.get(n - 1 - same).Number == st.get(n - 1).Number) same++;
        // Two, three and four of a kind in a row peg 2, 6 and 12.
        p += same == 2 ? 2 : same == 3 ? 6 : same == 4 ? 12 : 0;
        // The count covers the whole stack, which callers keep as the active set since the last
        // reset.
        for (Card x : st) count += x.getPointValue();
        if (count == 15 || count == 31) p += 2;
        // Tries the longest tail of the stack first and returns at the first run, so only the
        // longest run scores. A tail is a run when its ranks are distinct and fill low to low +
        // len - 1; for 5 6 4 5 the four-card tail repeats a 5, while 6 4 5 has low 4 and scores 3.
        for (int len = n; len >= 3; len--) {
            boolean[] seen = new boolean[15];
            int low = 14, distinct = 0;
            for (Card x : st.subList(n - len, n)) {
                if (!seen[x.Number]) distinct++;
                seen[x.Number] = true;
                low = Math.min(low, x.Number);
            }
            boolean run = distinct == len && low + len - 1 <= 13;
            for (int r = low; run && r < low + len; r++) run = seen[r];
            if (run) return p + len;
        }
        return p;
    }

    /** Asserts all three scorers give the rules' total for "hand | starter". */
    private static void hand(int expected, boolean crib, String spec) {
        String[] parts = spec.split("\\|");
        ArrayList<Card> h = cards(parts[0]);
        Card top = c(parts[1].trim());
        // Checking the reference first means a wrong hand-worked number fails here rather than
        // against a scorer.
        assertEquals(spec, expected, ruleHand(h, top, crib));
        int manual = 0;
        for (ManualScoringPoint m : CribbageGame.GetManualPointsForHand(true, h, top, crib))
            manual += m.ScoringPoints.Points;
        assertEquals("GetManualPointsForHand " + spec + " crib=" + crib, expected, manual);
        assertEquals("GetPointsForHand " + spec + " crib=" + crib, expected, sum(CribbageGame.GetPointsForHand(false, h, top, crib)));
        // GetScoreForCards takes the five cards with the starter included, and the starter again
        // on its own.
        ArrayList<Card> five = new ArrayList<>(h);
        five.add(top);
        assertEquals("ComputerPlayer.GetScoreForCards " + spec + " crib=" + crib, expected, ComputerPlayer.GetScoreForCards(five, top, crib));
    }

    /** Plays the cards one by one; asserts what each card pegs. */
    private static void peg(String spec, int... expected) {
        // Each card joins one growing stack and the whole stack is scored, giving what that card
        // pegs as the latest play; got is sized from expected, so the spec needs as many cards as
        // there are expected values.
        ArrayList<Card> stack = new ArrayList<>();
        int[] got = new int[expected.length];
        int i = 0;
        for (Card x : cards(spec)) {
            stack.add(x);
            got[i++] = sum(CribbageGame.GetPeggingPointsForCards(stack, true));
        }
        // Comparing the arrays as strings puts both full sequences in any failure message.
        assertEquals(spec, Arrays.toString(expected), Arrays.toString(got));
    }

    private static List<String> texts(List<ManualScoringPoint> points) {
        List<String> list = new ArrayList<>();
        // toString gives the shown text, such as "15 for 2".
        for (ManualScoringPoint m : points) list.add(m.toString());
        return list;
    }

    private static boolean canPlay(List<Card> hand, int count) {
        // True if any card keeps the count at 31 or below; an empty hand cannot play.
        for (Card x : hand) if (count + x.getPointValue() <= 31) return true;
        return false;
    }

    private static void assertSameCards(List<Card> expected, List<Card> actual) {
        // The size check plus set equality compares card lists while ignoring order.
        assertEquals(expected.size(), actual.size());
        assertEquals(new HashSet<>(expected), new HashSet<>(actual));
    }

    // ---------------------------------------------------------------- job 17

    /** Drives one whole game the way a caller answers each Stage; checks the rules on the way. */
    private static void playGame(SkillLevel level) {
        // The player's low card is always 7S; the computer's draw must differ in rank, and the
        // lower rank takes the first crib.
        CribbageGame g = new CribbageGame(level);
        assertEquals(Stage.ShowAllCardsFaceDown, g.CurrentInteractionStage.Stage);
        g.OnShowAllCardsFaceDown();
        assertEquals(Stage.DrawLowCardForPlayer, g.CurrentInteractionStage.Stage);
        Card low = c("7S");
        g.OnDrawLowCardForPlayer(low);
        Card computersLow = g.CurrentInteractionStage.Cards.get(0);
        assertNotEquals(low.Number, computersLow.Number);
        assertEquals("the low card owns the crib", low.Number < computersLow.Number, g.IsPlayersCrib);
        g.OnShowSelectedLowCardForComputer();

        // keptP, keptC and crib snapshot the hands at discard time for the later pegging and
        // counting checks. lastByPlayer tracks who played the latest pegging card, cribAtDeal
        // holds the crib owner at the previous deal, and rounds counts the deals.
        ArrayList<Card> keptP = null, keptC = null, crib = null;
        List<Stage> countOrder = null;
        boolean lastByPlayer = false, cribAtDeal = false;
        int rounds = 0;
        // Each pass answers the current stage; the 5000-step cap turns a stage loop that never
        // reaches game over into a failure instead of a hang.
        for (int step = 0; g.CurrentInteractionStage.Stage != Stage.ShowGameOver; step++) {
            assertTrue("game ends", step < 5000);
            InteractionStage s = g.CurrentInteractionStage;
            // Scores and count are read before the handler runs so that the changes it causes can
            // be checked against the new stage.
            int p0 = g.PlayerScore, c0 = g.ComputerScore, count0 = g.CurrentPeggingCount;
            // over is true when a score reached 121 on an earlier step, and then this handler must
            // go straight to ShowGameOver; played marks that this step put a card down.
            boolean over = p0 >= 121 || c0 >= 121, played = false;
            switch (s.Stage) {
                case ShowDealingHands: {
                    // The first deal has no earlier owner to compare with, so alternation is
                    // checked from the second deal on.
                    if (rounds++ > 0) assertEquals("crib alternates", !cribAtDeal, g.IsPlayersCrib);
                    cribAtDeal = g.IsPlayersCrib;
                    assertEquals(6, g.PlayersHand.size());
                    assertEquals(6, g.ComputersHand.size());
                    HashSet<Card> dealt = new HashSet<>(g.PlayersHand);
                    dealt.addAll(g.ComputersHand);
                    // A set of twelve distinct cards means no card went to both hands or was dealt
                    // twice.
                    assertEquals("12 different cards", 12, dealt.size());
                    assertSameCards(g.PlayersHand, s.Cards);
                    g.OnShowDealingHands();
                    break;
                }
                case SelectDiscardsForPlayer: {
                    // Copies the first two cards because subList is a view of PlayersHand, which
                    // discarding changes.
                    ArrayList<Card> mine = new ArrayList<>(g.PlayersHand.subList(0, 2));
                    ArrayList<Card> hisBefore = new ArrayList<>(g.ComputersHand);
                    g.OnSelectDiscardsForPlayer(mine);
                    ArrayList<Card> his = g.CurrentInteractionStage.Cards;
                    assertEquals(Stage.ShowDiscardsForComputer, g.CurrentInteractionStage.Stage);
                    // The computer's two discards must come from its own hand and differ.
                    assertTrue(hisBefore.containsAll(his) && !his.get(0).equals(his.get(1)));
                    keptP = new ArrayList<>(g.PlayersHand);
                    keptC = new ArrayList<>(g.ComputersHand);
                    crib = new ArrayList<>(mine);
                    crib.addAll(his);
                    assertSameCards(crib, g.Crib);
                    assertEquals(4, keptP.size());
                    assertEquals(4, keptC.size());
                    // removeAll returns true if it removed anything, so both kept hands must
                    // already lack the discards; the non-short-circuit | runs both calls.
                    assertFalse(keptC.removeAll(his) | keptP.removeAll(mine));
                    break;
                }
                case ShowDiscardsForComputer: g.OnShowDiscardsForComputer(); break;
                case PositionCardsForPegging:
                    g.OnPositionCardsForPegging();
                    assertFalse("starter comes from the rest of the deck",
                            keptP.contains(g.TopCard) || keptC.contains(g.TopCard) || crib.contains(g.TopCard));
                    break;
                case ShowTopCardFlip:
                    g.OnShowTopCardFlip();
                    // A jack turned up leads to the nibs stage, and any other card goes straight
                    // to pegging.
                    assertEquals(g.TopCard.Number == 11 ? Stage.ShowNibsPoints : Stage.StartPeggingRound,
                            g.CurrentInteractionStage.Stage);
                    break;
                case ShowNibsPoints: g.OnShowNibsPoints(); break;
                case StartPeggingRound:
                    g.OnStartPeggingRound();
                    // With the player's crib the computer is the non-dealer and must lead.
                    assertEquals("the non-dealer leads", g.IsPlayersCrib,
                            g.CurrentInteractionStage.Stage == Stage.ShowNextPeggingCardForComputer);
                    break;
                case ShowNextPeggingCardForComputer:
                    // An empty or null card list means the computer says go, which is allowed only
                    // if none of its cards keeps the count before this step at 31 or below.
                    if (s.Cards == null || s.Cards.isEmpty())
                        assertFalse("computer says go only when it cannot play", canPlay(g.ComputersHand, count0));
                    else
                        { lastByPlayer = false; played = true; }
                    g.OnShowNextPeggingCardForComputer();
                    break;
                case ShowNextPeggingCardForPlayer: {
                    // The player is offered exactly the cards that keep the count at or below 31,
                    // plays the first one, or passes null for go when none fit.
                    ArrayList<Card> playable = new ArrayList<>();
                    for (Card x : g.PlayersHand)
                        if (count0 + x.getPointValue() <= 31) playable.add(x);
                    assertSameCards(playable, s.Cards);
                    Card play = playable.isEmpty() ? null : playable.get(0);
                    if (play != null) lastByPlayer = played = true;
                    g.OnGetNextPeggingCardFromPlayer(play);
                    break;
                }
                case ShowPeggingPointsForComputer: g.OnShowPeggingPointsForComputer(); break;
                case ShowPeggingPointsForPlayer: g.OnShowPeggingPointsForPlayer(); break;
                case ShowPeggingCountReset:
                    assertEquals(0, g.CurrentPeggingCount);
                    g.OnShowPeggingCountReset();
                    // After a reset the side that did not play the last card leads, so when the
                    // player played last the computer must lead.
                    assertEquals("who did not play last leads", lastByPlayer,
                            g.CurrentInteractionStage.Stage == Stage.ShowNextPeggingCardForComputer);
                    break;
                case ShowLastCardPoints: g.OnShowLastCardPoints(); break;
                case ShowFinishedPegging:
                    // By the end of pegging, every kept card of both hands must have been played.
                    assertSameCards(keptP, g.PlayerPlayedCards);
                    assertSameCards(keptC, g.ComputerPlayedCards);
                    // Sets the expected count order: non-dealer's hand, dealer's hand, dealer's
                    // crib; each count stage below pops the next entry.
                    countOrder = g.IsPlayersCrib
                            ? new ArrayList<>(Arrays.asList(Stage.ShowCountResultForComputerHand, Stage.ShowCountResultForPlayerHand, Stage.ShowCountResultForPlayerCrib))
                            : new ArrayList<>(Arrays.asList(Stage.ShowCountResultForPlayerHand, Stage.ShowCountResultForComputerHand, Stage.ShowCountResultForComputerCrib));
                    g.OnShowFinishedPegging();
                    break;
                case ShowCountResultForPlayerHand: g.OnAcceptCountResultForPlayerHand(); break;
                case ShowCountResultForComputerHand: g.OnAcceptCountResultForComputerHand(); break;
                // The only stages that reach this branch are the two crib count stages.
                default: g.OnAcceptCountResultForCrib(); break;
            }
            InteractionStage n = g.CurrentInteractionStage;
            if (over) {
                assertEquals("game over right after 121 is reached", Stage.ShowGameOver, n.Stage);
                continue;
            }
            // Scores follow the points the new stage shows, each for its own side.
            int forPlayer = 0, forComputer = 0;
            // The points shown by the new stage are split by IsPlayer into each side's share.
            if (n.ScoringPoints != null)
                for (ScoringPoints sp : n.ScoringPoints)
                    if (sp.IsPlayer) forPlayer += sp.Points; else forComputer += sp.Points;
            assertEquals(n.Stage.toString(), p0 + forPlayer, g.PlayerScore);
            assertEquals(n.Stage.toString(), c0 + forComputer, g.ComputerScore);
            // Relies on Stage declaration order: this range covers the pegging card, points, reset
            // and last-card stages, where the count must equal the active cards' sum and never
            // pass 31.
            if (n.Stage.compareTo(Stage.ShowNextPeggingCardForComputer) >= 0 && n.Stage.compareTo(Stage.ShowLastCardPoints) <= 0) {
                int count = 0;
                for (Card x : g.PeggingCardsActive) count += x.getPointValue();
                assertEquals("the count is the active cards' sum", count, g.CurrentPeggingCount);
                assertTrue(count <= 31);
            }
            int shown = forPlayer + forComputer;
            switch (n.Stage) {
                case ShowNibsPoints:
                    assertEquals("his heels: 2 to the dealer", g.IsPlayersCrib ? 2 : 0, forPlayer);
                    assertEquals(g.IsPlayersCrib ? 0 : 2, forComputer);
                    break;
                case ShowPeggingPointsForComputer:
                case ShowPeggingPointsForPlayer:
                    // When this step played a card, the shown points must match rulePeg on the
                    // active set; after a go, nothing is shown.
                    assertEquals(g.PeggingCardsActive.toString(), played ? rulePeg(g.PeggingCardsActive) : 0, shown);
                    break;
                case ShowLastCardPoints:
                    // The last card is worth 1 point to whoever played it; a count of exactly 31
                    // scores its 31 for 2 instead, and the point is due only when neither hand can
                    // play.
                    assertEquals(1, shown);
                    assertEquals("last card to whoever played it", lastByPlayer ? 1 : 0, forPlayer);
                    assertTrue(g.CurrentPeggingCount < 31);
                    assertFalse("last card only when neither can play",
                            canPlay(g.PlayersHand, g.CurrentPeggingCount) || canPlay(g.ComputersHand, g.CurrentPeggingCount));
                    break;
                case ShowCountResultForPlayerHand:
                case ShowCountResultForComputerHand:
                case ShowCountResultForPlayerCrib:
                case ShowCountResultForComputerCrib: {
                    // remove(0) pops the next expected count stage, so a wrong order fails here.
                    assertEquals("counting order", countOrder.remove(0), n.Stage);
                    boolean isCrib = n.Stage == Stage.ShowCountResultForPlayerCrib || n.Stage == Stage.ShowCountResultForComputerCrib;
                    // The crib stages count the crib, and the hand stages count that side's kept
                    // snapshot.
                    List<Card> counted = isCrib ? crib : n.Stage == Stage.ShowCountResultForPlayerHand ? keptP : keptC;
                    assertSameCards(counted, n.Cards);
                    assertEquals(n.Stage + " " + counted + " " + g.TopCard, ruleHand(counted, g.TopCard, isCrib), shown);
                    boolean playerSide = n.Stage == Stage.ShowCountResultForPlayerHand || n.Stage == Stage.ShowCountResultForPlayerCrib;
                    // The player's counts give the computer nothing, and the computer's counts go
                    // wholly to the computer.
                    assertEquals(playerSide ? 0 : shown, forComputer);
                    break;
                }
                default:
                    // Every other stage must show zero points.
                    assertEquals(n.Stage + " scores nothing", 0, shown);
            }
        }
        // The ^ requires exactly one side at 121 or more, so play must stop once the first side
        // gets there.
        assertTrue("exactly one side reached 121", g.PlayerScore >= 121 ^ g.ComputerScore >= 121);
        assertTrue("more than one round was played", rounds >= 2);
        // PlayerWon must agree with which side reached 121.
        assertEquals(g.PlayerScore >= 121, g.PlayerWon());
    }

    @Test
    public void job17_playsWholeGamesAtEverySkillLevel() {
        // Plays four full games per skill level, each checked step by step in playGame.
        for (SkillLevel level : SkillLevel.values())
            for (int i = 0; i < 4; i++)
                playGame(level);
    }

    /** Counting at the end of a round: non-dealer first, crib by crib rules, game over stops it. */
    private static String countRound(boolean playersCrib, int playerScore, int computerScore) {
        // Presets the crib owner, scores, played cards, crib and starter, then starts counting
        // directly with OnShowFinishedPegging.
        CribbageGame g = new CribbageGame(SkillLevel.Standard);
        g.IsPlayersCrib = playersCrib;
        g.PlayerScore = playerScore;
        g.ComputerScore = computerScore;
        g.PlayerPlayedCards = cards("2S 4S 6S 8S"); // flush: 4
        g.ComputerPlayedCards = cards("KD 5C 9H 3C"); // K+5, Q+5: 4
        g.Crib = cards("2H 4H 6H 8H");               // a four-card flush scores nothing in a crib
        g.TopCard = c("QC");
        g.OnShowFinishedPegging();
        StringBuilder log = new StringBuilder();
        // Logs up to four stages with the score before each, stopping at game over or at the next
        // deal.
        for (int i = 0; i < 4; i++) {
            Stage s = g.CurrentInteractionStage.Stage;
            log.append(s).append(' ').append(g.PlayerScore).append('-').append(g.ComputerScore).append(", ");
            if (s == Stage.ShowCountResultForPlayerHand) g.OnAcceptCountResultForPlayerHand();
            else if (s == Stage.ShowCountResultForComputerHand) g.OnAcceptCountResultForComputerHand();
            else if (s == Stage.ShowGameOver || s == Stage.ShowDealingHands) break;
            else g.OnAcceptCountResultForCrib();
        }
        // Appending IsPlayersCrib shows that the crib passed to the other side for the next deal.
        return log.append(g.IsPlayersCrib).toString();
    }

    @Test
    public void countingOrderCribRulesAndGameOver() {
        // With the player's crib the computer counts first (0-4), then the player (4-4), then the
        // crib's 0, followed by a deal with the computer's crib.
        assertEquals("ShowCountResultForComputerHand 0-4, ShowCountResultForPlayerHand 4-4, "
                + "ShowCountResultForPlayerCrib 4-4, ShowDealingHands 4-4, false", countRound(true, 0, 0));
        assertEquals("ShowCountResultForPlayerHand 4-0, ShowCountResultForComputerHand 4-4, "
                + "ShowCountResultForComputerCrib 4-4, ShowDealingHands 4-4, true", countRound(false, 0, 0));
        // The non-dealer reaches 121 first and wins although the dealer's count would pass it too.
        assertEquals("ShowCountResultForPlayerHand 121-120, ShowGameOver 121-120, false", countRound(false, 117, 120));
    }

    // ---------------------------------------------------------------- job 18

    @Test
    public void job18_scoresHandsItemised() {
        // Items are listed fifteens first, then four of a kind, then nobs, following ScoreType
        // order. The eight fifteens are each 5 with the jack and each set of three 5s, for 16;
        // four of a kind adds 12, and JC with 5C adds 1 for nobs.
        ArrayList<ManualScoringPoint> p = CribbageGame.GetManualPointsForHand(true, cards("5H 5D 5S JC"), c("5C"), false);
        List<String> expected = new ArrayList<>(java.util.Collections.nCopies(8, "15 for 2"));
        expected.add("4 of a kind for 12");
        expected.add("Nobs for 1");
        assertEquals(expected, texts(p));
        hand(29, false, "5H 5D 5S JC | 5C");
        // 4+5+6 and 5+K make two fifteens, plus a run of four, for 8.
        assertEquals(Arrays.asList("15 for 2", "15 for 2", "Run of 4 for 4"),
                texts(CribbageGame.GetManualPointsForHand(false, cards("3H 4D 5S 6C"), c("KH"), false)));
        hand(8, false, "3H 4D 5S 6C | KH");
        // 2+4+9 and 3+3+9 are the fifteens, and the pair of 3s doubles the 2-3-4 run, for 12 in
        // all.
        assertEquals(Arrays.asList("15 for 2", "15 for 2", "Pair for 2", "Run of 3 for 3", "Run of 3 for 3"),
                texts(CribbageGame.GetManualPointsForHand(true, cards("2H 3D 3S 4H"), c("9C"), false)));
        assertEquals(Arrays.asList("Flush for 4"),
                texts(CribbageGame.GetManualPointsForHand(true, cards("2H 4H 6H 8H"), c("QC"), false)));
        // 7+8 pegs 15 for 2, credited to the computer because the second argument is false.
        ArrayList<ScoringPoints> peg = CribbageGame.GetPeggingPointsForCards(cards("7D 8C"), false);
        assertEquals(1, peg.size());
        assertEquals("15 for 2", new ManualScoringPoint(peg.get(0)).toString());
        assertFalse(peg.get(0).IsPlayer);
    }

    // ---------------------------------------------------------------- rules: hand and crib

    @Test
    public void handFifteensAndPairsToFourOfAKind() {
        hand(0, false, "2C 4D 6H 8S | QC");   // nothing
        hand(14, false, "TH 5D KC QS | 5C");  // six fifteens and a pair
        hand(7, false, "AC 2D 3H 9S | KC");   // 15s of four (A+2+3+9) and three (2+3+K) cards, run A-2-3
        hand(2, false, "9H 9D 2C KS | 7D");   // a pair
        hand(6, false, "8H 8D 8C 2S | KD");   // three of a kind is 6, not 6 + three pairs
        hand(12, false, "8H 8D 8C 8S | KD");  // four of a kind is 12
        hand(4, false, "8H 8D 4C 4S | KD");   // two separate pairs
    }

    @Test
    public void handRuns() {
        hand(8, false, "6C 3H 5S 4D | KH");  // run of four, not two runs of three, cards out of order
        hand(7, false, "AC 2D 3H 4S | 5C");  // run of five, and all five make 15
        hand(0, false, "QC KD AH 7S | 9C");  // Q-K-A does not wrap
        hand(8, false, "3C 4D 4H 5S | 9C");  // double run of three: 2 x 3 + pair
        hand(14, false, "3C 4D 5H 5S | 6C"); // double run of four: 2 x 4 + pair + 4-5-6 twice
        hand(17, false, "3C 4D 4H 4S | 5C"); // triple run: 3 x 3 + three of a kind + 3-4-4-4
        hand(20, false, "3C 3D 4H 4S | 5C"); // double double run: 4 x 3 + two pairs + 3-3-4-5 twice
    }

    @Test
    public void handFlushesAndNobs() {
        hand(4, false, "2H 4H 6H 8H | QC");  // four-card flush counts in a hand
        hand(0, true, "2H 4H 6H 8H | QC");   // ... but not in the crib
        hand(5, false, "2H 4H 6H 8H | QH");  // five-card flush in a hand
        hand(5, true, "2H 4H 6H 8H | QH");   // ... and in the crib
        hand(0, false, "2H 4H 6H 8S | QH");  // starter cannot complete a hand flush
        hand(1, false, "JD 2C 4H 6S | 8D");  // nobs: jack of the starter's suit
        hand(0, false, "JD 2C 4H 6S | 8S");  // jack of another suit
        hand(0, false, "2C 4H 6S 8D | JS");  // a jack turned up is not nobs
    }

    // ---------------------------------------------------------------- rules: pegging

    @Test
    public void peggingPairsFifteensRunsAndThirtyOne() {
        peg("7C 7D 7H 7S", 0, 2, 6, 12);          // pair, pair royal, double pair royal
        peg("7C 7D 2H 7S", 0, 2, 0, 0);           // a card between breaks the pairs
        peg("KC 5D", 0, 2);                       // fifteen
        peg("4C 6D 5H", 0, 0, 5);                 // run out of order, and 15
        peg("3C 5D 4H 6S", 0, 0, 3, 4);           // the run grows
        peg("5C 6D 4H 5S", 0, 0, 5, 3);           // 6-4-5 still a run after 5-6-4; first 15 too
        peg("3C 4D 3H", 0, 0, 0);                 // a repeated rank is no run
        peg("KC QD JH AS", 0, 0, 3, 2);           // K-Q-J run, then 31 with A (no wrap run)
        peg("TC TD 5H 6S", 0, 2, 0, 2);           // 31
    }

    /** Deterministic pegging (Easy keeps the first playable card unless another scores). */
    private static String pegRound(String player, String computer, boolean playerLeads) {
        // Uses Easy skill, a fixed 2C starter and a crib owner opposite the leader, then starts
        // one pegging round directly.
        CribbageGame g = new CribbageGame(SkillLevel.Easy);
        g.PlayersHand = cards(player);
        g.ComputersHand = cards(computer);
        g.TopCard = c("2C");
        g.IsPlayersCrib = !playerLeads;
        g.OnStartPeggingRound();
        StringBuilder log = new StringBuilder();
        for (int step = 0; g.CurrentInteractionStage.Stage != Stage.ShowFinishedPegging; step++) {
            assertTrue(step < 100);
            InteractionStage s = g.CurrentInteractionStage;
            switch (s.Stage) {
                case ShowNextPeggingCardForPlayer:
                    // The player plays the first offered card, or says go with null when none are
                    // offered.
                    g.OnGetNextPeggingCardFromPlayer(s.Cards.isEmpty() ? null : s.Cards.get(0));
                    break;
                case ShowNextPeggingCardForComputer: g.OnShowNextPeggingCardForComputer(); break;
                case ShowPeggingPointsForPlayer: g.OnShowPeggingPointsForPlayer(); break;
                case ShowPeggingPointsForComputer: g.OnShowPeggingPointsForComputer(); break;
                case ShowLastCardPoints: g.OnShowLastCardPoints(); break;
                // reset is logged before the handler so that it falls between the points of the
                // two count sets.
                case ShowPeggingCountReset: log.append("reset "); g.OnShowPeggingCountReset(); break;
                default: throw new AssertionError("unexpected " + s.Stage);
            }
            s = g.CurrentInteractionStage;
            // After each step, the new stage's points are logged with the side that earned them.
            if (s.ScoringPoints != null)
                for (ScoringPoints sp : s.ScoringPoints)
                    log.append(sp.IsPlayer ? "P:" : "C:").append(new ManualScoringPoint(sp)).append(' ');
        }
        // The log ends with the final scores as player-computer.
        return log.append(g.PlayerScore).append('-').append(g.ComputerScore).toString();
    }

    @Test
    public void peggingGoLastCardAndThirtyOne() {
        // P K(10) C 9(19) P Q(29) C go, P 2 -> 31 for 2 (no last card), computer leads: C 8, P 3(11),
        // C 7(18), P out of cards, C 6(24): last card for 1.
        assertEquals("P:31 for 2 reset C:Last card for 1 2-1",
                pegRound("KS QS 2S 3S", "9H 8H 7D 6D", true));
        // P K C 9(19) P Q(29) C A(30), both go: last card to the computer; player leads 5,
        // C 8(13), P 4(17), C 7(24) last card again.
        assertEquals("C:Last card for 1 reset C:Last card for 1 0-2",
                pegRound("KS QS 5C 4C", "9H 8H AD 7D", true));
        // Computer leads when the player has the crib: C 8, P 7 (15 for 2), C 6 run 8-7-6 for 3,
        // P 10 makes 31 with the last card: 2, and no last-card point on top.
        assertEquals("P:15 for 2 C:Run of 3 for 3 P:31 for 2 4-3", pegRound("7S TS", "8H 6D", false));
        // P K, C Q(20), P 5(25), C 6 makes 31 with the last card.
        assertEquals("C:31 for 2 0-2", pegRound("KS 5S", "QH 6D", true));
    }
}
