/*
 * Holds a mutable list of cards that starts as a full 52-card deck; cards leave by random draw or
 * explicit removal and can be appended back.
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;
import java.util.Random;

public class CardDeck {
    private ArrayList<Card> cards;
    private Random random = new Random();

    public CardDeck() {
        Reset();
    }

    public void Reset() {
        // Rebuilds only when the deck was never built or has lost cards; a list of 52 or more
        // cards is left untouched.
        if (cards == null || cards.size() < 52) {
            cards = new ArrayList<>(52);
            for (int i = 1; i < 14; ++i) {
                cards.add(new Card(Suit.Club, i));
                cards.add(new Card(Suit.Diamond, i));
                cards.add(new Card(Suit.Heart, i));
                cards.add(new Card(Suit.Spade, i));
            }
        }
    }

    public void ReturnCard(Card card) {
        cards.add(card);
    }

    public Card DrawCard() {
        if (cards.size() == 0)
            return null;

        // Picks uniformly among the remaining cards; an empty deck returns null above instead.
        int i = random.nextInt(cards.size());
        Card card = cards.get(i);
        cards.remove(i);
        return card;
    }

    public void RemoveCard(Card card) {
        // ArrayList.remove(Object) deletes the first card equal by suit and number; a card not in
        // the deck leaves it unchanged.
        cards.remove(card);
    }
}
