/*
 * Chooses moves for the computer cribbage player at Easy, Standard and Pro levels: which two of
 * its cards to discard, and which card to play while pegging. The discard choice tries every pair
 * of cards and scores the kept hand and the discarded pair through GetScoreForCards, with Pro
 * averaging that over every possible starter card. The pair's value is added when forCrib is true
 * and subtracted when the discards go to the other player. The pegging choice appends each
 * playable card to the pegging stack in turn, scores it with CribbageGame.GetPeggingPointsForCards
 * and keeps the best. Several methods change the caller's lists while they work: cards are
 * appended and removed again, and GetScoreForCards sorts the list it is given.
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;
import java.util.Collections;

public class ComputerPlayer {

    /**
     * Holds the best discard pair and its averaged score from FindOptimalCribDiscards. When no
     * pair averages above zero, optimalScore stays 0 and cards holds the first two input cards.
     */
    public static class FindOptimalCribDiscardsResult {
        float optimalScore;
        ArrayList<Card> cards;
    }

    /**
     * optimalScore can be negative, because it starts at -10 and the lead-a-5 penalty sets a
     * card's score to -2.
     */
    public static class FindOptimalPeggingCardResult {
        public int optimalScore;
        public Card card;
    }

    /**
     * curBestScore is at least 0 at Easy and Standard, and it can be -2 at Pro because of the
     * count penalties.
     */
    public static class SelectNextCardForPeggingResult {
        public int curBestScore;
        public Card card;
    }

    /**
     * minScore and maxScore are the lowest and highest combined values seen for a single starter,
     * and averageScore is the mean combined value that discards are ranked by.
     */
    public static class GetScoreForPossibleDiscardsResult {
        int minScore;
        int maxScore;
        float averageScore;
    }

    /**
     * Returns the two cards to discard. Easy takes the first two cards in the order given, while
     * Standard and Pro take the pair chosen by their search, and forCrib tells that search whether
     * the discards count for or against the player.
     */
    public static ArrayList<Card> SelectTwoCardsToDiscardInCrib(SkillLevel skillLevel, boolean forCrib, ArrayList<Card> cardsToPlayFrom) {
        ArrayList<Card> discardedCards = new ArrayList<Card>();
        switch (skillLevel) {
            case Easy:
                discardedCards.add(cardsToPlayFrom.get(0));
                discardedCards.add(cardsToPlayFrom.get(1));
                break;
            case Standard: {
                ArrayList<Card> standardDiscards = ComputerPlayer.FindStandardCribDiscards(cardsToPlayFrom, forCrib);
                discardedCards.add(standardDiscards.get(0));
                discardedCards.add(standardDiscards.get(1));
                break;
            }
            case Pro: {
                ComputerPlayer.FindOptimalCribDiscardsResult optimalResult = ComputerPlayer.FindOptimalCribDiscards(cardsToPlayFrom, forCrib);
                discardedCards.add(optimalResult.cards.get(0));
                discardedCards.add(optimalResult.cards.get(1));
                break;
            }
        }

        return discardedCards;
    }

    public static SelectNextCardForPeggingResult SelectNextCardForPegging(SkillLevel skillLevel, ArrayList<Card> cardsToPlayFrom, ArrayList<Card> peggingStack, ArrayList<Card> otherCardsInPeggingStack, Card topCard) {
        SelectNextCardForPeggingResult nextCardResult = new SelectNextCardForPeggingResult();

        nextCardResult.curBestScore = 0;

        // The running count of the current pegging sequence, used to drop any card that would push
        // it past 31.
        int peggingPointTotal = 0;
        for (Card card : peggingStack) {
            peggingPointTotal += card.getPointValue();
        }

        ArrayList<Card> possibleCardsToPlay = new ArrayList<Card>();
        for (Card cardToPlayFrom : cardsToPlayFrom) {
            if (cardToPlayFrom.getPointValue() + peggingPointTotal <= 31) {
                possibleCardsToPlay.add(cardToPlayFrom);
            }
        }

        if (possibleCardsToPlay.size() == 0) {
            // Null signals that no card fits under 31.
            return null;
        } else {
            switch (skillLevel) {
                case Easy:
                case Standard: {
                    int curBestScore = 0;
                    // Because the search starts from 0 with the first playable card, a card only
                    // wins by scoring strictly more, so when nothing scores the earliest playable
                    // card is played.
                    Card bestCard = possibleCardsToPlay.get(0);
                    for (Card cardToPlayFrom : possibleCardsToPlay) {
                        // The candidate is appended to the caller's stack only for the scoring
                        // call and is removed straight afterwards.
                        peggingStack.add(cardToPlayFrom);
                        ArrayList<ScoringPoints> scoringPointsResults = CribbageGame.GetPeggingPointsForCards(peggingStack, false);
                        peggingStack.remove(cardToPlayFrom);

                        int scoreTotal = 0;
                        for (ScoringPoints pointsEntry : scoringPointsResults) {
                            scoreTotal += pointsEntry.Points;
                        }

                        // check to see if our current card is better
                        if (scoreTotal > curBestScore) {
                            bestCard = cardToPlayFrom;
                            curBestScore = scoreTotal;
                        }
                    }
                    nextCardResult.curBestScore = curBestScore;
                    nextCardResult.card = bestCard;
                    return nextCardResult;
                }
                case Pro: {
                    // -10 is below any score this loop can produce, so the first candidate always
                    // replaces it, even one penalised to -2.
                    int curBestScore = -10;
                    Card bestCard = possibleCardsToPlay.get(0);
                    for (Card cardToPlayFrom : possibleCardsToPlay) {
                        peggingStack.add(cardToPlayFrom);
                        ArrayList<ScoringPoints> scoringPointsResults = CribbageGame.GetPeggingPointsForCards(peggingStack, false);
                        peggingStack.remove(cardToPlayFrom);

                        int scoreTotal = 0;
                        for (ScoringPoints pointsEntry : scoringPointsResults) {
                            scoreTotal += pointsEntry.Points;
                        }

                        // The penalty replaces the points instead of subtracting from them, so a
                        // card that makes a pair while bringing the count to 21 still rates -2,
                        // below any card without a penalty. Example: at a count of 16, playing a 5
                        // makes 21 and scores -2.
                        if (cardToPlayFrom.getPointValue() + peggingPointTotal == 5) {
                            scoreTotal = -2; // penalty for leaving a count of 5, which the opponent can turn into 15
                        } else if (peggingPointTotal + cardToPlayFrom.getPointValue() == 21) {
                            scoreTotal = -2; // penalty for leaving a count of 21, which a ten-point card turns into 31
                        }

                        // check to see if our current card is better
                        if (scoreTotal > curBestScore) {
                            bestCard = cardToPlayFrom;
                            curBestScore = scoreTotal;
                        }
                    }
                    nextCardResult.curBestScore = curBestScore;
                    nextCardResult.card = bestCard;
                    return nextCardResult;
                }
            }
            // Reached only for a skill level that the cases above do not handle.
            return null;
        }
    }

    /**
     * Tries every unordered pair of positions, 15 of them for a six-card hand, and keeps the pair
     * with the highest average from GetAverageScoreForPossibleDiscards; on a tie the earlier pair
     * stays.
     */
    public static FindOptimalCribDiscardsResult FindOptimalCribDiscards(ArrayList<Card> cardsToAnalyze, boolean forCrib) {
        FindOptimalCribDiscardsResult ret = new FindOptimalCribDiscardsResult();
        ArrayList<Card> curOptimalDiscards = new ArrayList<Card>();
        ArrayList<Card> cardsNotDiscarded = new ArrayList<Card>();
        ArrayList<Card> cardsDiscarded = new ArrayList<Card>();
        float curOptimalDiscardHandScore = 0;

        // This is the answer when no pair averages more than 0, which can happen when discarding
        // to the other player makes every average negative.
        curOptimalDiscards.add(cardsToAnalyze.get(0));
        curOptimalDiscards.add(cardsToAnalyze.get(1));

        for (int fromPos = 0; fromPos < cardsToAnalyze.size(); fromPos++) {
            for (int toPos = fromPos + 1; toPos < cardsToAnalyze.size(); toPos++) {
                // Both lists are rebuilt for every pair, so the sorting and temporary additions
                // made while scoring never reach cardsToAnalyze or change its index order.
                cardsNotDiscarded.clear();
                cardsDiscarded.clear();
                for (int i = 0; i < cardsToAnalyze.size(); i++) {
                    if (i == fromPos || i == toPos)
                        cardsDiscarded.add(cardsToAnalyze.get(i));
                    else
                        cardsNotDiscarded.add(cardsToAnalyze.get(i));
                }
                GetScoreForPossibleDiscardsResult scoreResult = GetAverageScoreForPossibleDiscards(cardsNotDiscarded, cardsDiscarded, forCrib);
                float discardPairHandScore = scoreResult.averageScore;
                if (discardPairHandScore > curOptimalDiscardHandScore) {
                    curOptimalDiscards.clear();
                    curOptimalDiscards.add(cardsToAnalyze.get(fromPos));
                    curOptimalDiscards.add(cardsToAnalyze.get(toPos));
                    curOptimalDiscardHandScore = discardPairHandScore;
                }
            }
        }
        ret.optimalScore = curOptimalDiscardHandScore;
        ret.cards = curOptimalDiscards;
        return ret;
    }

    /**
     * Averages the kept cards' hand score and the discard pair's crib score over every starter
     * card not already among the given cards. With six distinct cards that is 46 of the 52
     * possible starters.
     */
    public static GetScoreForPossibleDiscardsResult GetAverageScoreForPossibleDiscards(ArrayList<Card> cardsNotDiscarded, ArrayList<Card> cardsDiscarded, boolean forCrib) {
        // the test card stands in for every possible starter card in turn
        Card testCard = new Card(Suit.Heart, 1);
        testCard.Suit = Suit.Heart;
        // One Card object is shared by both lists, and its Number and Suit are rewritten for each
        // trial, so both scorings see the same starter; it is removed from both lists at the end.
        cardsNotDiscarded.add(testCard);
        cardsDiscarded.add(testCard);
        GetScoreForPossibleDiscardsResult result = new GetScoreForPossibleDiscardsResult();
        float curPossibleDiscardHandTotalScores = 0;
        float curPossibleDiscardCribTotalScores = 0;
        // These are sentinels that the first valid starter replaces.
        result.minScore = 10000000;
        result.maxScore = -1000000;
        int numPossibleHandScores = 0;
        // 13 numbers times 4 suits covers all 52 possible starters.
        for (int cardNumTest = 1; cardNumTest <= 13; cardNumTest++) {
            testCard.Number = cardNumTest;
            for (int suitNumTest = 0; suitNumTest < 4; suitNumTest++) {
                switch (suitNumTest) {
                    case 0:
                        testCard.Suit = Suit.Club;
                        break;
                    case 1:
                        testCard.Suit = Suit.Diamond;
                        break;
                    case 2:
                        testCard.Suit = Suit.Heart;
                        break;
                    case 3:
                        testCard.Suit = Suit.Spade;
                        break;
                }
                // A starter is skipped if it duplicates any card already held, and the identity
                // test stops the shared test card from matching itself.
                boolean validDeckTest = true;
                for (Card card : cardsNotDiscarded) {
                    if (card != testCard) {
                        if (card.Suit == testCard.Suit && card.Number == testCard.Number) {
                            validDeckTest = false;
                        }
                    }
                }
                for (Card card : cardsDiscarded) {
                    if (card != testCard) {
                        if (card.Suit == testCard.Suit && card.Number == testCard.Number) {
                            validDeckTest = false;
                        }
                    }
                }
                if (validDeckTest) {
                    numPossibleHandScores++;
                    // The hand is scored with the four-card flush rule and the crib with forCrib
                    // true. The crib list holds only three cards, so no flush can score there.
                    int cardHandScore = GetScoreForCards(cardsNotDiscarded, testCard, false);
                    curPossibleDiscardHandTotalScores += cardHandScore;
                    int cardCribScore = GetScoreForCards(cardsDiscarded, testCard, true);
                    curPossibleDiscardCribTotalScores += cardCribScore;
                    // Min and max track the same combination that the average uses: hand plus crib
                    // when forCrib is true, and hand minus crib otherwise.
                    if (forCrib) {
                        // discards are for crib
                        if (cardHandScore + cardCribScore > result.maxScore)
                            result.maxScore = (cardHandScore + cardCribScore);
                        if (cardHandScore + cardCribScore < result.minScore)
                            result.minScore = (cardHandScore + cardCribScore);
                    } else {
                        // discards are for other player
                        if (cardHandScore - cardCribScore > result.maxScore)
                            result.maxScore = (cardHandScore - cardCribScore);
                        if (cardHandScore - cardCribScore < result.minScore)
                            result.minScore = (cardHandScore - cardCribScore);
                    }
                }
            }
        }
        // Example: 46 valid starters and 230 total hand points give an average hand score of 5.0.
        float discardHandScore = curPossibleDiscardHandTotalScores / numPossibleHandScores;
        float discardOtherSideScore = curPossibleDiscardCribTotalScores / numPossibleHandScores;
        float fullScore = 0f;
        if (forCrib) {
            fullScore = discardHandScore + discardOtherSideScore; // fullScore is how many points you get if you put 2 cards in the crib, based on your average score, and the duplicate card pairs you create in crib
        } else {
            fullScore = discardHandScore - discardOtherSideScore; // fullScore is how many points you get if you give two cards to your opponent, based on your score and the points you give them incase they use those 2 cards in a good scoring hand
        }

        cardsDiscarded.remove(testCard);
        cardsNotDiscarded.remove(testCard);
        result.averageScore = fullScore;

        return result;
    }

    /**
     * A cheaper search used at Standard. With no starter card, GetScoreForCards counts only
     * fifteens, pairs and runs in the four kept cards, and the discarded pair is worth just its
     * own fifteen or pair.
     */
    private static ArrayList<Card> FindStandardCribDiscards(ArrayList<Card> cardsToAnalyze, boolean forCrib) {
        ArrayList<Card> curOptimalDiscards = new ArrayList<Card>();
        ArrayList<Card> cardsNotDiscarded = new ArrayList<Card>();
        ArrayList<Card> cardsDiscarded = new ArrayList<Card>();
        float curOptimalDiscardHandScore = 0;

        curOptimalDiscards.add(cardsToAnalyze.get(0));
        curOptimalDiscards.add(cardsToAnalyze.get(1));

        // fairly simple algorithm. Just get the score + crib score for all discard permutations and use the highest one
        for (int fromPos = 0; fromPos < cardsToAnalyze.size(); fromPos++) {
            for (int toPos = fromPos + 1; toPos < cardsToAnalyze.size(); toPos++) {
                cardsNotDiscarded.clear();
                cardsDiscarded.clear();
                for (int i = 0; i < cardsToAnalyze.size(); i++) {
                    if (i == fromPos || i == toPos)
                        cardsDiscarded.add(cardsToAnalyze.get(i));
                    else
                        cardsNotDiscarded.add(cardsToAnalyze.get(i));
                }
                float discardPairHandScore = GetScoreForCards(cardsNotDiscarded, null, false);
                // Example: discarding a 7 and an 8 is worth 2, which is added when forCrib is true
                // and subtracted otherwise.
                int discardCribScore = GetPairsAndFifteensPointsForSubset(cardsDiscarded);
                if (forCrib)
                    discardPairHandScore += discardCribScore;
                else
                    discardPairHandScore -= discardCribScore;
                if (discardPairHandScore > curOptimalDiscardHandScore) {
                    curOptimalDiscards.clear();
                    curOptimalDiscards.add(cardsToAnalyze.get(fromPos));
                    curOptimalDiscards.add(cardsToAnalyze.get(toPos));
                    curOptimalDiscardHandScore = discardPairHandScore;
                }
            }
        }
        return curOptimalDiscards;
    }

    /**
     * The same search as the Pro pegging choice, but with a penalty only for leading a 5 into an
     * empty count. It returns null when no card fits under 31.
     */
    public static FindOptimalPeggingCardResult FindOptimalPeggingCard(ArrayList<Card> cardsToPlayFrom, ArrayList<Card> peggingStack, ArrayList<Card> otherCardsInPeggingStack, Card topCard) {
        FindOptimalPeggingCardResult findResult = new FindOptimalPeggingCardResult();

        findResult.optimalScore = 0;

        int peggingPointTotal = 0;
        for (Card card : peggingStack) {
            peggingPointTotal += card.getPointValue();
        }

        ArrayList<Card> possibleCardsToPlay = new ArrayList<Card>();
        for (Card cardToPlayFrom : cardsToPlayFrom) {
            if (cardToPlayFrom.getPointValue() + peggingPointTotal <= 31) {
                possibleCardsToPlay.add(cardToPlayFrom);
            }
        }

        if (possibleCardsToPlay.size() == 0) {
            return null;
        } else {
            int curBestScore = -10;
            Card bestCard = possibleCardsToPlay.get(0);
            for (Card cardToPlayFrom : possibleCardsToPlay) {
                peggingStack.add(cardToPlayFrom);
                ArrayList<ScoringPoints> scoringPointsResults = CribbageGame.GetPeggingPointsForCards(peggingStack, false);
                peggingStack.remove(cardToPlayFrom);

                int scoreTotal = 0;
                for (ScoringPoints pointsEntry : scoringPointsResults) {
                    scoreTotal += pointsEntry.Points;
                }

                // A count of 0 means this card leads, and leading a 5 rates -2 whatever it would
                // score.
                if (peggingPointTotal == 0 && cardToPlayFrom.Number == 5) {
                    scoreTotal = -2; // extra penalty value for giving a 5 to the person who is going against us
                }

                // check to see if our current card is better
                if (scoreTotal > curBestScore) {
                    bestCard = cardToPlayFrom;
                    curBestScore = scoreTotal;
                }
            }
            findResult.optimalScore = curBestScore;
            findResult.card = bestCard;
            return findResult;
        }
    }

    /**
     * Scores a cribbage hand in four steps. It builds every subset of two or more of the first
     * three, four or five cards and counts fifteens and pairs in each, then counts runs across the
     * sorted list, then flush and nobs when a starter is given. At least three cards are required.
     * The starter is never appended here, so callers include it in cards when it should count.
     */
    public static int GetScoreForCards(ArrayList<Card> cards, Card starterCard, boolean forCrib) {
        ArrayList<ArrayList<Card>> allCombosOf5 = new ArrayList<ArrayList<Card>>();
        ArrayList<Card> combo = new ArrayList<Card>();
        combo.add(cards.get(0));
        combo.add(cards.get(1));
        allCombosOf5.add(combo);
        combo = new ArrayList<Card>();
        combo.add(cards.get(0));
        combo.add(cards.get(2));
        allCombosOf5.add(combo);
        combo = new ArrayList<Card>();
        combo.add(cards.get(1));
        combo.add(cards.get(2));
        allCombosOf5.add(combo);
        combo = new ArrayList<Card>();
        combo.add(cards.get(0));
        combo.add(cards.get(1));
        combo.add(cards.get(2));
        allCombosOf5.add(combo);
        // Three cards give 4 subsets, the three pairs and the triple, and a fourth card adds 7
        // more for 11 in all.
        if (cards.size() > 3) {
            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            allCombosOf5.add(combo);
        }

        // A fifth card adds 15 more subsets, for 26 in all: every pair, triple and four of the
        // five cards, plus all five.
        if (cards.size() > 4) {
            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(2));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(2));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);

            combo = new ArrayList<Card>();
            combo.add(cards.get(0));
            combo.add(cards.get(1));
            combo.add(cards.get(2));
            combo.add(cards.get(3));
            combo.add(cards.get(4));
            allCombosOf5.add(combo);
        }

        int score = 0;

        // first, check for 15s and pairs
        for (ArrayList<Card> cardsSubset : allCombosOf5) {
            score += GetPairsAndFifteensPointsForSubset(cardsSubset);
        }

        // next, check for runs
        if (cards.size() > 2) {
            int curRunNumLength = 1;
            boolean isPair = false;
            int pairMultiplier = 1;
            // Sorting reorders the caller's list in place by Card's natural order, and the scan
            // then compares each card's Number with the one before it.
            Collections.sort(cards);
            for (int i = 1; i < cards.size(); i++) {
                // A repeated Number doubles the multiplier the first time and adds 1 for each
                // further repeat, so a pair gives 2 and three of a kind gives 3. Example: 3,4,4,5
                // is a run of 3 with multiplier 2, scoring 6 here plus 2 for the pair from the
                // subset pass.
                if (cards.get(i).Number == cards.get(i - 1).Number) {
                    if (isPair) {
                        pairMultiplier++;
                    } else {
                        isPair = true;
                        // Separate pairs multiply together: 3,3,4,4,5 ends with multiplier 4 and
                        // scores 12 for runs.
                        pairMultiplier *= 2;
                    }
                } else {
                    isPair = false;
                    if (cards.get(i).Number == cards.get(i - 1).Number + 1) {
                        curRunNumLength++; // continuing run
                    } else {
                        // pattern has stopped adding up - calculate points and start a new pattern
                        if (curRunNumLength > 2) {
                            // Only runs of three or more Numbers score; a shorter sequence is
                            // dropped when it breaks, and the multiplier resets with it.
                            score += (curRunNumLength * pairMultiplier);
                        }
                        curRunNumLength = 1;
                        pairMultiplier = 1;
                    }
                }
            }
            // A run that reaches the last card is scored here, because the loop only scores a run
            // when it breaks.
            if (curRunNumLength > 2) {
                score += (curRunNumLength * pairMultiplier);
            }
        }

        // flushes and nobs need a starter card
        if (starterCard == null) {
            return score;
        }

        // Flushes need at least four cards.
        if (cards.size() > 3) {
            // In the crib, every card including the starter must share one suit to score 5.
            if (forCrib) {
                Suit firstSuit = cards.get(0).Suit;
                boolean matchedSuit = true;
                for (Card card : cards) {
                    if (card.Suit != firstSuit) {
                        matchedSuit = false;
                        break;
                    }
                }
                if (matchedSuit) {
                    score += 5;
                }
            } else {
                // For a hand, the card equal to the starter is skipped and the rest must share a
                // suit to score 4, plus 1 more if the starter matches too. Example: four hearts
                // with a spade starter give 4, and with a heart starter they give 5.
                Suit firstSuit = Suit.Heart;
                boolean foundFirstSuit = false;
                boolean all4CardsMatchSuit = true;
                for (Card card : cards) {
                    if (card.Suit == starterCard.Suit && card.Number == starterCard.Number)
                        continue;
                    if (foundFirstSuit) {
                        if (card.Suit != firstSuit) {
                            all4CardsMatchSuit = false;
                            break;
                        }
                    } else {
                        firstSuit = card.Suit;
                        foundFirstSuit = true;
                    }
                }
                if (all4CardsMatchSuit) {
                    score += 4;
                    if (starterCard.Suit == firstSuit)
                        score++;
                }
            }
        }

        // check for J that matches starter card suit (score a point)
        for (Card card : cards) {
            // Scores at most one point: for a Jack that is not the starter itself but shares the
            // starter's suit. The break stops a second match from counting.
            if (card.Number == 11) {
                if (!(card.Suit == starterCard.Suit && card.Number == starterCard.Number)) {
                    if (card.Suit == starterCard.Suit) {
                        score++;
                        break;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Scores one subset: 2 if its point values total exactly 15, plus 2 if it is exactly two cards
     * of the same Number. Example: a 7 and an 8 give 2, and two 7s give 2. Three 5s give 2 for the
     * fifteen only, because their pairs are counted by the two-card subsets.
     */
    private static int GetPairsAndFifteensPointsForSubset(ArrayList<Card> cardsSubset) {
        int score = 0;

        for (Card card : cardsSubset) {
            score += card.getPointValue();
        }
        if (score == 15) {
            score = 2;
        } else {
            score = 0;
        }

        // check for pair (pair of anything)
        if (cardsSubset.size() == 2 && cardsSubset.get(0).Number == cardsSubset.get(1).Number) {
            score += 2;
        }

        return score;
    }

}
