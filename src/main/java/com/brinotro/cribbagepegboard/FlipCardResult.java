package com.brinotro.cribbagepegboard;

import android.graphics.Bitmap;

public class FlipCardResult implements Comparable<FlipCardResult>
{
    public Card Card;

    // The index that this card is (and this
    // is independent of the current ordering).
    public int CardIndex;

    public int CribScore;

    public int TotalScore;

    // This is needed to determine if a negative crib score is to be added
    // or subtracted to the TotalScore. (Used for display purposes).
    public boolean IsPlayersCrib;

    public Bitmap bitmap;

    /**
     * Ascending by TotalScore. Ties go by card number, so for equal totals a 3 against an 11
     * returns -8 and the 3 comes first.
     */
    public int compareTo (FlipCardResult o)
    {
        if (TotalScore == o.TotalScore)
        {
            return (Card.Number - o.Card.Number);
        }
        else if (TotalScore < o.TotalScore)
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }
}
