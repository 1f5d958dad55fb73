/*
 * Plain holder pairing a stage with its scoring points and cards.
 */
package com.brinotro.cribbagepegboard;

import java.util.ArrayList;

public class InteractionStage {

    public Stage Stage;
    public ArrayList<ScoringPoints> ScoringPoints;
    public ArrayList<Card> Cards;
}
