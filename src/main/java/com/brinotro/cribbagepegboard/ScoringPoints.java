/*
 * Holds one scoring item: the side that earned it, its points and ScoreType, a run length for
 * runs, and the cards behind it. The shorter constructors each delegate to the five-argument one,
 * supplying 0 for RunLength and an empty list where no cards are given, so these constructors
 * never leave Cards null.
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;

public class ScoringPoints {
    public boolean IsPlayer;
    public int Points;
    public ScoreType ScoreType;
    public int RunLength;          // 0 unless ScoreType is Run
    public ArrayList<Card> Cards;

    public ScoringPoints(boolean isPlayer, int points, ScoreType scoreType) {
        this(isPlayer, points, scoreType, 0, new ArrayList<Card>());
    }

    public ScoringPoints(boolean isPlayer, int points, ScoreType scoreType, int runLength) {
        this(isPlayer, points, scoreType, runLength, new ArrayList<Card>());
    }

    public ScoringPoints(boolean isPlayer, int points, ScoreType scoreType, ArrayList<Card> cards) {
        this(isPlayer, points, scoreType, 0, cards);
    }

    /**
     * Keeps its own copy of cards, since callers reuse and clear the list they pass.
     */
    public ScoringPoints(boolean isPlayer, int points, ScoreType scoreType, int runLength, ArrayList<Card> cards) {
        IsPlayer = isPlayer;
        Points = points;
        ScoreType = scoreType;
        RunLength = runLength;
        Cards = new ArrayList<Card>(cards);
    }
}
