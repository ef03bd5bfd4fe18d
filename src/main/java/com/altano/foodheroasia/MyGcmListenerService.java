/*
 * Turns each incoming GCM message into a status-bar notification that opens MainActivity.
 * onMessageReceived first builds a PushNotification from the message bundle, then wraps it in a
 * PendingIntent for MainActivity. It then posts a high-priority, auto-cancelling notification with
 * the default notification sound. The message text shows in the collapsed view and in full in the
 * expanded big-text view.
 */
package com.altano.foodheroasia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.altano.foodheroasia.activities.MainActivity;
import com.altano.foodheroasia.models.PushNotification;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PushNotification pushNotification = makePushNotification(data);
        PendingIntent pendingIntent = makePendingIntent(pushNotification);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Food Hero")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage()))
                        .setContentText(pushNotification.getMessage());

        mBuilder.setContentIntent(pendingIntent);

        // The fixed id 1 makes a newer push replace any notification from this service that is
        // still showing, rather than stacking beside it.
        mNotificationManager.notify(1, mBuilder.build());
    }

    public PendingIntent makePendingIntent(PushNotification pushNotification) {
        // MainActivity.newIntent carries the push data, and NEW_TASK is needed because the
        // activity is started from a service context rather than from an activity.
        Intent mainActivityIntent = MainActivity.newIntent(this, pushNotification);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, mainActivityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The text comes from the bundle's "message" key. The optional "custom" entry is parsed as
     * JSON and only its action_url is copied; without it the action URL stays unset. For example,
     * custom set to {'action_url':'x'} gives action URL x.
     */
    public PushNotification makePushNotification(Bundle data) {
        PushNotification pushNotification = new PushNotification();
        pushNotification.setMessage(data.getString("message"));

        if (data.getString("custom") != null) {
            CustomData customData = new Gson().fromJson(data.getString("custom"), CustomData.class);
            pushNotification.setActionUrl(customData.getActionUrl());
        }

        return pushNotification;
    }

    /**
     * Gson target for the custom payload; the SerializedName annotation maps the JSON key
     * action_url onto mActionUrl.
     */
    class CustomData {
        @SerializedName("action_url") String mActionUrl;

        public String getActionUrl() {
            return mActionUrl;
        }

        public void setActionUrl(String actionUrl) {
            mActionUrl = actionUrl;
        }
    }
}
