/*
 * Names the two tables and their columns used by DbHelper's create statements and queries.
 * Download columns use a col_ prefix and notification columns an nd_ prefix, so the two sets never
 * clash.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils;

import android.provider.BaseColumns;

public class Tables {

    /**
     * Each nested class declares its own _ID with the same value as BaseColumns._ID.
     */
    public static class TABLE_AUDIO implements BaseColumns{
        public static String TABLE_NAME = "audio";
        public static String _ID = "_id";
        public static String COLUMN_AUDIO_URL = "col_url";
        public static String COLUMN_AUDIO_LOCAL = "col_local";
        public static String COLUMN_AUDIO_CAT = "col_cat";
        public static String COLUMN_AUDIO_ID = "col_id";
    }

    public static class TABLE_DATA implements BaseColumns{
        public static String TABLE_NAME = "notification_data";
        public static String _ID = "_id";
        public static String COLUMN_AUDIO_URL = "nd_url";
        public static String COLUMN_AUDIO_LOCAL = "nd_local";
        public static String COLUMN_AUDIO_NAME = "nd_name";
        public static String COLUMN_AUDIO_CAT = "nd_cat";
        public static String COLUMN_AUDIO_ID = "nd_id";
        public static String COLUMN_IS_ACTIVE = "nd_active";

    }
}
