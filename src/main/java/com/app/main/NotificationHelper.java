/*
 * Builds the notification for a foreground service and never returns null. On Android 8 and above,
 * with a target of 8 or above, it creates a low-importance "Service" channel and builds a
 * notification with subtext, text and icon. Otherwise, from Jelly Bean up, it builds an icon-only
 * notification. A failure or an older API falls back to a bare Notification. Priority is then set
 * to minimum where the field exists.
 */
package com.app.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.app.res.AppResources;

/**
 * 创建前台通知，太高的target api level必须要处理8.0通知渠道问题
 */
public class NotificationHelper {
    /**
     * 创建前台通知
     *
     * @return 通知
     */
    public static Notification createServiceNotification(Context context) {
        Notification notification = null;
        try {
            // Both checks are needed: channel APIs exist only at runtime API 26 and up, and
            // channels are required only for a target of 26 and up. A target of 25 on a newer
            // device takes the else branch.
            if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //如果目标版本为8.0以上版本，必须创建通知渠道
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id must match the id passed to the builder below.
                NotificationChannel channel = new NotificationChannel("Service",
                                                                      context.getResources().getString(
                                                                              AppResources.StringIds.app_name),
                                                                      NotificationManager.IMPORTANCE_LOW);
                if(manager != null) {
                    manager.createNotificationChannel(channel);
                }
                // app_running is a format string; the app name fills its placeholder.
                notification = new Notification.Builder(context, "Service").setSubText(String.format(context.getString(AppResources.StringIds.app_running), context.getString(AppResources.StringIds.app_name)))
                        .setContentText(context.getString(AppResources.StringIds.note_background_running))
                        .setSmallIcon(AppResources.DrawableIds.default_notification_icon)
                        .build();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(context).setSmallIcon(AppResources.DrawableIds.default_notification_icon)
                            .build();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block covers both a thrown exception and a device below Jelly Bean,
            // where notification stays null.
            if(notification == null) {
                notification = new Notification();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification.priority = Notification.PRIORITY_MIN;
                }
            }
        }
        //进一步设置priority
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Priority matters below API 26; from API 26 the channel's low importance applies
                // instead.
                notification.priority = Notification.PRIORITY_MIN;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }
}
