/*
 * Keeps the rivalries in memory and mirrors them to an app-private text file with one Rivalry line
 * per entry. The file is read lazily on first use, through LoadRivalries, and is rewritten in full
 * after each create or delete. Lookups ignore the order and case of player names. GetRivalriesList
 * returns the manager's own list, so win counts changed by a caller are stored only when
 * SaveRivalries is next called.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class RivalryManager {
    private String rivalriesFileName = "rivalries";
    /**
     * Null until the first load; after that it is the single source that is saved.
     */
    private ArrayList<Rivalry> rivalries;

    private Context context;

    public RivalryManager( Context context )
    {
        this.context = context;
    }

    public ArrayList<Rivalry> GetRivalriesList()
    {
        LoadRivalries();

        return rivalries;
    }

    // Load rivalries from file
    private void LoadRivalries()
    {
        // Reads the file only once; later calls use the list in memory.
        if( rivalries != null )
            return;

        // The list exists before reading, so a missing or unreadable file leaves it empty. A line
        // that fails to parse is skipped, and the lines after it are still read.
        rivalries = new ArrayList<Rivalry>();

        try( FileInputStream fis = context.openFileInput( rivalriesFileName );
             BufferedReader reader = new BufferedReader(new InputStreamReader( fis ) ) ) {
            String line = reader.readLine();

            // Reading stops at the first empty line, so any lines after a blank one are not
            // loaded.
            while( line != null && line.length() > 0 ) {
                try {
                    Rivalry rivalry = new Rivalry( line );
                    rivalries.add( rivalry );
                }
                catch( Exception ex )
                {
                }

                line = reader.readLine();
            }
        }
        catch( Exception ex )
        {
        }
    }

    public Rivalry GetOrCreateRivalryForGame( Game game )
    {
        LoadRivalries();

        // Matching ignores name order and case, so a game with "bob" and "Ann" finds a saved "Ann"
        // vs "Bob" rivalry.
        Rivalry rival = FindRivalry( game.IsThreePlayers, game.Player1, game.Player2, game.Player3 );
        if( rival == null )
            rival = CreateNewRivalry( game.IsThreePlayers, game.Player1, game.Player2, game.Player3 );

        return rival;
    }

    // Saves the current state of rivalries to file (Always from memory)
    public void SaveRivalries()
    {
        StringBuilder sb = new StringBuilder();

        // Each rivalry's toString line is the exact format the Rivalry string constructor parses
        // back on load.
        for( Rivalry rivalry : rivalries )
        {
            sb.append( rivalry.toString() );
            sb.append( "\n" );
        }
        // Mode 0 replaces the file rather than appending to it. Write errors are ignored, and the
        // streams are closed either way.
        try( FileOutputStream fos = context.openFileOutput( rivalriesFileName, 0 );
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( fos ) ) {
            bufferedOutputStream.write( sb.toString().getBytes() );
        }
        catch( Exception ex )
        {
        }
    }

    public void DeleteRivalry( Rivalry rivalry )
    {
        // remove compares by object identity, because Rivalry does not override equals, so only an
        // instance held in this list is actually removed.
        if( RivalryExists( rivalry ) )
        {
            rivalries.remove( rivalry );
            SaveRivalries();
        }
    }

    private boolean RivalryExists( Rivalry rivalry )
    {
        return FindRivalry( rivalry.IsThreePlayers, rivalry.Player1, rivalry.Player2, rivalry.Player3 ) != null;
    }

    /**
     * Sorts both name lists case-insensitively and compares them position by position, so ["Bob",
     * "ann"] and ["Ann", "BOB"] both sort to ann/Ann then Bob/BOB and match. Returns the first
     * match, or null if there is none.
     */
    private Rivalry FindRivalry( boolean isThreePlayers, String player1, String player2, String player3 )
    {
        LoadRivalries();

        ArrayList<String> playersOfNewRivalry = new ArrayList<String>();
        playersOfNewRivalry.add( player1 );
        playersOfNewRivalry.add( player2 );
        if( isThreePlayers )
            playersOfNewRivalry.add( player3 );

        Collections.sort( playersOfNewRivalry, String.CASE_INSENSITIVE_ORDER );

        for( Rivalry rival : rivalries )
        {
            // Two- and three-player rivalries never match each other, even when they share names.
            if( rival.IsThreePlayers != isThreePlayers )
                continue;

            ArrayList<String> playersOfRivalry = new ArrayList<String>();
            playersOfRivalry.add( rival.Player1 );
            playersOfRivalry.add( rival.Player2 );
            if( rival.IsThreePlayers )
                playersOfRivalry.add( rival.Player3 );

            Collections.sort( playersOfRivalry, String.CASE_INSENSITIVE_ORDER );

            if( ( isThreePlayers && playersOfNewRivalry.get( 0 ).compareToIgnoreCase( playersOfRivalry.get( 0 ) ) == 0 && playersOfNewRivalry.get( 1 ).compareToIgnoreCase( playersOfRivalry.get( 1 ) ) == 0 && playersOfNewRivalry.get( 2 ).compareToIgnoreCase( playersOfRivalry.get( 2 ) ) == 0 ) ||
                    ( !isThreePlayers && playersOfNewRivalry.get( 0 ).compareToIgnoreCase( playersOfRivalry.get( 0 ) ) == 0 && playersOfNewRivalry.get( 1 ).compareToIgnoreCase( playersOfRivalry.get( 1 ) ) == 0 ) )
                return rival;
        }
        return null;
    }

    public Rivalry CreateNewRivalry( String player1, String player2, String player3 )
    {
        return CreateNewRivalry( true, player1, player2, player3 );
    }

    public Rivalry CreateNewRivalry( String player1, String player2 )
    {
        return CreateNewRivalry( false, player1, player2, null );
    }

    /**
     * Returns null, without adding or saving, when a rivalry with the same players already exists.
     * Otherwise it appends the new rivalry and writes the whole file at once.
     */
    private Rivalry CreateNewRivalry( boolean isThreePlayers, String player1, String player2, String player3 )
    {
        LoadRivalries();

        Rivalry newRivalry = new Rivalry( isThreePlayers, player1, player2, player3 );
        if( RivalryExists( newRivalry ) )
            return null;

        rivalries.add( newRivalry );

        SaveRivalries();

        return newRivalry;
    }
}
