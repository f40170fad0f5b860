/*
 * Static helpers that store, read and remove locally saved posts in one SQLite table. Every public
 * method builds a new LocalDbHelper, opens the database, runs its query or write, and closes the
 * database before returning, so no connection is held between calls. Reads go through one shared
 * row parser whose column positions follow the two SELECT strings. The paged list read walks rows
 * newest first by row id and, on the same connection, deletes rows whose video or thumbnail file
 * is gone from disk. Insert writes the file paths plus the editable fields, while update rewrites
 * only the editable fields.
 */
package com.elmevik.anibearar.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmevik.anibearar.models.LocalPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDbConnector {
    /**
     * Read once while the class initializes, when it is baked into the LIMIT of
     * SQL_SELECT_LOCAL_POSTS below; changing it later does not change the page size.
     */
    public static int SELECT_MAX_COUNT = 20;

    //localDb 초기화
    public static void clearDb(Context context) {
        // Drops and recreates the table through the helper, so every stored post is lost.
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.clearDb(db);
        db.close();
    }

    //localDb 총 개수
    private static final String SQL_SELECT_LOCAL_POST_COUNT = "SELECT COUNT(*) FROM "
            + LocalDbContract.LocalPostEntry.TABLE_NAME;

    public static int getLocalPostCount(Context context) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(SQL_SELECT_LOCAL_POST_COUNT, null);
        // COUNT(*) always yields exactly one row, even on an empty table where the count is 0, so
        // reading column 0 after moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        cursor.close();
        db.close();

        return count;
    }

    //localDb 한개 가져오기
    private static final String SQL_SELECT_LOCAL_POST_SINGLE = "SELECT _id"
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_POST_IDX
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_DOC
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIMEO_ID
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_REGISTERED_TIME
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_METADATA_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_THUMBNAIL_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_PRIVACY
            + " FROM " + LocalDbContract.LocalPostEntry.TABLE_NAME
            + " WHERE " + LocalDbContract.LocalPostEntry._ID + " = ?";

    /**
     * Returns null when no row has this _id; _id is the primary key, so at most one row can match.
     */
    public static LocalPost getLocalPost(Context context, long rowId) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                SQL_SELECT_LOCAL_POST_SINGLE,
                new String[] {
                        String.valueOf(rowId)
                }
        );
        // On an empty result moveToFirst leaves no current row, which is why parsing is guarded by
        // the count check below.
        cursor.moveToFirst();

        LocalPost mData;
        if(cursor.getCount() == 1) {
            mData = parseCursorToLocalPost(context, cursor);
        } else
            mData = null;

        cursor.close();
        db.close();

        return mData;
    }

    //cursor -> LocalPost 반환
    private static LocalPost parseCursorToLocalPost(Context context, Cursor cursor){
        // Indexes 0 to 8 follow the column order of SQL_SELECT_LOCAL_POST_SINGLE and
        // SQL_SELECT_LOCAL_POSTS; reordering either SELECT without changing these reads puts
        // values into the wrong fields.
        long idx = cursor.getLong(0);
        String postIdx = cursor.getString(1);
        String content = cursor.getString(2);
        String videoId = cursor.getString(3);
        String registeredTime = cursor.getString(4);
        String videoPath = cursor.getString(5);
        String metadataPath = cursor.getString(6);
        String thumbnailPath = cursor.getString(7);
        // Only a stored 1 counts as true; setLocalPostValues writes isPostPublic into this column,
        // so the value round-trips as the post's public flag.
        boolean privacy = cursor.getInt(8) == 1;

        // The row id and the three file paths go through the constructor; the remaining fields are
        // applied by setters.
        LocalPost data = new LocalPost(context, idx, videoPath, metadataPath, thumbnailPath);
        data.setIdx(postIdx);
        data.setContent(content);
        data.setVideoId(videoId);
        data.setRegisteredTime(registeredTime);
        data.setPostPublic(privacy);

        return data;
    }

    //localDb 리스트 가져오기
    private static final String SQL_SELECT_LOCAL_POSTS = "SELECT _id"
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_POST_IDX
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_DOC
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIMEO_ID
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_REGISTERED_TIME
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_VIDEO_METADATA_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_THUMBNAIL_PATH
            + ", " + LocalDbContract.LocalPostEntry.COLUMN_PRIVACY
            + " FROM " + LocalDbContract.LocalPostEntry.TABLE_NAME
            + " WHERE " + LocalDbContract.LocalPostEntry._ID + " < ?"
            + " ORDER BY " + LocalDbContract.LocalPostEntry._ID + " DESC"
            + " LIMIT " + SELECT_MAX_COUNT;

    /**
     * lastIdx is an exclusive upper bound on _id, and 0 means start from the newest row. For
     * example, 0 becomes Long.MAX_VALUE and returns the 20 highest ids; passing 81 next returns up
     * to 20 rows with ids 80 and below. The list can hold fewer than 20 posts while older rows
     * remain, because rows with missing files are dropped from the page.
     */
    public static List<LocalPost> getLocalPosts(Context context, long lastIdx) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                SQL_SELECT_LOCAL_POSTS,
                new String[] {
                        String.valueOf(lastIdx == 0 ? Long.MAX_VALUE : lastIdx)
                }
        );
        cursor.moveToFirst();

        List<LocalPost> mDataset = new ArrayList<>();
        List<Long> invalidIdList = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            LocalPost data = parseCursorToLocalPost(context, cursor);

            // A row is kept only when both its video file and its thumbnail file exist; the
            // metadata file is not checked.
            File videoFile = new File(data.getVideoUrl());
            File thumbnailFile = new File(data.getThumbnailPath());
            if(!videoFile.exists() || !thumbnailFile.exists())
                invalidIdList.add(data.getRowIdx());
            else
                mDataset.add(data);

            cursor.moveToNext();
        }
        // The stale ids are deleted only after the cursor is closed, so the result set is not
        // changed while it is being read.
        cursor.close();

        // Deletions run on the writable connection opened above, which is why this read opens the
        // database for writing.
        for(long invalidId : invalidIdList) {
            String whereClause = LocalDbContract.LocalPostEntry._ID + "=?";
            String[] whereArgs = {
                    String.valueOf(invalidId)
            };
            db.delete(LocalDbContract.LocalPostEntry.TABLE_NAME, whereClause, whereArgs);
        }

        db.close();

        return mDataset;
    }

    //localDb 추가
    public static long insertLocalPost(Context context, LocalPost data) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(LocalDbContract.LocalPostEntry.COLUMN_VIDEO_PATH, data.getVideoUrl());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_VIDEO_METADATA_PATH, data.getVideoMetadataPath());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_THUMBNAIL_PATH, data.getThumbnailPath());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_REGISTERED_TIME, data.getRegisteredTimeAsIs());

        setLocalPostValues(data, values);

        long inserted = db.insert(LocalDbContract.LocalPostEntry.TABLE_NAME, null, values);

        db.close();

        return inserted;
    }

    //localDb 상세 업데이트
    private static void setLocalPostValues(LocalPost data, ContentValues values) {
        values.put(LocalDbContract.LocalPostEntry.COLUMN_POST_IDX, data.getIdx());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_VIMEO_ID, data.getVideoId());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_DOC, data.getContent());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_PRIVACY, data.isPostPublic());
        values.put(LocalDbContract.LocalPostEntry.COLUMN_REGISTERED_TIME, data.getRegisteredTimeAsIs());
    }

    //localDb 업데이트
    public static void updateLocalPost(Context context, LocalPost data) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        setLocalPostValues(data, values);

        String selection = LocalDbContract.LocalPostEntry._ID + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(data.getRowIdx())
        };

        db.update(
                LocalDbContract.LocalPostEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs
        );
        db.close();
    }

    //localDb 삭제
    public static void deletePost(Context context, String idx) {
        LocalDbHelper dbHelper = new LocalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = LocalDbContract.LocalPostEntry.COLUMN_POST_IDX + "=?";
        String[] selectionArgs = {
                idx
        };

        db.delete(LocalDbContract.LocalPostEntry.TABLE_NAME, selection, selectionArgs);
        db.close();

    }
}
