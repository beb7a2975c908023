/*
 * Creates the SQLite schema for saved playlists and playback progress. Both tables are keyed by
 * playlist_name, so deleting a playlist means deleting its rows from each table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved playlists by name, and how far each movie ("m_" + id) or episode ("s_" + id) of a
 * playlist was played.
 */
public final class PlaylistDbHelper extends SQLiteOpenHelper {

    /**
     * The version passed here decides whether onCreate or onUpgrade runs on the opened file.
     */
    public PlaylistDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key, so nothing in the schema prevents two rows with the same name.
        db.execSQL("CREATE TABLE playlists (playlist_name TEXT NOT NULL)");
        // episode_id holds the prefixed key described above, "m_" or "s_" plus the id, so movies
        // and episodes with the same number do not collide.
        db.execSQL("CREATE TABLE progress (playlist_name TEXT NOT NULL, episode_id TEXT NOT NULL, position INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
