/*
 * Tests the app's push client. A notification sent through the StubServer is shown only while
 * notifications are enabled, follows the sound setting, and opens the class given to startConnect
 * with the NOTIFICATION_* extras. The tests also check that setting opens NotificationSettingAct.
 * getMachineIMEI must give a substitute id that is kept while the device reports none or a zero
 * id, and the real id once there is one.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.activity.NotificationSettingAct;
import org.zalvador.satellite.activity.NotificationsDetailsAct;

/** The push connection as MainAct starts it, and the device id. */
public class ApnUtilsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedNotificationsAreShownAsSetAndOpenTheSavedDetailsClass() throws Exception {
        // Count of push connections before this test, so the wait below sees this service's own
        // connection.
        int connected = server.pushClients();
        ApnUtils.startConnect(app, NotificationsDetailsAct.class.getName());
        ServiceController<?> service = Robolectric.buildService(NotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await("the push connection", () -> server.pushClients() > connected);
        String device = ApnUtils.getMachineIMEI(app);

        // commit, not apply, so the setting is stored before the push arrives.
        app.getSharedPreferences("CLIENT_PREFERENCES", 0).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
        send(device, "关闭时", "");
        // A push that is not shown leaves nothing to wait for, so fifty 20 ms rounds give it about
        // a second to arrive and be handled.
        for (int i = 0; i < 50; i++) {
            idle(20);
        }
        app.getSharedPreferences("CLIENT_PREFERENCES", 0).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", true)
                .putBoolean("SETTINGS_SOUND_ENABLED", false).commit();
        send(device, "寒潮预警", "image&sst_image.xml&海表温度");
        await("the notification", () -> !notifications().isEmpty());

        // Exactly one notification, so the one sent while notifications were disabled was not
        // shown.
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("寒潮预警", shown.extras.getString(Notification.EXTRA_TITLE));
        // With sound turned off, only vibration is left in the defaults.
        assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);
        assertEquals(org.elderen.demoapp.R.drawable.notification, shown.getSmallIcon().getResId());
        // The intent saved in the content PendingIntent shows which screen a tap opens and with
        // which extras.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationsDetailsAct.class.getName(), opens.getComponent().getClassName());
        // The message is the title plus " message", as AppTest.send builds it.
        assertEquals("寒潮预警 message", opens.getStringExtra("NOTIFICATION_MESSAGE"));
        assertEquals("image&sst_image.xml&海表温度", opens.getStringExtra("NOTIFICATION_URI"));
        service.destroy();
    }

    @Test
    public void settingOpensTheNotificationSettings() {
        ApnUtils.setting(app);

        assertEquals(NotificationSettingAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aMissingOrZeroDeviceIdGetsOneKeptSubstituteAndARealOneIsUsed() {
        // When the telephony shadow gives no device id, the app makes one that starts with "EMU".
        String substitute = ApnUtils.getMachineIMEI(app);
        assertTrue(substitute.startsWith("EMU"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("000000000000000");
        // A zero id counts as missing, and the earlier substitute is kept rather than made again.
        assertEquals(substitute, ApnUtils.getMachineIMEI(app));

        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", ApnUtils.getMachineIMEI(app));
        // Once the device reports a real id, it replaces the substitute.
        assertNotEquals(substitute, ApnUtils.getMachineIMEI(app));
    }
}
