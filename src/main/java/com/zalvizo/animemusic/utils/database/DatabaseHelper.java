/*
 * Keeps user playlists and their songs in the local SQLite file "music.db" through
 * SQLiteOpenHelper. The playlist table gets an autoincrement id and a creation timestamp from
 * SQLite defaults. The track table is keyed by the pair of song id and playlist id, so a song can
 * sit in several playlists but only once in each. Read methods walk a cursor into entity lists.
 * Write methods build SQL or ContentValues and return true without checking the result; insertSong
 * first deletes any row with the same key pair, so inserting acts as replace.
 */
package com.zalvizo.animemusic.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "music.db";

    // Table name
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_SONG = "track";

    // Table playlist column names
    private static final String KEY_PLAYLIST_ID = "id";
    private static final String KEY_PLAYLIST_NAME = "name";
    private static final String KEY_PLAYLIST_THUMBNAIL = "thumbnail";
    private static final String KEY_PLAYLIST_CREATE_AT = "created_at";

    // Table song column names
    private static final String KEY_SONG_ID = "id";
    private static final String KEY_SONG_PLAYLIST_ID = "playlist_id";
    private static final String KEY_SONG_TITLE = "title";
    private static final String KEY_SONG_ARTWORK_URL = "artwork_url";
    private static final String KEY_SONG_STREAM_URL = "stream_url";
    private static final String KEY_SONG_PLAYBACK_COUNT = "playback_count";
    private static final String KEY_SONG_FAVORITINGS_COUNT = "favoritings_count";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //generate query to create playlist table
    private String getCreatePlaylistTableQuery() {
        // created_at is filled by SQLite when a row is inserted, since insertPlaylist never sets
        // it.
        String query = "CREATE TABLE " +
                TABLE_PLAYLIST +
                " (" +
                KEY_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                KEY_PLAYLIST_NAME + " VARCHAR" +
                ", " +
                KEY_PLAYLIST_THUMBNAIL + " VARCHAR" +
                ", " +
                KEY_PLAYLIST_CREATE_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")";
        return query;
    }

    // generate query to create song table
    private String getCreateTrackTableQuery(){
        // The composite primary key means a row is identified by id and playlist_id together, not
        // by id alone.
        String query =  "CREATE TABLE " +
                TABLE_SONG +
                " (" +
                KEY_SONG_ID + " INTEGER" +
                "," +
                KEY_SONG_PLAYLIST_ID + " INTEGER" +
                ", " +
                KEY_SONG_TITLE + " VARCHAR" +
                ", " +
                KEY_SONG_ARTWORK_URL + " VARCHAR" +
                ", " +
                KEY_SONG_STREAM_URL + " VARCHAR" +
                ", " +
                KEY_SONG_PLAYBACK_COUNT + " INTEGER" +
                ", " +
                KEY_SONG_FAVORITINGS_COUNT + " INTEGER" +
                ", PRIMARY KEY (" + KEY_SONG_ID + ", " + KEY_SONG_PLAYLIST_ID + ")" +
                " )";
        return  query;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreatePlaylistTableQuery());
        db.execSQL(getCreateTrackTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 2 keys a song by its playlist too, so one song can be in several playlists
        db.execSQL("ALTER TABLE " + TABLE_SONG + " RENAME TO " + TABLE_SONG + "_old");
        // The new table takes the original name only after the old one has been renamed out of the
        // way.
        db.execSQL(getCreateTrackTableQuery());
        // SELECT * copies by column position, so the column order in getCreateTrackTableQuery must
        // match the old table's. Old rows that share both id and playlist_id would fail against
        // the new key.
        db.execSQL("INSERT INTO " + TABLE_SONG + " SELECT * FROM " + TABLE_SONG + "_old");
        // The old copy is dropped only after every row has been moved.
        db.execSQL("DROP TABLE " + TABLE_SONG + "_old");
    }

    public List<Playlist> getAllPlaylists(){
        List<Playlist> playlistList = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_PLAYLIST;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // On an empty table moveToFirst leaves the cursor after the last row, the loop never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Playlist playlist = new Playlist();
            // Columns are looked up by name, so the order returned by SELECT * does not matter
            // here.
            playlist.setId(cursor.getInt(cursor.getColumnIndex(KEY_PLAYLIST_ID)));
            playlist.setName(cursor.getString(cursor.getColumnIndex(KEY_PLAYLIST_NAME)));
            playlist.setThumbnail(cursor.getString(cursor.getColumnIndex(KEY_PLAYLIST_THUMBNAIL)));
            playlist.setCreatedAt(cursor.getString(cursor.getColumnIndex(KEY_PLAYLIST_CREATE_AT)));
            playlistList.add(playlist);
            cursor.moveToNext();
        }
        cursor.close();
        return playlistList;
    }

    /**
     * Only name and thumbnail are written; id and created_at come from column defaults. The row id
     * returned by insert is ignored, so this always returns true.
     */
    public boolean insertPlaylist(Playlist playlist){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_NAME, playlist.getName());
        values.put(KEY_PLAYLIST_THUMBNAIL, playlist.getThumbnail());
        db.insert(TABLE_PLAYLIST,null, values);
        return true;
    }

    public boolean deletePlaylistById(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the playlist row is removed; track rows carrying this playlist_id are left in
        // place.
        String query = "DELETE FROM " + TABLE_PLAYLIST + " WHERE " + KEY_PLAYLIST_ID + "=\'" + id +"\'";
        db.execSQL(query);
        db.close();
        return true;
    }

    public boolean updatePlaylistNameById(int id, String newName){
        SQLiteDatabase db = this.getWritableDatabase();
        // name is bound as an argument so quotes in it cannot alter the statement
        String query = "UPDATE " + TABLE_PLAYLIST + " SET " + KEY_PLAYLIST_NAME + "=? WHERE " + KEY_PLAYLIST_ID + "=\'" + id +"\'";
        // Bind arguments fill the ? placeholder in order, so newName is the single element.
        db.execSQL(query, new Object[]{newName});
        db.close();
        return true;
    }

    public List<Song> getSongsByPlaylistId(int playlistId){
        List<Song> songList = new ArrayList<>();
        // Returns an empty list for a playlist with no songs, by the same cursor handling as
        // getAllPlaylists.
        String query = "SELECT * FROM " + TABLE_SONG + " WHERE " + KEY_SONG_PLAYLIST_ID + "=\'" + playlistId + "\'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Song song = new Song();
            song.setId(cursor.getInt(cursor.getColumnIndex(KEY_SONG_ID)));
            song.setPlaylistId(cursor.getInt(cursor.getColumnIndex(KEY_SONG_PLAYLIST_ID)));
            song.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SONG_TITLE)));
            song.setArtworkUrl(cursor.getString(cursor.getColumnIndex(KEY_SONG_ARTWORK_URL)));
            song.setStreamUrl(cursor.getString(cursor.getColumnIndex(KEY_SONG_STREAM_URL)));
            song.setPlaybackCount(cursor.getInt(cursor.getColumnIndex(KEY_SONG_PLAYBACK_COUNT)));
            song.setFavoritingsCount(cursor.getInt(cursor.getColumnIndex(KEY_SONG_FAVORITINGS_COUNT)));
            songList.add(song);
            cursor.moveToNext();
        }
        cursor.close();
        return songList;
    }

    /**
     * Deleting first lets a repeated insert replace the row instead of violating the key. For
     * example, inserting song 42 into playlist 3 twice leaves one row holding the second call's
     * fields.
     */
    public boolean insertSong(Song song){
        // deleteSong closes the database, so a writable handle is fetched again after it.
        deleteSong(song);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SONG_ID, song.getId());
        values.put(KEY_SONG_PLAYLIST_ID, song.getPlaylistId());
        values.put(KEY_SONG_TITLE, song.getTitle());
        values.put(KEY_SONG_ARTWORK_URL, song.getArtworkUrl());
        values.put(KEY_SONG_STREAM_URL, song.getStreamUrl());
        values.put(KEY_SONG_PLAYBACK_COUNT, song.getPlaybackCount());
        values.put(KEY_SONG_FAVORITINGS_COUNT, song.getFavoritingsCount());
        // Unlike insert, insertOrThrow raises an SQLException if the row cannot be written.
        db.insertOrThrow(TABLE_SONG, null, values);
        return true;
    }

    public boolean deleteSong(Song song){
        SQLiteDatabase db = this.getWritableDatabase();
        // Matching on both key columns removes the song from this playlist only; the same song in
        // other playlists stays.
        String query = "DELETE FROM " + TABLE_SONG + " WHERE " + KEY_SONG_ID + "=\'" + song.getId() + "\' AND "
                + KEY_SONG_PLAYLIST_ID + "=\'" + song.getPlaylistId() + "\'";
        db.execSQL(query);
        db.close();
        return true;
    }

}
