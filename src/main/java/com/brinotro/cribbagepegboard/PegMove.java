/*
 * Records one peg's move from a start hole to an end hole, written as text like 2-10-15 (peg,
 * start, end) and parsed back by splitting on dashes.
 */
package com.brinotro.cribbagepegboard;

public class PegMove {

    public int PegID;
    public int StartIndex;
    public int EndIndex;

    public PegMove(int pegID, int startIndex, int endIndex) {
        PegID = pegID;
        StartIndex = startIndex;
        EndIndex = endIndex;
    }

    public PegMove(String data) {
        String tokens[] = data.split("-");
        PegID = Integer.parseInt(tokens[0]);
        StartIndex = Integer.parseInt(tokens[1]);
        EndIndex = Integer.parseInt(tokens[2]);
    }

    public String toString() {
        return String.format("%d-%d-%d", PegID, StartIndex, EndIndex);
    }
}
