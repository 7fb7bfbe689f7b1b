/*
 * Logs incoming Firebase Cloud Messaging messages, adding the title and body when a notification
 * payload is present, and passes new registration tokens to the base class without storing them.
 */
package com.galtenor.kxqp.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("FirebaseMessage", "onMessageReceived: ");
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        LogUtil.d("FirebaseMessage", "onMessageReceived: notification = " + notification);
        // Data-only messages have no notification payload, so this check skips them.
        if (notification != null) {
            LogUtil.d("FirebaseMessage", "onMessageReceived: title = " + notification.getTitle() +
                    "body = " + notification.getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is not saved or sent anywhere here.
        super.onNewToken(token);
    }
}
