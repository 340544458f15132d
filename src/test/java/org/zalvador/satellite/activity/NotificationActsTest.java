/*
 * The tests seed notifications with send, whose JSON answer carries the new notification's id, and
 * check results in shared preferences, list adapters and the Intents started. The settings test
 * relies on the order of its clicks: sound is turned off while the master switch is on, and later
 * clicks are expected to have no effect once the master switch is off. Links in NOTIFICATION_URI
 * are split on & into a kind, an index, a name and, for animations, a duration, and the kind
 * chooses the screen to open.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;
import com.example.imagedemo.R;
import org.junit.Test;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.data.LData;

/** Notification settings, the message centre and the notification details. */
public class NotificationActsTest extends AppTest {

    @Test
    public void theMasterSwitchGatesSoundAndVibrateAndTintsThePanel() {
        NotificationSettingAct settings = open(NotificationSettingAct.class, new Intent()).get();
        // CLIENT_PREFERENCES is the store that NotificationService reads when it builds a
        // notification; 0 is the private mode.
        SharedPreferences prefs = settings.getSharedPreferences("CLIENT_PREFERENCES", 0);

        // Each read defaults to true, so only a stored false passes assertFalse.
        settings.findViewById(R.id.ibt_notifications_sound).performClick();
        assertFalse(prefs.getBoolean("SETTINGS_SOUND_ENABLED", true));
        // Turning the master switch off stores false, shows the plain ibt_common background and
        // tints the panel with color_notify_false.
        settings.findViewById(R.id.ibt_notifications_notifi).performClick();
        assertFalse(prefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
        assertEquals(R.drawable.ibt_common, backgroundOf(settings.findViewById(R.id.ibt_notifications_notifi)));
        assertEquals(settings.getResources().getColor(R.color.color_notify_false),
                ((ColorDrawable) settings.findViewById(R.id.ll_notifications_setting).getBackground()).getColor());

        // Both clicks are expected to be ignored while the master switch is off: sound, already
        // false, stays false, and vibrate still reads true and shows the checked drawable.
        settings.findViewById(R.id.ibt_notifications_sound).performClick();
        settings.findViewById(R.id.ibt_notifications_vibrate).performClick();
        assertFalse(prefs.getBoolean("SETTINGS_SOUND_ENABLED", true));
        assertTrue(prefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true));
        assertEquals(R.drawable.ibt_checked, backgroundOf(settings.findViewById(R.id.ibt_notifications_vibrate)));
    }

    @Test
    public void theMessageCentreListsThisDevicesNotificationsAndARowOpensItsDetails() throws Exception {
        // One notification for this device's IMEI and one for another id; the centre must list
        // only the first.
        send(LData.IMEI, "海冰通报", "image&sst_image.xml&海表温度");
        send("another-device", "别的设备", "");
        NotificationsListAct centre = open(NotificationsListAct.class, new Intent()).get();
        ListView list = (ListView) centre.findViewById(R.id.lv_notifications_list);
        await("the list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        // A click on row 0 starts the details screen with that notification's NOTIFICATION_*
        // extras; the expected message is the title followed by " message", and the time must
        // begin with 20.
        list.performItemClick(null, 0, 0);
        Intent details = nextStarted();
        assertEquals(NotificationsDetailsAct.class.getName(), details.getComponent().getClassName());
        assertEquals("海冰通报", details.getStringExtra("NOTIFICATION_TITLE"));
        assertEquals("海冰通报 message", details.getStringExtra("NOTIFICATION_MESSAGE"));
        assertEquals("image&sst_image.xml&海表温度", details.getStringExtra("NOTIFICATION_URI"));
        assertTrue(details.getStringExtra("NOTIFICATION_TIME").startsWith("20"));
    }

    @Test
    public void aListAnswerThatIsNoJsonShowsNoRows() throws Exception {
        // Here the list request gets an HTML page instead of JSON; the centre must still set an
        // adapter, with zero rows.
        behind("<html>登录</html>", () -> {
            ListView list = (ListView) open(NotificationsListAct.class, new Intent()).get().findViewById(R.id.lv_notifications_list);
            await("the list", () -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        });
    }

    @Test
    public void detailsShowTheExtrasConfirmTheNotificationAndMoreOpensTheLinkedImages() throws Exception {
        // The id is read from the JSON that send returns, so the details screen confirms the
        // notification just made.
        String id = com.alibaba.fastjson.JSON.parseObject(send(LData.IMEI, "云图更新", "")).getString("id");
        NotificationsDetailsAct details = open(NotificationsDetailsAct.class, extras("NOTIFICATION_ID", id,
                "NOTIFICATION_TITLE", "云图更新", "NOTIFICATION_TIME", "2026-12-17 08:00:00", "NOTIFICATION_MESSAGE", "新云图",
                "NOTIFICATION_URI", "anim&cloud_anim.xml&海洋云图&1000")).get();
        assertEquals("云图更新", ((TextView) details.findViewById(R.id.tv_notify_detail_title)).getText().toString());
        assertEquals("2026-12-17 08:00:00", ((TextView) details.findViewById(R.id.tv_notify_detail_time)).getText().toString());
        assertEquals("新云图", ((TextView) details.findViewById(R.id.tv_notify_detail_msg)).getText().toString());
        // Opening the details screen is expected to confirm the notification; once it has, the
        // resend query for this IMEI answers with an empty JSON array, so the test polls until it
        // does.
        await("the confirmation", () -> {
            try {
                return "[]".equals(post("http://push.example/notification.do?action=resend", java.util.Map.of("imei", LData.IMEI)));
            } catch (Exception e) {
                // Turns a failed post into an AssertionError, so the test fails instead of going
                // on.
                throw new AssertionError(e);
            }
        });

        // The link anim&cloud_anim.xml&海洋云图&1000 splits into kind anim, index, name and duration
        // 1000, which must arrive as the actionUrl, name and int duration extras of the animation
        // screen.
        details.findViewById(R.id.tv_notify_detail_more).performClick();
        Intent anim = nextStarted();
        assertEquals(NewImageAnimAct.class.getName(), anim.getComponent().getClassName());
        assertEquals("cloud_anim.xml", anim.getStringExtra("actionUrl"));
        assertEquals("海洋云图", anim.getStringExtra("name"));
        assertEquals(1000, anim.getIntExtra("duration", 0));

        // An image link opens the list screen with its index as actionUrl.
        details = open(NotificationsDetailsAct.class, extras("NOTIFICATION_URI", "image&sst_image.xml&海表温度")).get();
        details.findViewById(R.id.tv_notify_detail_more).performClick();
        Intent image = nextStarted();
        assertEquals(NewImageListAct.class.getName(), image.getComponent().getClassName());
        assertEquals("sst_image.xml", image.getStringExtra("actionUrl"));

        // A menu link starts nothing from this screen.
        details = open(NotificationsDetailsAct.class, extras("NOTIFICATION_URI", "menu&GetOceanMenu.aspx&海洋产品")).get();
        details.findViewById(R.id.tv_notify_detail_more).performClick();
        assertNull(nextStarted());
    }
}
