/*
 * Wraps one scoring entry for manual counting, with a counted flag and a list of further
 * ManualScoringPoint entries. Entries sort by score type and render as a label such as "Pair for
 * 2".
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;

public class ManualScoringPoint implements Comparable<ManualScoringPoint> {
    public ScoringPoints ScoringPoints;
    public ArrayList<ManualScoringPoint> SubsetScoringPoints;
    public boolean IsCounted;

    public ManualScoringPoint(ScoringPoints scoringPoint) {
        SubsetScoringPoints = new ArrayList<>();
        this.ScoringPoints = scoringPoint;
    }

    /**
     * Uses the score type enum's declaration order, so sorting groups entries of the same type
     * together.
     */
    public int compareTo(ManualScoringPoint other) {
        return ScoringPoints.ScoreType.compareTo(other.ScoringPoints.ScoreType);
    }

    /**
     * A run also names its length: RunLength 4 with 4 points gives "Run of 4 for 4". A type
     * without a case yields only the points.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        switch (ScoringPoints.ScoreType) {
            case Fifteen:
                builder.append("15 for ");
                break;
            case Pair:
                builder.append("Pair for ");
                break;
            case Flush:
                builder.append("Flush for ");
                break;
            case Run:
                builder.append("Run of " + ScoringPoints.RunLength + " for ");
                break;
            case ThreeOfAKind:
                builder.append("3 of a kind for ");
                break;
            case FourOfAKind:
                builder.append("4 of a kind for ");
                break;
            case Nobs:
                builder.append("Nobs for ");
                break;
            case Nibs:
                builder.append("Nibs for ");
                break;
            case LastCard:
                builder.append("Last card for ");
                break;
            case ThirtyOne:
                builder.append("31 for ");
                break;
        }
        builder.append(ScoringPoints.Points);

        return builder.toString();
    }
}
