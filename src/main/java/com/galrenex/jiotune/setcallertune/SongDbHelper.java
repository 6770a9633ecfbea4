/*
 * Creates the songs table in dbSongs.db at schema version 1. Any version change, up or down, drops
 * the table and recreates it empty, so no stored row survives a version change, favourite flags
 * included.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {

    public SongDbHelper(Context context) {
        super(context, "dbSongs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE songs(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "category TEXT," +
                "favourite TEXT," +
                "showName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS songs");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handling the downgrade here replaces SQLiteOpenHelper's default downgrade, which throws
        // an exception.
        onUpgrade(db, oldVersion, newVersion);
    }
}
