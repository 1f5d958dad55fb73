package com.brinotro.cribbagepegboard;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Holds one saved game and its move history, and converts it to and from a single comma-delimited
 * line in private app storage.
 */
public class Game {

    public boolean IsThreePlayers;
    public String Player1;
    public String Player2;
    public String Player3;
    public int Player1Score;
    public int Player2Score;
    public int Player3Score;
    //Peg positions for each player, two pegs per player
    public int RedPegIndex0;
    public int RedPegIndex1;
    public int BluePegIndex0;
    public int BluePegIndex1;
    public int WhitePegIndex0;
    public int WhitePegIndex1;

    public ArrayList<PegMove> moves = new ArrayList<>();

    public Game() {}

    /**
     * Returns null when the file is missing, its first line is empty, or anything fails to parse,
     * because every exception is swallowed. An empty file makes readLine return null, which also
     * ends in the catch.
     */
    public static Game GetCurrentGame(Context context) {
        Game currentGame = null;
        // The reader and the file are closed however the load ends.
        try (FileInputStream fis = context.openFileInput(CurrentGameFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            String data = reader.readLine();
            if (data.length() > 0) {
                currentGame = new Game(data);
            }
        } catch (Exception e) {}
        return currentGame;
    }

    //Remove current game from file
    public static void ClearCurrentGame(Context context) {
        try {
            context.deleteFile(CurrentGameFileName);
        } catch (Exception ex) {}
    }

    //Save this game back to file, overwriting the old data
    public void SaveGame(Context context) {
        // The streams are closed even when the write fails.
        try (FileOutputStream fos = context.openFileOutput(CurrentGameFileName, context.MODE_PRIVATE);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] bytes = this.toString().getBytes();
            bos.write(bytes);
        } catch (Exception ex) {  }
    }

    //Game data delimited by commas
    //1 - 1 if this is a 3 player game, otherwise 0
    //2 - player 1's name
    //3 - player 2's name
    //4 - player 1's score
    //5 - player 2's score
    //6 - red peg index 0
    //7 - red peg index 1
    //8 - blue peg index 0
    //9 - blue peg index 1
    //10 - white (or player 3) index 0
    //11 - white (or player 3) index 1
    //12 - player 3's name
    //13 - player 3's score
    //14 - List of moves delimited by "#"; each move consisting of 3 int's delimited by "-"
    //   (pegID, startPegHole, endPegHole)
    public Game(String data) {
        // Player names must not contain a comma, or every later field shifts. split drops trailing
        // empty strings, so the closing comma written by toString adds no token.
        String[] tokens = data.split(",");
        int tokenIndex = 0;
        IsThreePlayers = Integer.parseInt(tokens[tokenIndex++]) == 1;
        Player1 = tokens[tokenIndex++];
        Player2 = tokens[tokenIndex++];
        Player1Score = Integer.parseInt(tokens[tokenIndex++]);
        Player2Score = Integer.parseInt(tokens[tokenIndex++]);
        RedPegIndex0 = Integer.parseInt(tokens[tokenIndex++]);
        RedPegIndex1 = Integer.parseInt(tokens[tokenIndex++]);
        BluePegIndex0 = Integer.parseInt(tokens[tokenIndex++]);
        BluePegIndex1 = Integer.parseInt(tokens[tokenIndex++]);
        WhitePegIndex0 = Integer.parseInt(tokens[tokenIndex++]);
        WhitePegIndex1 = Integer.parseInt(tokens[tokenIndex++]);

        Player3 = tokens[tokenIndex++];
        Player3Score = Integer.parseInt(tokens[tokenIndex++]);

        // There are 14 tokens only when at least one move was saved. With no moves the line ends
        // in ",", which split discards, leaving 13.
        if (tokens.length >= 14) {
            String moveData = tokens[tokenIndex++];
            String[] moveTokens = moveData.split("#");
            for (String moveToken : moveTokens) {
                PegMove move = new PegMove(moveToken);
                moves.add(move);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder dataBuilder = new StringBuilder();
        // Field order must match the constructor's token order. Player 3 comes after the white
        // pegs, not after player 2.
        dataBuilder.append(String.format("%d,%s,%s,%d,%d,%d,%d,%d,%d,%d,%d,%s,%d,",
                IsThreePlayers ? 1 : 0,
                Player1,
                Player2,
                Player1Score,
                Player2Score,
                RedPegIndex0,
                RedPegIndex1,
                BluePegIndex0,
                BluePegIndex1,
                WhitePegIndex0,
                WhitePegIndex1,
                Player3,
                Player3Score));

        // Every move is followed by "#". The final "#" leaves an empty piece that split("#") drops
        // on reading.
        for (PegMove move : moves)
            dataBuilder.append(String.format("%s#", move.toString()));

        return dataBuilder.toString();
    }

    /**
     * Shared by GetCurrentGame, SaveGame and ClearCurrentGame.
     */
    public static String CurrentGameFileName = "currentGame";
}
