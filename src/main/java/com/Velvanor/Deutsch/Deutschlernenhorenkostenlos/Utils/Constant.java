/*
 * Collects the string keys and ids other classes share: SharedPreferences keys, fragment tags,
 * intent action names and a notification id. Each key must stay the same everywhere it is used, so
 * it is kept in one place.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils;

public class Constant {

    /* SharedPreferences : Constant Values */
    public static final String PREF_CATEGORY_ID = "cate_id";
    public static final String PREF_AUDIO_ID = "audio_id";

    /**
     * These are fragment tags.
     */
    public static final String FRAG_CATEGORY = "frag_category";
    /**
     * Tags name fragments in the fragment manager; PrivicyFragment, for example, replaces itself
     * using FRAG_CATEGORY.
     */
    public static final String FRAG_AUDIO_LISTING = "frag_audio";
    public static final String FRAG_ABOUT = "frag_about";
    public static final String FRAG_POLICY = "frag_policy";

    public interface ACTION {
        /**
         * Action strings let callers name which command a component should carry out; each must be
         * unique.
         */
        public static String MAIN_ACTION = "com.org.dotinfiny.audioapp.action.main";
        public static String INIT_ACTION = "com.org.dotinfiny.audioapp.action.init";
        public static String PREV_ACTION = "com.org.dotinfiny.audioapp.action.prev";
        public static String PLAY_ACTION = "com.org.dotinfiny.audioapp.action.play";
        public static String NEXT_ACTION = "com.org.dotinfiny.audioapp.action.next";
        public static String STARTFOREGROUND_ACTION = "com.org.dotinfiny.audioapp.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.org.dotinfiny.audioapp.action.stopforeground";
    }


    public interface NOTIFICATION_ID {
        /**
         * Kept in one place so that every caller uses the same notification id.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

}
