/*
 * Names of the local post table and its columns, shared by the helper's CREATE statement and the
 * connector's queries so that both use the same schema.
 */
package com.elmevik.anibearar.utils.database;

import android.provider.BaseColumns;

/* 로컬 디비에 저장 되어있는 변수 */
public class LocalDbContract {
    /**
     * BaseColumns contributes _ID, which the helper declares as the autoincrement primary key and
     * the connector uses for lookups, paging and updates.
     */
    public static abstract class LocalPostEntry implements BaseColumns {
        public static final String TABLE_NAME = "local_post";
        public static final String COLUMN_POST_IDX = "post_idx";
        public static final String COLUMN_DOC = "doc";
        public static final String COLUMN_VIMEO_ID = "vimeo_id";
        public static final String COLUMN_REGISTERED_TIME = "registered_time";
        public static final String COLUMN_VIDEO_PATH = "video_path";
        public static final String COLUMN_VIDEO_METADATA_PATH = "video_metadata_path";
        public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";
        public static final String COLUMN_SEQ_FILE_PATH = "seq_file_path";
        public static final String COLUMN_USED_CHARACTERS = "used_characters";
        /**
         * Holds 1 when the post is public and 0 otherwise, as written from isPostPublic by the
         * connector.
         */
        public static final String COLUMN_PRIVACY = "privacy";
        public static final String COLUMN_SEQ_PERMISSION = "seq_permission";
        public static final String COLUMN_REEDIT_ID = "reedit_id";
    }
}
