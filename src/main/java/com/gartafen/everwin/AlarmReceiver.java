/*
 * Builds and posts a notification when this receiver gets a broadcast. The title, text and numeric
 * id come from the intent's "topic", "msg" and "id" string extras. Tapping the notification opens
 * MainActivity and dismisses the notification.
 */
package com.gartafen.everwin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String topic=intent.getStringExtra("topic");
        String msg=intent.getStringExtra("msg");
        String id=intent.getStringExtra("id");
        int notificationId = 0;
        // A missing or non-numeric id falls back to 0, because parseInt throws
        // NumberFormatException for both null and text such as "abc"; "7" gives 7.
        try {  notificationId = Integer.parseInt(id); }
        catch(NumberFormatException nfe) {}

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n;

        Intent intent2 = new Intent(context, MainActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same number is the request code here and the notification id below, so two
        // broadcasts with id "7" replace one notification instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        n  = builder.setSmallIcon(R.drawable.appicon_and)
                .setContentIntent(pendingIntent)
                .setContentText(msg)
                .setContentTitle(topic)
                .setAutoCancel(true).build();


        mNotificationManager.notify(notificationId, n);
    }
}
