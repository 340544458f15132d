/*
 * Stand-in for the push client library's entry point: keeps the notification icon in
 * CLIENT_PREFERENCES, starts NotificationService, and opens the app's notification settings.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

public class ServiceManager {

    private final Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    public void setNotificationIcon(int iconId) {
        context.getSharedPreferences(NotificationService.PREFERENCES, Context.MODE_MULTI_PROCESS)
                .edit().putInt(NotificationService.NOTIFICATION_ICON, iconId).commit();
    }

    public void startService() {
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void viewNotificationSettings(Context context) {
        Intent intent = new Intent().setClassName(context,
                "org.zalvador.satellite.activity.NotificationSettingAct");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
