package com.brinotro.cribbagepegboard;

/**
 * ManualScoringPoint sorts by this declaration order.
 */
public enum ScoreType {
    Fifteen,
    Pair,
    Flush,
    Run,
    ThreeOfAKind,
    FourOfAKind,
    Nobs,
    Nibs,
    LastCard,
    ThirtyOne
}
