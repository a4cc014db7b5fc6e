/*
 * Holds the fixed API key, session id and token used to join an OpenTok session, with a validity
 * check and a readable dump of all three values.
 */
package com.pelvolia.xdate.OpenTok;

import android.text.TextUtils;

/**
 * A set of constants used to connect to an OpenTok session.
 */

public class OpenTokConfig {

    public static final String API_KEY = "YOUR_OPENTOK_API_KEY";
    public static final String SESSION_ID = "";
    public static final String TOKEN = "";

    /**
     * True only when all three values are non-empty; callers can check this before connecting.
     */
    public static boolean isValid() {
        return !TextUtils.isEmpty(API_KEY) && !TextUtils.isEmpty(SESSION_ID)
                && !TextUtils.isEmpty(TOKEN);
    }
    public static String getDescription() {
        StringBuilder builder = new StringBuilder();
        builder.append("OpenTokConfig:\n")
                .append("API_KEY: ").append(API_KEY).append("\n")
                .append("SESSION_ID: ").append(SESSION_ID).append("\n")
                .append("TOKEN: ").append(TOKEN).append("\n");
        return builder.toString();
    }

}
