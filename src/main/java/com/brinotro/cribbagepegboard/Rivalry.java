/*
 * Holds the names and win counts of a two- or three-player rivalry and converts it to and from one
 * comma-separated line. The string constructor reads the same field order that toString writes, so
 * a saved line parses back into an equal set of fields.
 */
package com.brinotro.cribbagepegboard;

public class Rivalry {
    public boolean IsThreePlayers;
    public String Player1;
    public String Player2;
    public String Player3;
    public int Player1Wins;
    public int Player2Wins;
    public int Player3Wins;

    public Rivalry( boolean isThreePlayers, String player1, String player2, String player3 ) {
        IsThreePlayers = isThreePlayers;
        Player1 = player1;
        Player2 = player2;
        // For two-player rivalries Player3 stays null and Player3Wins stays 0.
        if( isThreePlayers )
            Player3 = player3;
    }

    public Rivalry( String input ) { // isthreeplayers,player1,player1wins,player2,player2wins,player3,player3wins
        // Too few fields throws an index exception, and a non-numeric count throws
        // NumberFormatException.
        String[] splitInput = input.split(",");
        // Only a leading 1 means three players; any other number is read as two.
        IsThreePlayers = Integer.parseInt( splitInput[ 0 ] ) == 1;
        Player1 = splitInput[ 1 ];
        Player1Wins = Integer.parseInt( splitInput[ 2 ] );
        Player2 = splitInput[ 3 ];
        Player2Wins = Integer.parseInt( splitInput[ 4 ] );
        if( IsThreePlayers ) {
            Player3 = splitInput[5];
            Player3Wins = Integer.parseInt(splitInput[ 6 ] );
        }
    }

    @Override
    public String toString()
    {
        if( IsThreePlayers ) {
            return String.format( "1,%s,%d,%s,%d,%s,%d", Player1, Player1Wins, Player2, Player2Wins, Player3, Player3Wins );
        }

        return String.format( "0,%s,%d,%s,%d", Player1, Player1Wins, Player2, Player2Wins );
    }
}
