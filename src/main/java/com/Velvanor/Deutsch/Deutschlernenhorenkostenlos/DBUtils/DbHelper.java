/*
 * Stores app data in a SQLite database with two tables. One records downloaded audio by remote
 * link, category and audio id, together with its local file path; the other holds notification
 * entries. Download rows are added only when no row with the same link, category and audio id
 * exists, and are looked up, removed or repointed by those keys. The notification table is cleared
 * before each insert made through addDataInTable, so that method leaves one row, which
 * getSingleNotificationData returns. Both tables are created on first open, and creation runs
 * again on upgrade.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "audio_story.db";
    private static int DB_VERSION = 1;
    /**
     * In the download table, col_url and col_local are required, and category and audio id default
     * to 0. There is no unique constraint, so duplicates are kept out only by the check in
     * addAudioInTable.
     */
    private String AUDIO_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + Tables.TABLE_AUDIO.TABLE_NAME +
            "(" + Tables.TABLE_AUDIO._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Tables.TABLE_AUDIO.COLUMN_AUDIO_URL + " TEXT NOT NULL," +
            Tables.TABLE_AUDIO.COLUMN_AUDIO_LOCAL + " TEXT NOT NULL," +
            Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT + " INTEGER DEFAULT 0," +
            Tables.TABLE_AUDIO.COLUMN_AUDIO_ID + " INTEGER DEFAULT 0);";

    /**
     * The notification table has the same columns as the download table, plus a required name and
     * an active flag that defaults to 0.
     */
    private String DATA_AUDIO_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + Tables.TABLE_DATA.TABLE_NAME +
            "(" + Tables.TABLE_DATA._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Tables.TABLE_DATA.COLUMN_AUDIO_URL + " TEXT NOT NULL," +
            Tables.TABLE_DATA.COLUMN_AUDIO_NAME + " TEXT NOT NULL," +
            Tables.TABLE_DATA.COLUMN_AUDIO_LOCAL + " TEXT NOT NULL," +
            Tables.TABLE_DATA.COLUMN_AUDIO_CAT + " INTEGER DEFAULT 0," +
            Tables.TABLE_DATA.COLUMN_AUDIO_ID + " INTEGER DEFAULT 0," +
            Tables.TABLE_DATA.COLUMN_IS_ACTIVE + " INTEGER DEFAULT 0);";


    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Deletes every row of the notification table and leaves the download table untouched.
     */
    public void removeDataTable(){
        getWritableDatabase().delete(Tables.TABLE_DATA.TABLE_NAME, null, null);
    }

    /**
     * Clearing first means each call replaces whatever was stored; for example, two calls in a row
     * leave only the second entry.
     */
    public void addDataInTable(AudioModel audioModel, int catId) {
        removeDataTable();
        ContentValues values = new ContentValues();
        values.put(Tables.TABLE_DATA.COLUMN_AUDIO_URL, audioModel.getAudioLink());
        values.put(Tables.TABLE_DATA.COLUMN_AUDIO_NAME, audioModel.getName());
        values.put(Tables.TABLE_DATA.COLUMN_AUDIO_LOCAL, audioModel.getLocalUrl());
        values.put(Tables.TABLE_DATA.COLUMN_AUDIO_CAT, catId);
        values.put(Tables.TABLE_DATA.COLUMN_AUDIO_ID, audioModel.getAudioId());
        values.put(Tables.TABLE_DATA.COLUMN_IS_ACTIVE, audioModel.getIsActive());
        getWritableDatabase().insert(Tables.TABLE_DATA.TABLE_NAME, null, values);
    }

    public boolean checkDataTableExists(){
        // Reads all rows only to count them, and is true when the notification table has at least
        // one row.
        try (Cursor cursor = getReadableDatabase().query(Tables.TABLE_DATA.TABLE_NAME, null, null, null, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    public List<AudioModel> getNotificationData(){
        // On an empty table this returns null rather than an empty list, so callers must check for
        // null. Each row becomes an AudioModel with null in the third constructor argument, and
        // the argument order must match the constructor.
        if (checkDataTableExists()) {
            try (Cursor cursor = getReadableDatabase().query(Tables.TABLE_DATA.TABLE_NAME, null, null, null, null, null, null)) {
                if (cursor.getCount() > 0) {
                    List<AudioModel> audioModels = new ArrayList<>();
                    while (cursor.moveToNext()){
                        audioModels.add(new AudioModel(
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_ID)),
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_NAME)),
                                null,
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_URL)),
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_LOCAL)),
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_IS_ACTIVE)),
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_CAT))
                                ));
                    }
                    return audioModels;
                }
            }
        }
        return null;
    }

    public AudioModel getSingleNotificationData(){
        if (checkDataTableExists()) {
            try (Cursor cursor = getReadableDatabase().query(Tables.TABLE_DATA.TABLE_NAME, null, null, null, null, null, null)) {
                if (cursor.getCount() > 0) {
                    // Only the first row the query returns is read; with no ORDER BY, which row
                    // comes first is not fixed when several rows exist.
                    if (cursor.moveToNext()){
                        return new AudioModel(
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_ID)),
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_NAME)),
                                null,
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_URL)),
                                cursor.getString(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_LOCAL)),
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_IS_ACTIVE)),
                                cursor.getInt(cursor.getColumnIndex(Tables.TABLE_DATA.COLUMN_AUDIO_CAT))
                        );
                    }
                }
            }
        }
        return null;
    }

    public void addAudioInTable(String audioLink, String localUrl, int catId, int audioId){
        // Skips the insert when a matching row exists, so a second call with the same keys keeps
        // the first local path rather than replacing it.
        if ( !checkAudioExists(audioLink, catId, audioId) ) {
            ContentValues values = new ContentValues();
            values.put(Tables.TABLE_AUDIO.COLUMN_AUDIO_URL, audioLink);
            values.put(Tables.TABLE_AUDIO.COLUMN_AUDIO_LOCAL, localUrl);
            values.put(Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT, catId);
            values.put(Tables.TABLE_AUDIO.COLUMN_AUDIO_ID, audioId);
            getWritableDatabase().insert(Tables.TABLE_AUDIO.TABLE_NAME, null, values);
        }
    }

    public void removeAudio(String audioLink, int catId, int audioId){
        // The link is bound as a parameter while the two int ids are written into the SQL text; a
        // row is deleted only when all three match.
        String whereClause = Tables.TABLE_AUDIO.COLUMN_AUDIO_URL + "=? AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT + "=" + catId + " AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_ID + "=" + audioId;
        getWritableDatabase().delete(Tables.TABLE_AUDIO.TABLE_NAME, whereClause, new String[]{String.valueOf(audioLink)});
    }

    /**
     * Empties the download table only, leaving the notification table and the database file in
     * place.
     */
    public void deleteDb() {
        getWritableDatabase().delete(Tables.TABLE_AUDIO.TABLE_NAME, null, null);
    }

    /**
     * Returns the stored path of the first matching download row, or null when none matches; since
     * col_local is NOT NULL, null means no row was found.
     */
    public String getLocalUrl(String audioLink, int catId, int audioId) {
        String whereClause = Tables.TABLE_AUDIO.COLUMN_AUDIO_URL + "=? AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT + "=" + catId + " AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_ID + "=" + audioId;
        try (Cursor cursor = getReadableDatabase().query(Tables.TABLE_AUDIO.TABLE_NAME, null, whereClause, new String[]{String.valueOf(audioLink)}, null, null, null)) {
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(Tables.TABLE_AUDIO.COLUMN_AUDIO_LOCAL));
            }
        }
        return null;
    }

    /**
     * Updates col_local in the download table for every row with this category and audio id,
     * whatever its link; the notification table is not changed.
     */
    public void updateDataTableDetails(String filePath, int catId, int audioId){
        String whereClause = Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT + "=" + catId + " AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_ID + "=" + audioId;
        ContentValues cv = new ContentValues();
        cv.put(Tables.TABLE_AUDIO.COLUMN_AUDIO_LOCAL, filePath);
        getWritableDatabase().update(Tables.TABLE_AUDIO.TABLE_NAME, cv, whereClause, null);
    }

    public boolean checkAudioExists(String audioLink, int catId, int audioId) {
        String whereClause = Tables.TABLE_AUDIO.COLUMN_AUDIO_URL + "=? AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_CAT + "=" + catId + " AND "
                + Tables.TABLE_AUDIO.COLUMN_AUDIO_ID + "=" + audioId;
        // Used both by addAudioInTable and, for each row, by the list adapter to decide which
        // control to show.
        try (Cursor cursor = getReadableDatabase().query(Tables.TABLE_AUDIO.TABLE_NAME, null, whereClause, new String[]{String.valueOf(audioLink)}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both statements use IF NOT EXISTS, so running them on a database that already has the
        // tables does nothing.
        sqLiteDatabase.execSQL(AUDIO_TABLE_QUERY);
        sqLiteDatabase.execSQL(DATA_AUDIO_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Re-running creation only adds missing tables, so existing tables keep their columns and
        // rows across a version change.
        onCreate(sqLiteDatabase);
    }
}
