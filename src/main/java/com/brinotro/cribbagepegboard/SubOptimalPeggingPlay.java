/*
 * Declares a public class with no fields or methods.
 */
package com.brinotro.cribbagepegboard;

public class SubOptimalPeggingPlay {
}
