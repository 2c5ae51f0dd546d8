// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal), whose backend can't be reached here.
// Only the members that ApplicationClass calls; initWithContext does the backend's part and gives the
// push subscription a new random id.
package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.debug.LogLevel;

import java.util.UUID;
import java.util.function.Consumer;

public final class OneSignal {

    private static final Debug debug = new Debug();
    private static final Notifications notifications = new Notifications();
    private static final User user = new User();
    private static Context context;

    private OneSignal() {}

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context;
        user.pushSubscription.id = UUID.randomUUID().toString();
    }

    public static Debug getDebug() {
        return debug;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static User getUser() {
        return user;
    }

    public static final class Debug {
        private LogLevel logLevel;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }

    public static final class Notifications {
        /**
         * The stub only reports whether POST_NOTIFICATIONS is already granted and never prompts,
         * unlike the OneSignal SDK, which asks the user when the permission is missing.
         */
        public void requestPermission(boolean fallbackToSettings, Consumer<Boolean> continuation) {
            continuation.accept(context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static final class User {
        private final PushSubscription pushSubscription = new PushSubscription();

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }
    }

    public static final class PushSubscription {
        private String id;

        public String getId() {
            return id;
        }
    }
}
