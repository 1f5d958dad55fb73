package com.brinotro.cribbagepegboard;

// Data for displaying what would happen if a set of discards (crib) and a set of hand cards were drawn from the deck.
// Each set of hand cards and each set of discards would produce a unit of this class.
public class DiscardOptionViewModel implements Comparable<DiscardOptionViewModel>
{
    public boolean IsPlayersCrib;

    public Card HandCard0;
    public Card HandCard1;
    public Card HandCard2;
    public Card HandCard3;

    public Card Discard0;
    public Card Discard1;

    public String AvgScoreString;
    public float AvgScoreFloat;

    public String MinScoreString;
    public String MaxScoreString;

    public String CribPointsString;

    // Should a line be crossed out? (A discard option that has been played).
    // Or should a line be highlighted?  (A new discard option matching the current cribbage cards).
    public boolean isPlayedCards;

    /**
     * The six cards are combined in slot order, so the same cards in different slots usually hash
     * differently. All six card fields must be non-null.
     */
    @Override
    public int hashCode ()
    {
        int a = 21;
        int b = 7;

        return (((((a + HandCard0.hashCode()) * b + HandCard1.hashCode()) * b + HandCard2.hashCode()) * b
                + HandCard3.hashCode()) * b + Discard0.hashCode()) * b + Discard1.hashCode();
    }

    /**
     * Equal only to the very same instance. Two models holding identical cards are not equal.
     */
    @Override
    public boolean equals (Object o)
    {
        if (o instanceof DiscardOptionViewModel == false)
        {
            return false;
        }

        if (o == this)
        {
            return true;
        }

        return false;
    }

    /**
     * Higher AvgScoreFloat sorts first, so a sorted list runs from best average to worst.
     */
    public int compareTo (DiscardOptionViewModel o)
    {
        if (this.AvgScoreFloat == o.AvgScoreFloat)
        {
            return 0;
        }
        if (this.AvgScoreFloat > o.AvgScoreFloat)
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }
}
