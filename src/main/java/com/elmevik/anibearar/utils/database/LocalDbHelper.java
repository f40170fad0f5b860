/*
 * Opens a fixed SQLite file at schema version 5 and creates the local post table on first open.
 * When an existing file is older than version 5, its table is dropped and recreated rather than
 * migrated, so the posts stored in it are lost.
 */
package com.elmevik.anibearar.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs the next time the
     * database is opened.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "valdavo.db";

    public LocalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_LOCAL_POST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from version 5 or later matches no branch here, so the existing table and its
        // rows are left as they are.
        if (oldVersion < 5)
            clearDb(db);

    }

    /**
     * Also called by LocalDbConnector.clearDb; IF EXISTS lets the drop succeed even when the table
     * is absent.
     */
    public void clearDb(SQLiteDatabase db) {
        db.execSQL(SQL_DROP_LOCAL_POST_TABLE);
        db.execSQL(SQL_CREATE_LOCAL_POST_TABLE);
    }

    private static final String LOG = "elmevik:LocalDbHelper";

    /**
     * Each type string starts with a space, so appending one to a column name yields, for example,
     * post_idx INTEGER.
     */
    private static final String INT_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so each new post gets a
     * higher id than any before it, which the connector's newest-first paging by _id relies on.
     * The column order here differs from the connector's SELECTs, which is harmless because those
     * name their columns explicitly.
     */
    private static final String SQL_CREATE_LOCAL_POST_TABLE = "CREATE TABLE "
            + LocalDbContract.LocalPostEntry.TABLE_NAME
            + " ("
            + LocalDbContract.LocalPostEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_POST_IDX + INT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_VIMEO_ID + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_DOC + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_PATH + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_METADATA_PATH + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_THUMBNAIL_PATH + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_SEQ_FILE_PATH + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_USED_CHARACTERS + TEXT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_PRIVACY + INT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_SEQ_PERMISSION + INT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_REEDIT_ID + INT_TYPE + COMMA_SEP
            + LocalDbContract.LocalPostEntry.COLUMN_REGISTERED_TIME + TEXT_TYPE
            + ")";

    private static final String SQL_DROP_LOCAL_POST_TABLE = "DROP TABLE IF EXISTS "
            + LocalDbContract.LocalPostEntry.TABLE_NAME;
}
