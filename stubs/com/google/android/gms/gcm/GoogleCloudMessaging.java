/*
 * Stand-in for Google Cloud Messaging (no registry serves play-services-gcm): there is no push
 * service here, so register makes the token from the sender id and the app's package.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns at once and never throws, unlike GCM, whose register asks its servers for a
     * registration id and throws IOException when that fails.
     */
    public String register(String senderId) throws IOException {
        return senderId + ":" + context.getPackageName();
    }

    /** The type that the push message carries in its message_type extra, "gcm" when absent. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
