/*
 * A playing card made of a suit and a rank Number, with cribbage point values, short text labels,
 * equality by suit and rank, and ordering by rank alone.
 */
package com.brinotro.cribbagepegboard;

public class Card implements Comparable< Card > {
    public Suit Suit;
    public int Number;                     // able to be from 1 through 13

    public Card(Suit suit, int number) {
        Suit = suit;
        Number = number;
    }

    public int getPointValue() {
        // Jack, queen and king (11 to 13) count 10 and every other rank counts its own number.
        return Number > 10 ? 10 : Number;
    }

    public String toString() {
        // Produces labels such as A_Heart, 7_Club or Q_Spade from the suit's toString.
        if (Number == 1)
            return "A_" + Suit.toString();
        if (Number < 11)
            return Number + "_" + Suit.toString();
        if (Number == 11)
            return "J_" + Suit.toString();
        if (Number == 12)
            return "Q_" + Suit.toString();
        return "K_" + Suit.toString();
    }

    @Override
    public int hashCode() {
        int hash = 21 + Suit.hashCode();
        // Computed as 7 * (21 + suit hash) + Number, which uses the same two fields as equals, so
        // equal cards share a hash.
        hash = 7 * hash + Number;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Card))
            return false;
        if (obj == this)
            return true;

        Card cardObj = (Card) obj;
        return Suit == cardObj.Suit && Number == cardObj.Number;
    }

    /**
     * Rank only, so two cards with the same Number but different suits compare as 0 even though
     * equals says they differ.
     */
    @Override
    public int compareTo(Card another) {
        //ascending order
        return this.Number - another.Number;
    }
}
