// Stand-in for Google Play Services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which no
// registry here serves. register() hands out a registration id made from the sender id and a
// random UUID; the id is kept per instance, so repeated calls return the same one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Makes no network call; the real register blocks on the network and may throw IOException.
     */
    public synchronized String register(String senderId) throws IOException {
        if (registrationId == null) {
            registrationId = senderId + ":" + UUID.randomUUID();
        }
        return registrationId;
    }
}
