/*
 * Runs a two-player cribbage game, human against computer, as a state machine. Each public On
 * method handles the stage held in CurrentInteractionStage and sets the next one, so callers must
 * invoke the handler that matches the current stage. A game starts with the low-card draw that
 * picks the first crib holder. Each round then deals, discards to the crib, flips the top card,
 * pegs and counts, and the crib passes to the other side, until a score reaches WinningScore.
 * Hands, played cards, the crib and the pegging piles are lists owned by the game and cleared each
 * round. The static scoring methods score the latest pegging card and score a hand or crib
 * together with the top card.
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;
import java.util.Collections;

public class CribbageGame
{
	/**
	 * True once either side reaches WinningScore; the handler after every scoring stage checks
	 * this first and switches to ShowGameOver.
	 */
	public boolean IsGameOver() {
		return this.PlayerScore >= WinningScore || this.ComputerScore >= WinningScore;
	}
	public boolean PlayerWon() {
		return this.PlayerScore >= WinningScore;
	}
	public boolean PlayerWonWithSkunk() {
		// A skunk means the player won while the computer was still below 91, so 121 to 90 is a
		// skunk and 121 to 91 is not.
		return PlayerWon() && this.ComputerScore < 91;
	}

	public SkillLevel SkillLevel;
	public CardDeck CardDeck;
	public int PlayerScore;
	public int ComputerScore;
	public ArrayList<Card> PlayersHand;
	public ArrayList<Card> PlayerPlayedCards;
	public ArrayList<Card> ComputersHand;
	public ArrayList<Card> ComputerPlayedCards;
	public ArrayList<Card> PeggingCardsActive; // Cards that have been played during the current pegging set (headed to 31). Shared by both players.
	public ArrayList<Card> PeggingCardsDead; // Cards that have been played during past pegging sets (headed to 31). Shared by both players.
	public ArrayList<Card> Crib;

	public int statsPlayerHandPoints;
	public int statsComputerHandPoints;
	public int statsPlayerCribPoints;
	public int statsComputerCribPoints;
	public int statsPlayerPeggingPoints;
	public int statsComputerPeggingPoints;

	/**
	 * Snapshots of both scores, taken by OnStartPeggingRound before any pegging points are added.
	 */
	public int PlayerScoreAtStartOfPeggingRound;
	public int ComputerScoreAtStartOfPeggingRound;

	/**
	 * The stage the caller must handle next; every transition replaces it with a fresh
	 * InteractionStage carrying whatever cards or points belong to that stage.
	 */
	public InteractionStage CurrentInteractionStage;
	public ArrayList<SubOptimalDiscardPlay> subOptimalDiscards = new ArrayList<SubOptimalDiscardPlay>();
	public ArrayList<SubOptimalPeggingPlay> subOptimalPeggingPlays = new ArrayList<SubOptimalPeggingPlay>();
	public ArrayList<SubOptimalMugginsPlay> subOptimalMugginsPlays = new ArrayList<SubOptimalMugginsPlay>();

	public static int WinningScore = 121;

	/**
	 * Set by the low-card draw and inverted by OnAcceptCountResultForCrib each round; it decides
	 * who leads pegging, who counts first, and who receives nibs and the crib count.
	 */
	public boolean IsPlayersCrib;
	/**
	 * Running pegging total of the point values in PeggingCardsActive; it goes back to 0 at a new
	 * pegging round or a count reset.
	 */
	public int CurrentPeggingCount;
	public Card TopCard;
	/**
	 * Go flags for the current count; when both are true neither side can play, which leads to the
	 * last-card point. PeggingCountReset clears both.
	 */
	public boolean ComputerSaidGo;
	public boolean PlayerSaidGo;
	/**
	 * Records who put down the most recent pegging card; it decides who gets the last-card point
	 * and who plays first after a reset.
	 */
	public boolean PlayerPlayedLastPeggingCard;

	/**
	 * Starts at 0 to 0 with empty piles and waits on ShowAllCardsFaceDown.
	 */
	public CribbageGame(SkillLevel level) {
		this.SkillLevel = level;
		this.CardDeck = new CardDeck();
		this.PlayerScore = 0;
		this.ComputerScore = 0;
		this.PlayersHand = new ArrayList<Card>();
		this.PlayerPlayedCards = new ArrayList<Card>();
		this.ComputersHand = new ArrayList<Card>();
		this.ComputerPlayedCards = new ArrayList<Card>();
		this.PeggingCardsActive = new ArrayList<Card>();
		this.PeggingCardsDead = new ArrayList<Card>();
		this.Crib = new ArrayList<Card>();
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowAllCardsFaceDown;
		this.CurrentInteractionStage = stage;
	}

	public void OnShowAllCardsFaceDown() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.DrawLowCardForPlayer;
		this.CurrentInteractionStage = stage;
	}

	public void OnDrawLowCardForPlayer(Card c) {
		// The player's card is taken out of the deck first, so the computer cannot draw that same
		// card.
		CardDeck.RemoveCard(c);
		Card computerCard = CardDeck.DrawCard();
		// Equal numbers are a tie, so the computer redraws until the numbers differ.
		while (c.Number == computerCard.Number)
			computerCard = CardDeck.DrawCard();
		// The lower number wins the crib: player 3 against computer 9 gives IsPlayersCrib true.
		this.IsPlayersCrib = c.Number < computerCard.Number;
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowSelectedLowCardForComputer;
		stage.Cards = new ArrayList<Card>();
		stage.Cards.add(computerCard);
		CurrentInteractionStage = stage;
	}

	public void OnShowSelectedLowCardForComputer() {
		StartARound();
	}

	/**
	 * Clears every pile and resets the deck so each round deals from a full deck. Only the
	 * player's hand goes on the stage, as a new list, so later removals from the hand do not
	 * change what the stage holds.
	 */
	private void StartARound() {
		this.Crib.clear();
		this.ComputersHand.clear();
		this.PlayersHand.clear();
		this.ComputerPlayedCards.clear();
		this.PlayerPlayedCards.clear();
		this.PeggingCardsActive.clear();
		this.PeggingCardsDead.clear();
		CardDeck.Reset();
		DealHandCards();
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowDealingHands;
		stage.Cards = new ArrayList<Card>(PlayersHand);
		CurrentInteractionStage = stage;
	}

	/**
	 * Deals six cards to each side, alternating player then computer, and sorts both hands by
	 * Card's natural ordering.
	 */
	private void DealHandCards() {
		this.PlayersHand.clear();
		this.ComputersHand.clear();
		for (int i = 0; i < 6; i++) {
			this.PlayersHand.add(CardDeck.DrawCard());
			this.ComputersHand.add(CardDeck.DrawCard());
		}
		Collections.sort(this.PlayersHand);
		Collections.sort(this.ComputersHand);
	}

	public void OnShowDealingHands() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.SelectDiscardsForPlayer;
		CurrentInteractionStage = stage;
	}

	/**
	 * Expects the player's two discards at indexes 0 and 1. Both sides' discards fill the
	 * four-card crib and leave four cards in each hand.
	 */
	public void OnSelectDiscardsForPlayer(ArrayList<Card> cards) {
		this.Crib.clear();
		this.Crib.add(cards.get(0));
		this.Crib.add(cards.get(1)); // Might be nice to sort this
		this.PlayersHand.remove(cards.get(0));
		this.PlayersHand.remove(cards.get(1));
		// The computer is told whether the crib is its own so it can choose discards to suit; its
		// two choices become the stage cards.
		cards = ComputerPlayer.SelectTwoCardsToDiscardInCrib(this.SkillLevel, !this.IsPlayersCrib, this.ComputersHand);
		this.Crib.add(cards.get(0));
		this.Crib.add(cards.get(1)); // Might be nice to sort this
		this.ComputersHand.remove(cards.get(0));
		this.ComputersHand.remove(cards.get(1));
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowDiscardsForComputer;
		stage.Cards = cards;
		CurrentInteractionStage = stage;
	}

	public void OnShowDiscardsForComputer() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.PositionCardsForPegging;
		CurrentInteractionStage = stage;
	}

	public void OnPositionCardsForPegging() {
		// The top card is drawn once per round, after the discards, and is shared by both hands
		// and the crib at counting time.
		TopCard = CardDeck.DrawCard();
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowTopCardFlip;
		CurrentInteractionStage = stage;
	}

	public void OnShowTopCardFlip() {
		InteractionStage stage = new InteractionStage();
		// A jack (Number 11) turned as the top card gives the crib holder 2 points for nibs at
		// once; otherwise pegging starts directly.
		if (this.TopCard.Number == 11) {
			stage.Stage = Stage.ShowNibsPoints;
			stage.ScoringPoints = new ArrayList<ScoringPoints>();
			if (this.IsPlayersCrib) {
				ScoringPoints points = new ScoringPoints(true, 2, ScoreType.Nibs);
				stage.ScoringPoints.add(points);
				this.PlayerScore += 2;
			} else {
				ScoringPoints points = new ScoringPoints(false, 2, ScoreType.Nibs);
				stage.ScoringPoints.add(points);
				this.ComputerScore += 2;
			}
		} else {
			stage.Stage = Stage.StartPeggingRound;
		}
		CurrentInteractionStage = stage;
	}

	public void OnShowNibsPoints() {
		// Nibs can end the game, so the game-over check comes before pegging.
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.StartPeggingRound;
		CurrentInteractionStage = stage;
	}

	/**
	 * Resets every pegging pile, the count and the go flags, then the side that does not hold the
	 * crib plays first.
	 */
	public void OnStartPeggingRound() {
		this.PeggingCardsActive.clear();
		this.PeggingCardsDead.clear();
		this.PlayerPlayedCards.clear();
		this.ComputerPlayedCards.clear();
		this.PlayerSaidGo = false;
		this.ComputerSaidGo = false;
		this.CurrentPeggingCount = 0;
		this.ComputerScoreAtStartOfPeggingRound = this.ComputerScore;
		this.PlayerScoreAtStartOfPeggingRound = this.PlayerScore;
		if (this.IsPlayersCrib) {
			GetNextPeggingCardForComputer();
		} else {
			GetNextPeggingCardForPlayer();
		}
	}

	/**
	 * Asks the computer for a card that fits under 31, and a null result counts as a go. On a play
	 * the card moves from the hand to the active pile and the played list, and the count grows by
	 * its point value.
	 */
	private void GetNextPeggingCardForComputer() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowNextPeggingCardForComputer;
		ComputerPlayer.SelectNextCardForPeggingResult result = ComputerPlayer.SelectNextCardForPegging(this.SkillLevel, this.ComputersHand, this.PeggingCardsActive, this.PeggingCardsDead, this.TopCard);
		if (result != null) {
			this.PlayerPlayedLastPeggingCard = false;
			this.ComputersHand.remove(result.card);
			this.PeggingCardsActive.add(result.card);
			this.ComputerPlayedCards.add(result.card);
			this.CurrentPeggingCount += result.card.getPointValue();
			stage.Cards = new ArrayList<Card>();
			stage.Cards.add(result.card);
		} else {
			this.ComputerSaidGo = true;
		}
		CurrentInteractionStage = stage;
	}

	public void OnShowNextPeggingCardForComputer() {
		// A computer go is routed here: if the player has also said go, nobody can play and the
		// last-card point follows; otherwise the player plays again. A real play is scored against
		// the active pile with the computer's card last.
		if (this.ComputerSaidGo) {
			if (this.PlayerSaidGo) {
				ShowLastCardPoints();
			} else {
				GetNextPeggingCardForPlayer();
			}
		} else {
			InteractionStage stage = new InteractionStage();
			stage.Stage = Stage.ShowPeggingPointsForComputer;
			stage.ScoringPoints = GetPeggingPointsForCards(this.PeggingCardsActive, false);
			for (ScoringPoints sp : stage.ScoringPoints) {
				this.ComputerScore += sp.Points;
			}
			CurrentInteractionStage = stage;
		}
	}

	/**
	 * With both hands empty, a count of exactly 31 has already earned its 2 points, so pegging
	 * ends with no last-card point; any other count ends with the last-card point. With cards
	 * left, 31 starts a new count and anything else passes the turn to the player.
	 */
	public void OnShowPeggingPointsForComputer() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		if (this.ComputersHand.size() == 0 && this.PlayersHand.size() == 0) {
			if (this.CurrentPeggingCount == 31) {
				InteractionStage stage = new InteractionStage();
				stage.Stage = Stage.ShowFinishedPegging;
				CurrentInteractionStage = stage;
			} else {
				ShowLastCardPoints();
			}
		} else {
			if (this.CurrentPeggingCount == 31) {
				PeggingCountReset();
			} else {
				GetNextPeggingCardForPlayer();
			}
		}
	}

	/**
	 * Cards of the finished count move to the dead pile, so pegging scoring only sees the new
	 * count while the computer's card choice still receives both piles.
	 */
	private void PeggingCountReset() {
		this.PeggingCardsDead.addAll(this.PeggingCardsActive);
		this.PeggingCardsActive.clear();
		this.CurrentPeggingCount = 0;
		this.ComputerSaidGo = false;
		this.PlayerSaidGo = false;
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowPeggingCountReset;
		CurrentInteractionStage = stage;
	}

	public void OnShowPeggingCountReset() {
		// The side that did not play the last card leads the new count.
		if (this.PlayerPlayedLastPeggingCard) {
			GetNextPeggingCardForComputer();
		} else {
			GetNextPeggingCardForPlayer();
		}
	}

	/**
	 * Gives 1 point for the last card to whichever side played the most recent card.
	 */
	private void ShowLastCardPoints() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowLastCardPoints;
		if (this.PlayerPlayedLastPeggingCard) {
			ScoringPoints points = new ScoringPoints(true, 1, ScoreType.LastCard);
			stage.ScoringPoints = new ArrayList<ScoringPoints>();
			stage.ScoringPoints.add(points);
			this.PlayerScore++;
		} else {
			ScoringPoints points = new ScoringPoints(false, 1, ScoreType.LastCard);
			stage.ScoringPoints = new ArrayList<ScoringPoints>();
			stage.ScoringPoints.add(points);
			this.ComputerScore++;
		}
		CurrentInteractionStage = stage;
	}

	public void OnShowLastCardPoints() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		// If cards remain, the last-card point closed only this count, so a new count starts.
		if (this.ComputersHand.size() == 0 && this.PlayersHand.size() == 0) {
			InteractionStage stage = new InteractionStage();
			stage.Stage = Stage.ShowFinishedPegging;
			CurrentInteractionStage = stage;
		} else {
			PeggingCountReset();
		}
	}

	/**
	 * The room left is 31 minus the point values in the active pile; for example, values 10 and 9
	 * leave 12, so every card worth 12 or less is offered. An empty result leaves the player only
	 * a go.
	 */
	private ArrayList<Card> FindAvailablePeggingCardsForPlayer() {
		int pegsLeft = 31;
		for (Card c : this.PeggingCardsActive) {
			pegsLeft -= c.getPointValue();
		}
		ArrayList<Card> validCards = new ArrayList<Card>();
		for (Card c : this.PlayersHand) {
			if (pegsLeft >= c.getPointValue()) {
				validCards.add(c);
			}
		}
		return validCards;
	}

	private void GetNextPeggingCardForPlayer() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowNextPeggingCardForPlayer;
		stage.Cards = FindAvailablePeggingCardsForPlayer();
		CurrentInteractionStage = stage;
	}

	/**
	 * A null card means the player said go and nothing is scored. Otherwise the card is scored as
	 * the last card of the active pile.
	 */
	public void OnGetNextPeggingCardFromPlayer(Card card) {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowPeggingPointsForPlayer;
		if (card != null) {
			this.PlayerPlayedLastPeggingCard = true;
			this.PlayersHand.remove(card);
			this.PeggingCardsActive.add(card);
			this.PlayerPlayedCards.add(card);
			this.CurrentPeggingCount += card.getPointValue();
			stage.ScoringPoints = GetPeggingPointsForCards(this.PeggingCardsActive, true);
			for (ScoringPoints sp : stage.ScoringPoints) {
				this.PlayerScore += sp.Points;
			}
		} else {
			this.PlayerSaidGo = true;
		}
		CurrentInteractionStage = stage;
	}

	public void OnShowPeggingPointsForPlayer() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		// Empty hands and a count of 31 are handled as on the computer's side. Otherwise the
		// computer moves next, unless both sides have said go, in which case the last-card point
		// is given.
		if (this.ComputersHand.size() == 0 && this.PlayersHand.size() == 0) {
			if (this.CurrentPeggingCount == 31) {
				InteractionStage stage = new InteractionStage();
				stage.Stage = Stage.ShowFinishedPegging;
				CurrentInteractionStage = stage;
			} else {
				ShowLastCardPoints();
			}
		} else {
			if (this.CurrentPeggingCount == 31) {
				PeggingCountReset();
			} else {
				if (this.PlayerSaidGo) {
					if (this.ComputerSaidGo) {
						ShowLastCardPoints();
					} else {
						GetNextPeggingCardForComputer();
					}
				} else {
					GetNextPeggingCardForComputer();
				}
			}
		}
	}

	public void OnShowFinishedPegging() {
		// The side not holding the crib counts its hand first. The cards counted are the played
		// list, because pegging has emptied the hand itself.
		if (this.IsPlayersCrib)
			CountHandForComputer();
		else
			CountHandForPlayer();
	}

	/**
	 * Counting order is the non-crib hand, the crib holder's hand, then the crib, with a game-over
	 * check between steps so a win is taken as soon as it happens. The player's hand has just been
	 * counted here.
	 */
	public void OnAcceptCountResultForPlayerHand() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		if (this.IsPlayersCrib)
			CountCribForPlayer();
		else
			CountHandForComputer();
	}

	/**
	 * Mirror of the player's case: when the computer holds the crib its crib comes next; otherwise
	 * the player's hand follows the computer's.
	 */
	public void OnAcceptCountResultForComputerHand() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		if (!this.IsPlayersCrib)
			CountCribForComputer();
		else
			CountHandForPlayer();
	}

	private void CountHandForPlayer() {
		// Scores the player's four played cards together with the top card and adds every entry to
		// PlayerScore.
		ArrayList<ScoringPoints> points = GetPointsForHand(true, this.PlayerPlayedCards, this.TopCard, false);
		for (ScoringPoints sp : points) {
			this.PlayerScore += sp.Points;
		}
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowCountResultForPlayerHand;
		stage.ScoringPoints = points;
		stage.Cards = this.PlayerPlayedCards;
		CurrentInteractionStage = stage;
	}

	private void CountHandForComputer() {
		ArrayList<ScoringPoints> points = GetPointsForHand(false, this.ComputerPlayedCards, this.TopCard, false);
		for (ScoringPoints sp : points) {
			this.ComputerScore += sp.Points;
		}
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowCountResultForComputerHand;
		stage.ScoringPoints = points;
		stage.Cards = this.ComputerPlayedCards;
		CurrentInteractionStage = stage;
	}

	private void CountCribForPlayer() {
		// Crib scoring passes isCrib true, so a flush needs the top card as well.
		ArrayList<ScoringPoints> points = GetPointsForHand(true, this.Crib, this.TopCard, true);
		for (ScoringPoints sp : points) {
			this.PlayerScore += sp.Points;
		}
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowCountResultForPlayerCrib;
		stage.ScoringPoints = points;
		stage.Cards = this.Crib;
		CurrentInteractionStage = stage;
	}

	private void CountCribForComputer() {
		ArrayList<ScoringPoints> points = GetPointsForHand(false, this.Crib, this.TopCard, true);
		for (ScoringPoints sp : points) {
			this.ComputerScore += sp.Points;
		}
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowCountResultForComputerCrib;
		stage.ScoringPoints = points;
		stage.Cards = this.Crib;
		CurrentInteractionStage = stage;
	}

	/**
	 * Last step of a round: the crib passes to the other side and a new round is dealt.
	 */
	public void OnAcceptCountResultForCrib() {
		if (IsGameOver()) {
			IndicateGameOver();
			return;
		}
		this.IsPlayersCrib = !this.IsPlayersCrib;
		StartARound();
	}

	private void IndicateGameOver() {
		InteractionStage stage = new InteractionStage();
		stage.Stage = Stage.ShowGameOver;
		CurrentInteractionStage = stage;
	}

	/**
	 * Scores only the card just added to the pegging pile, which must be the last element; earlier
	 * cards count only as partners for it. An empty pile returns an empty list.
	 */
	public static ArrayList<ScoringPoints> GetPeggingPointsForCards(ArrayList<Card> cards, boolean isPlayer) {
		ArrayList<ScoringPoints> points = new ArrayList<ScoringPoints>();
		if (cards.size() < 1)
			return points;

		int index = cards.size() - 1;
		// Check for pairs
		if (index > 0 && cards.get(index).Number == cards.get(index - 1).Number) {
			// Pairs count only among the trailing cards that match the new card: two in a row give
			// 2, three give 6, four give 12.
			if (index > 1 && cards.get(index).Number == cards.get(index - 2).Number) {
				if (index > 2 && cards.get(index).Number == cards.get(index - 3).Number)
					points.add(new ScoringPoints(isPlayer, 12, ScoreType.FourOfAKind));
				else
					points.add(new ScoringPoints(isPlayer, 6, ScoreType.ThreeOfAKind));
			} else
				points.add(new ScoringPoints(isPlayer, 2, ScoreType.Pair));
		}
		// Check for 15
		int sum = 0;
		// Fifteen and thirty-one are judged on the whole active pile, which holds only the current
		// count.
		for (Card c : cards)
			sum += c.getPointValue();
		if (sum == 15)
			points.add(new ScoringPoints(isPlayer, 2, ScoreType.Fifteen));
		// Check for run
		for (int sequenceLength = cards.size(); sequenceLength >= 3; sequenceLength--) {
			// Tries the longest trailing group first and stops at the first run found, so only the
			// longest run scores. For a pile of 2, 4, 6, 5, length 4 fails because 3 is missing,
			// and length 3 finds 4, 5, 6 for 3 points. A repeated number fills only one slot, so a
			// group like 4, 4, 5 leaves a gap and is not a run.
			boolean isRun = true;
			boolean[] values = new boolean[14]; // Uses 1 to 13
			index = cards.size() - 1;
			int start = 13;
			for (int i = 0; i < sequenceLength; i++) {
				Card c = cards.get(index);
				values[c.Number] = true;
				if (c.Number < start)
					start = c.Number;
				index--;
			}
			for (int i = start; i < start + sequenceLength; i++) {
				// The i > 13 test stops a group such as 12, 13, 13 from looking past the king.
				if (i > 13 || !values[i]) {
					isRun = false;
					break;
				}
			}
			if (isRun) {
				points.add(new ScoringPoints(isPlayer, sequenceLength, ScoreType.Run, sequenceLength));
				break;
			}
		}
		// Check for thirty one
		if (sum == 31)
			points.add(new ScoringPoints(isPlayer, 2, ScoreType.ThirtyOne));
		return points;
	}

	/**
	 * Returns the same points GetManualPointsForHand finds, taken out of their wrappers.
	 */
	public static ArrayList<ScoringPoints> GetPointsForHand(boolean isPlayer, ArrayList<Card> hand, Card topCard, boolean isCrib) {
		ArrayList<ManualScoringPoint> manualPoints = GetManualPointsForHand(isPlayer, hand, topCard, isCrib);
		ArrayList<ScoringPoints> points = new ArrayList<ScoringPoints>();
		for (ManualScoringPoint manualPoint : manualPoints)
			points.add(manualPoint.ScoringPoints);
		return points;
	}

	/**
	 * Joins the hand and the top card into five cards, with the top card at index 4, so the hand
	 * must hold at least four cards. Every subset of two to five cards, 26 in all, is scored by
	 * GetPointsForSubset. Lesser combinations inside larger ones are then removed, and flush and
	 * nobs are added.
	 */
	public static ArrayList<ManualScoringPoint> GetManualPointsForHand(boolean isPlayer, ArrayList<Card> hand, Card topCard, boolean isCrib) {
		ArrayList<ManualScoringPoint> points = new ArrayList<ManualScoringPoint>();
		ArrayList<Card> allCards = new ArrayList<Card>();
		allCards.addAll(hand);
		allCards.add(topCard);
		ArrayList<Card> subset = new ArrayList<Card>();
		// Build subsets of two and check for points
		subset.add(allCards.get(0));
		// All ten pairs of the five cards.
		subset.add(allCards.get(1));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(2));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(2));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		// Build subsets of three and check for points
		subset.clear();
		// All ten groups of three.
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(2));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		// Build subsets of four and check for points
		subset.clear();
		// All five groups of four.
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(0));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		subset.clear();
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		// Build subsets of five and check for points
		subset.clear();
		// The whole five cards.
		subset.add(allCards.get(0));
		subset.add(allCards.get(1));
		subset.add(allCards.get(2));
		subset.add(allCards.get(3));
		subset.add(allCards.get(4));
		for (ScoringPoints sp : GetPointsForSubset(isPlayer, subset))
			points.add(new ManualScoringPoint(sp));
		// Sorted by ManualScoringPoint's natural ordering before the removal passes.
		Collections.sort(points);
		// Remove superceded pairs and runs
		ArrayList<ManualScoringPoint> pointsToRemove = new ArrayList<ManualScoringPoint>();
		// A four of a kind also appears as its six pairs and four triples. Those entries are
		// dropped so only 12 points score, and the pairs are kept under the larger entry's
		// SubsetScoringPoints.
		for (ManualScoringPoint outerMsp : points) {
			if (outerMsp.ScoringPoints.ScoreType == ScoreType.FourOfAKind) {
				for (ManualScoringPoint lesserMsp : points) {
					if (lesserMsp.ScoringPoints.ScoreType == ScoreType.Pair) {
						if (outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(0)) && outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(1))) {
							pointsToRemove.add(lesserMsp);
							outerMsp.SubsetScoringPoints.add(lesserMsp);
						}
					} else {
						if (lesserMsp.ScoringPoints.ScoreType == ScoreType.ThreeOfAKind)
							if (outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(0)) && outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(1)) && outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(2))) {
								pointsToRemove.add(lesserMsp);
							}
					}
				}
			}
		}
		// Removal waits until the loop ends, since removing from an ArrayList while iterating over
		// it breaks the iteration.
		for (ManualScoringPoint mspToRemove : pointsToRemove)
			points.remove(mspToRemove);
		pointsToRemove.clear();
		// Each remaining three of a kind then absorbs its three pairs, scoring 6 rather than 6
		// plus three more pairs.
		for (ManualScoringPoint outerMsp : points) {
			if (outerMsp.ScoringPoints.ScoreType == ScoreType.ThreeOfAKind) {
				for (ManualScoringPoint lesserMsp : points) {
					if (lesserMsp.ScoringPoints.ScoreType == ScoreType.Pair)
						if (outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(0)) && outerMsp.ScoringPoints.Cards.contains(lesserMsp.ScoringPoints.Cards.get(1))) {
							pointsToRemove.add(lesserMsp);
							outerMsp.SubsetScoringPoints.add(lesserMsp);
						}
				}
			}
		}
		for (ManualScoringPoint mspToRemove : pointsToRemove)
			points.remove(mspToRemove);
		ArrayList<ManualScoringPoint> otherPointsToRemove = new ArrayList<ManualScoringPoint>();
		// A run drops any shorter run made only of its own cards: in 5, 6, 7, 8 the run of 4
		// removes 5-6-7 and 6-7-8. Runs that share only some cards are kept, so the two 5-6-7 runs
		// of 5, 5, 6, 7 both score.
		for (ManualScoringPoint run : points) {
			if (run.ScoringPoints.ScoreType == ScoreType.Run) {
				for (ManualScoringPoint lesserRun : points) {
					if (lesserRun.ScoringPoints.RunLength > 0 && lesserRun.ScoringPoints.RunLength < run.ScoringPoints.RunLength) {
						boolean isSubset = true;
						for (Card lesserRunCard : lesserRun.ScoringPoints.Cards) {
							if (!run.ScoringPoints.Cards.contains(lesserRunCard)) {
								isSubset = false;
								break;
							}
						}
						if (isSubset)
							otherPointsToRemove.add(lesserRun);
					}
				}
			}
		}
		for (ManualScoringPoint msp : otherPointsToRemove)
			points.remove(msp);
		// Check if all five cards are the same suit, or at least four if crib is false
		Suit suit = hand.get(0).Suit;
		boolean isValid = true;
		for (Card c : hand) {
			if (c.Suit != suit) {
				isValid = false;
				break;
			}
		}
		if (isValid) {
			if (isCrib) {
				if (topCard.Suit == suit)
					points.add(new ManualScoringPoint(new ScoringPoints(isPlayer, 5, ScoreType.Flush, allCards)));
			} else {
				if (topCard.Suit == suit)
					points.add(new ManualScoringPoint(new ScoringPoints(isPlayer, 5, ScoreType.Flush, allCards)));
				else
					points.add(new ManualScoringPoint(new ScoringPoints(isPlayer, 4, ScoreType.Flush, hand)));
			}
		}
		// Check for Nobs
		for (Card c : hand) {
			// Nobs: a jack in the hand of the top card's suit scores 1, and the loop stops after
			// the first one.
			if (c.Number == 11 && c.Suit == topCard.Suit) {
				ArrayList<Card> nobsCard = new ArrayList<Card>(1);
				nobsCard.add(c);
				points.add(new ManualScoringPoint(new ScoringPoints(isPlayer, 1, ScoreType.Nobs, nobsCard)));
				break;
			}
		}
		// Sorted again so flush and nobs take their place in the ordering.
		Collections.sort(points);
		return points;
	}

	/**
	 * Scores one fixed group of cards regardless of order; the caller removes overlapping scores
	 * afterwards.
	 */
	public static ArrayList<ScoringPoints> GetPointsForSubset(boolean isPlayer, ArrayList<Card> cards) {
		ArrayList<ScoringPoints> points = new ArrayList<ScoringPoints>();
		// Check for 15
		int sum = 0;
		// Fifteen means the group's point values add to exactly 15, for example 7 and 8, and it
		// scores 2.
		for (Card c : cards)
			sum += c.getPointValue();
		if (sum == 15)
			points.add(new ScoringPoints(isPlayer, 2, ScoreType.Fifteen, cards));
		int number = cards.get(0).Number;
		boolean isValid = true;
		// Check for Pair/ThreeOfAKind/FourOfAKind
		for (Card c : cards) {
			// The same number throughout scores by group size: 2 for a pair, 6 for three and 12
			// for four.
			if (number != c.Number) {
				isValid = false;
				break;
			}
		}
		if (isValid)
			if (cards.size() == 2)
				points.add(new ScoringPoints(isPlayer, 2, ScoreType.Pair, cards));
			else {
				if (cards.size() == 3)
					points.add(new ScoringPoints(isPlayer, 6, ScoreType.ThreeOfAKind, cards));
				else {
					if (cards.size() == 4)
						points.add(new ScoringPoints(isPlayer, 12, ScoreType.FourOfAKind, cards));
				}
			}
		// Check for run
		if (cards.size() > 2) {
			// A run needs three or more distinct numbers, and any repeat disqualifies the group.
			// Since n distinct numbers at or above start must all fit up to 13, start + n - 1
			// never passes 13 and the lookup stays in bounds. For example, 3, 5, 4 gives start 3,
			// finds 3, 4 and 5, and scores a run of 3.
			isValid = true;
			boolean[] values = new boolean[14]; // Uses 1 to 13
			int start = 13;
			for (Card c : cards) {
				if (c.Number < start)
					start = c.Number;
				if (values[c.Number]) {
					isValid = false;
					break;
				}
				values[c.Number] = true;
			}
			if (isValid) {
				for (int i = 0; i < cards.size(); i++) {
					if (!values[start + i]) {
						isValid = false;
						break;
					}
				}
			}
			if (isValid)
				points.add(new ScoringPoints(isPlayer, cards.size(), ScoreType.Run, cards.size(), cards));
		}
		return points;
	}
}
