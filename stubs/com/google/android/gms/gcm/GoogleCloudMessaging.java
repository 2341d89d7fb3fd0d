// Stand-in for Google Cloud Messaging: there is no push service here, so register hands back an id made on this device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String senderId) throws IOException {
        return UUID.randomUUID().toString();
    }
}
