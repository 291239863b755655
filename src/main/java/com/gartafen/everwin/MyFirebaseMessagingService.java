package com.gartafen.everwin;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

//hands each push message's title on to the open screen's "myFunction" receiver (a data-only message has none)
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a notification part is dropped and no broadcast is sent.
        if (remoteMessage.getNotification() == null) return;
        Intent intent = new Intent("myFunction");
        // The title may be null, and it is passed on as is.
        intent.putExtra("value1", remoteMessage.getNotification().getTitle());
        // Only receivers registered with LocalBroadcastManager in this process for "myFunction"
        // get this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
