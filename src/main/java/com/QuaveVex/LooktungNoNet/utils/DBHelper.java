/*
 * Opens version 1 of looktung.db and, on first open, creates three tables: favorite keyed by song
 * id, playlist with generated ids, and playlist_song, whose rows copy a song's fields next to the
 * playlist_id they belong to. The readers run a query and turn each row into an ItemSong or
 * ItemPlayList. Song reads share one loop that closes the cursor. deletePlayList removes a
 * playlist's songs and then the playlist itself.
 */
package com.QuaveVex.LooktungNoNet.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.QuaveVex.LooktungNoNet.models.ItemPlayList;
import com.QuaveVex.LooktungNoNet.models.ItemSong;

import java.util.ArrayList;

/**
 * The app's database: favorite songs, playlists and the songs of each playlist.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "looktung.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY, name TEXT, url TEXT, thumb TEXT, duration TEXT)");
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_song (playlist_id INTEGER, id INTEGER, name TEXT, url TEXT, thumb TEXT, duration TEXT)");
    }

    /**
     * With the version fixed at 1, no upgrade from an older schema is asked for.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<ItemSong> loadFav() {
        return loadSongs(getReadableDatabase().query("favorite", null, null, null, null, null, null));
    }

    public ArrayList<ItemSong> loadPlayListSongs(int playlistId) {
        // playlist_id is bound as a string argument; e.g. id 1 returns only rows with playlist_id
        // 1, however many other playlists hold songs.
        return loadSongs(getReadableDatabase().query("playlist_song", null, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, null));
    }

    public ArrayList<ItemPlayList> loadPlayList() {
        ArrayList<ItemPlayList> arrayList = new ArrayList<>();
        // Ordered by ascending id.
        try (Cursor cursor = getReadableDatabase().query("playlist", null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                arrayList.add(new ItemPlayList(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name"))));
            }
        }
        return arrayList;
    }

    /** Removes the playlist and its songs. */
    public void deletePlayList(int playlistId) {
        // One argument serves both deletes; an id with no rows deletes nothing and raises no
        // error.
        String[] args = {String.valueOf(playlistId)};
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist_song", "playlist_id = ?", args);
        db.delete("playlist", "id = ?", args);
    }

    private ArrayList<ItemSong> loadSongs(Cursor cursor) {
        ArrayList<ItemSong> arrayList = new ArrayList<>();
        // Try-with-resources on the existing variable closes the caller's cursor on return or
        // exception. getColumnIndexOrThrow fails if a column is missing from the table. A NULL
        // column, such as an unset thumb, comes back as null.
        try (cursor) {
            while (cursor.moveToNext()) {
                arrayList.add(new ItemSong(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("thumb")),
                        cursor.getString(cursor.getColumnIndexOrThrow("duration"))));
            }
        }
        return arrayList;
    }
}
