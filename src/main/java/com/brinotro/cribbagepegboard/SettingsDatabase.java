package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the app's settings as name/value strings in one SQLite table. A fresh install is created
 * holding the three defaults, since every value read is parsed with Integer.parseInt.
 */
public class SettingsDatabase extends SQLiteOpenHelper
{
    private SQLiteDatabase database;

    public SettingsDatabase( Context context )
    {
        super( context, "settings.db", null, 1 );
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        db.execSQL( "CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)" );
        // Wood board, no finished games yet, and the review request after three finished games.
        db.execSQL( "INSERT INTO settings (name, value) VALUES (?, ?)", new Object[] { "boardcolor", "0" } );
        db.execSQL( "INSERT INTO settings (name, value) VALUES (?, ?)", new Object[] { "gamesplayeduntilreviewrequest", "0" } );
        db.execSQL( "INSERT INTO settings (name, value) VALUES (?, ?)", new Object[] { "gamesplayedreviewthresh", "3" } );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
    }

    public void open()
    {
        database = getWritableDatabase();
    }

    public String getSetting( String name )
    {
        Cursor cursor = database.rawQuery( "SELECT value FROM settings WHERE name = ?", new String[] { name } );
        cursor.moveToFirst();
        String value = cursor.getString( 0 );
        cursor.close();
        return value;
    }

    public void putSetting( String name, String value )
    {
        database.execSQL( "INSERT OR REPLACE INTO settings (name, value) VALUES (?, ?)", new Object[] { name, value } );
    }
}
