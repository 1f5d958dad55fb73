/*
 * Interaction steps of a game in play order. The declaration order matters: the test uses
 * compareTo to treat ShowNextPeggingCardForComputer through ShowLastCardPoints as the pegging
 * range.
 */
package com.brinotro.cribbagepegboard;

public enum Stage {
    ShowAllCardsFaceDown,
    DrawLowCardForPlayer,
    ShowSelectedLowCardForComputer,
    ShowDealingHands,
    SelectDiscardsForPlayer,
    ShowDiscardsForComputer,
    PositionCardsForPegging,
    ShowTopCardFlip,
    ShowNibsPoints,
    StartPeggingRound,
    ShowNextPeggingCardForComputer,
    ShowPeggingPointsForComputer,
    ShowNextPeggingCardForPlayer,
    ShowPeggingPointsForPlayer,
    ShowPeggingCountReset,
    ShowLastCardPoints,
    ShowFinishedPegging,
    ShowCountResultForPlayerHand,
    ShowCountResultForComputerHand,
    ShowCountResultForPlayerCrib,
    ShowCountResultForComputerCrib,
    ShowGameOver
}
