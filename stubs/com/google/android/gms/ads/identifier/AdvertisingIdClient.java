/*
 * Stand-in for Google Play services' advertising-id client, for the tests only. The real client
 * asks the Play services app on the device, which no test device has. Only what PersonaSdk calls
 * by reflection is here; the id is made once per run.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * Ignores the context and never throws; the real client queries Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
