/*
 * Stores and reads song rows in a SQLite table named songs, opened through SongDbHelper.
 * insertSong writes a SongRecord's name, category, favourite and showName, and the database
 * assigns the id. getSongsByCategory reads matching rows back as Song objects built from the
 * display name and a file name ending in .mp3. populateDefaultRingtones seeds twenty-four rows in
 * category "1", and deleteAllSongs empties the table. Each method gets its own database handle
 * from the helper.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SongStore {

    SongDbHelper dbHelper;
    Context context;

    /**
     * getSongsByCategory reads by position, index 1 for name and 4 for showName, so reordering
     * this array changes what it returns.
     */
    String[] columns = new String[]{
            "id",
            "name",
            "category",
            "favourite",
            "showName"
    };

    public SongStore(Context context) {
        this.context = context;
        dbHelper = new SongDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. The database is closed after
     * each single insert.
     */
    public long insertSong(SongRecord song) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", song.getName());
        contentValues.put("category", song.getCategory());
        contentValues.put("favourite", song.getFavourite());
        contentValues.put("showName", song.getShowName());
        // id is not put in the values, so the database chooses it.
        long id = db.insert("songs", null, contentValues);
        db.close();
        return id;
    }

    public ArrayList<Song> getSongsByCategory(String category) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "category" + "= ?";
        String[] selectionArgs = {category};
        Cursor cursor = db.query("songs", columns, selection, selectionArgs, null, null, null);

        ArrayList<Song> list = new ArrayList<>();

        Song song;
        // No cursor or no matching row yields an empty list, and anything that was opened is
        // closed first.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return list;
        } else {
            do {
                // A row with name "ring3" and showName "Ringtone 3" becomes a Song of "Ringtone 3"
                // and "ring3.mp3", whose part before the last dot is again "ring3".
                song = new Song(
                        cursor.getString(4),
                        cursor.getString(1) + ".mp3");
                list.add(song);
            }
            while (cursor.moveToNext());
            cursor.close();
            db.close();
            return list;
        }
    }

    /**
     * Reads no existing rows first, so running it after deleteAllSongs restores the same
     * twenty-four entries. Each one uses category "1", which getSongsByCategory("1") returns, and
     * favourite "0".
     */
    public void populateDefaultRingtones() {
        // Each call opens and closes the database separately, so the twenty-four inserts do not
        // share one transaction.
        insertSong(new SongRecord(
                "ring1",
                "1",
                "0",
                "Ringtone 1"));


        insertSong(new SongRecord(
                "ring2",
                "1",
                "0",
                "Ringtone 2"));

        insertSong(new SongRecord(
                "ring3",
                "1",
                "0",
                "Ringtone 3"));

        insertSong(new SongRecord(
                "ring4",
                "1",
                "0",
                "Ringtone 4"));

        insertSong(new SongRecord(
                "ring5",
                "1",
                "0",
                "Ringtone 5"));

        insertSong(new SongRecord(
                "ring6",
                "1",
                "0",
                "Ringtone 6"));

        insertSong(new SongRecord(
                "ring7",
                "1",
                "0",
                "Ringtone 7"));

        insertSong(new SongRecord(
                "ring8",
                "1",
                "0",
                "Ringtone 8"));

        insertSong(new SongRecord(
                "ring9",
                "1",
                "0",
                "Ringtone 9"));

        insertSong(new SongRecord(
                "ring10",
                "1",
                "0",
                "Ringtone 10"));

        insertSong(new SongRecord(
                "ring11",
                "1",
                "0",
                "Ringtone 11"));

        insertSong(new SongRecord(
                "ring12",
                "1",
                "0",
                "Ringtone 12"));

        insertSong(new SongRecord(
                "ring13",
                "1",
                "0",
                "Ringtone 13"));

        insertSong(new SongRecord(
                "ring14",
                "1",
                "0",
                "Ringtone 14"));

        insertSong(new SongRecord(
                "ring15",
                "1",
                "0",
                "Ringtone 15"));

        insertSong(new SongRecord(
                "ring16",
                "1",
                "0",
                "Ringtone 16"));

        insertSong(new SongRecord(
                "ring17",
                "1",
                "0",
                "Ringtone 17"));

        insertSong(new SongRecord(
                "ring18",
                "1",
                "0",
                "Ringtone 18"));

        insertSong(new SongRecord(
                "ring19",
                "1",
                "0",
                "Ringtone 19"));

        insertSong(new SongRecord(
                "ring20",
                "1",
                "0",
                "Ringtone 20"));

        insertSong(new SongRecord(
                "ring21",
                "1",
                "0",
                "Ringtone 21"));

        insertSong(new SongRecord(
                "ring22",
                "1",
                "0",
                "Ringtone 22"));

        insertSong(new SongRecord(
                "ring23",
                "1",
                "0",
                "Ringtone 23"));

        insertSong(new SongRecord(
                "ring24",
                "1",
                "0",
                "Ringtone 24"));


    }

    /**
     * A null where clause deletes every row and returns how many were removed. This handle is not
     * closed here.
     */
    public Integer deleteAllSongs() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("songs", null, null);
    }
}
