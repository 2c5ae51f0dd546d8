/*
 * Starts OneSignal when the process launches, registers a high-importance notification channel on
 * Android 8.0 and later, then polls until OneSignal reports a push subscription id and stores it
 * in the static userId field. MainActivity reads that field to decide when to load its page and
 * what to add to login and register links.
 */
package com.ixlaza.fierbd;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class ApplicationClass extends Application {

    /**
     * Null until the first poll that finds an id; nothing in this class resets it afterwards.
     */
    public static String userId;
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID");
        OneSignal.getNotifications().requestPermission(true, Continue.none());

        // Polling starts last, after OneSignal has been initialized above.
        createHighPriorityNotificationChannel();
        waitForUserId();
    }

    private void createHighPriorityNotificationChannel() {
        // NotificationChannel exists only from API 26, so older releases register no channel here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must name this exact id to use the channel; creating a channel whose
            // id already exists does not raise its importance.
            String channelId = "7777";
            CharSequence name = "High Priority Notifications";
            String description = "Shows important notifications as popup with sound.";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // Polls every second until OneSignal has assigned a push subscription id.
    private void waitForUserId() {
        new Handler().postDelayed(() -> {
            // getUser() is checked before the id is read, and a null id schedules another
            // one-second wait, so polling has no limit.
            if(OneSignal.getUser() != null && OneSignal.getUser().getPushSubscription().getId()!=null) {
                userId = OneSignal.getUser().getPushSubscription().getId();
            } else {
                waitForUserId();
            }
        }, 1000);
    }

}
