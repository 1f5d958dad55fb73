/*
 * Order matters: the test maps "CDHS" letters onto values() by position.
 */
package com.brinotro.cribbagepegboard;

public enum Suit {
    Club,
    Diamond,
    Heart,
    Spade
}
