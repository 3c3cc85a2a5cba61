package ly.persona.sdk.util;

import android.util.Log;

/**
 * Writes the SDK's messages to Android's log under one tag.
 */
public class PersonaLog {
    private static final String TAG = "PersonaSdk";

    public static void i(String message) {
        // Callers pass exception messages, which can be null; Android's log rejects a null message.
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
