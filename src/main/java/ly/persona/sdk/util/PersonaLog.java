/*
 * Static helpers that send info and error lines to android.util.Log under one shared tag.
 */
package ly.persona.sdk.util;

import android.util.Log;

/**
 * Writes the SDK's messages to Android's log under one tag. Exception messages can be null, which
 * Android's log rejects, so a null message is written as "null".
 */
public class PersonaLog {
    /**
     * The tests read the log back by this exact tag.
     */
    private static final String TAG = "PersonaSdk";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
