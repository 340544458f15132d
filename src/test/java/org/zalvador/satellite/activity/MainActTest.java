/*
 * Tests MainAct, which draws rows from a JSON menu fetched from the server or read from the
 * app_info preferences, and opens sub-menus and image screens from those rows. The act extra picks
 * the root menu (201) or a sub-menu (202) fetched from actionUrl and cached under tag. Helpers
 * read the drawn row texts, preload the cached menu and set the network type. loaded waits for the
 * progress dialog of the menu request to close. Further tests cover the mobile-data prompt, the
 * settings news icon, the update offer on resume, exit by double back and the location fallback.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.example.imagedemo.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.common.ApplicationContext;
import org.zalvador.satellite.data.LData;

public class MainActTest extends AppTest {

    private static Intent root() {
        // 201 opens the root menu.
        return new Intent().putExtra("act", 201);
    }

    private static Intent subMenu(String actionUrl) {
        // tag equals actionUrl, so the sub-menu is cached under its URL.
        return extras("actionUrl", actionUrl, "tag", actionUrl).putExtra("act", 202);
    }

    private static List<String> rows(MainAct main) {
        List<String> texts = new ArrayList<>();
        collect(main.findViewById(R.id.main_ll), texts);
        return texts;
    }

    /**
     * Collects non-empty texts depth first, in layout order; a TextView with no text is skipped,
     * having no children.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static MainAct loaded(Intent intent) {
        MainAct main = open(MainAct.class, intent).get();
        // The latest dialog right after opening is the menu request's progress dialog; once it
        // closes, the answer has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        await("the menu request", () -> !progress.isShowing());
        return main;
    }

    private static void cache(String menu) {
        // commit writes synchronously, so the menu is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE)
                .edit().putString("app_info_menu", menu).commit();
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type differs, Wi-Fi when on and mobile otherwise; both are connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void drawsTheServerMenuCachesItAndStartsThePushConnection() {
        MainAct main = loaded(root());

        // Five rows drawn from the server menu, in server order.
        assertEquals(List.of("卫星云图", "海洋云图动画", "海表温度", "海洋产品", "更多海洋产品"), rows(main));
        String cached = main.getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("app_info_menu", "");
        assertTrue(cached.contains("GetOceanMenu.aspx"));
        // Drawing the menu also starts the notification service and stores NotificationsDetailsAct
        // as the detail class to open.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("org.elderen.client.NotificationService", service.getComponent().getClassName());
        assertEquals(NotificationsDetailsAct.class.getName(), main.getSharedPreferences("CLIENT_PREFERENCES", 0)
                .getString("CALLBACK_NOTIFICATION_DETIAL_CLASS_NAME", null));
    }

    @Test
    public void theCachedMenuIsDrawnAtOnceAndStaysWhileTheServerVersionIsTheSame() {
        String menu = "{\"version\":\"%s\",\"menuList\":[{\"menuName\":\"缓存菜单\",\"menuType\":\"menu\",\"actionType\":\"image\",\"actionUrl\":\"a.xml\",\"tag\":\"a\"}]}";
        // The cached menu is drawn before the request ends; with cached version 1 it still stands
        // after the answer.
        cache(String.format(menu, "1"));
        MainAct main = open(MainAct.class, root()).get();
        assertEquals(List.of("缓存菜单"), rows(main));
        Dialog progress = ShadowDialog.getLatestDialog();
        await("the menu request", () -> !progress.isShowing());
        assertEquals(List.of("缓存菜单"), rows(main));

        // With cached version 0 the server menu replaces it: five rows, and the cache now holds
        // the server menu.
        cache(String.format(menu, "0"));
        main = loaded(root());
        assertEquals(5, rows(main).size());
        assertTrue(main.getSharedPreferences("app_info", 0).getString("app_info_menu", "").contains("更多海洋产品"));
    }

    @Test
    public void aSubMenuIsFetchedFromItsActionUrlAndCachedUnderItsTag() {
        MainAct main = loaded(subMenu("GetOceanMenu.aspx"));

        assertEquals(List.of("海洋产品", "海面风场动画", "海表温度图"), rows(main));
        // The sub-menu is cached under its URL and holds the wind animation entry.
        assertTrue(main.getSharedPreferences("app_info", 0).getString("GetOceanMenu.aspx", "").contains("wind_anim"));
    }

    @Test
    public void aFailedMenuRequestSaysSo() {
        // An unknown action URL makes the request fail, which shows the network-failure toast.
        loaded(subMenu("missing.aspx"));

        assertEquals("网络访问失败请检查网络情况", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMenuAnswerThatIsNoJsonLeavesTheCachedMenu() throws Exception {
        cache("{\"version\":\"1\",\"menuList\":[{\"menuName\":\"缓存菜单\",\"menuType\":\"menu\",\"actionType\":\"image\",\"actionUrl\":\"a.xml\",\"tag\":\"a\"}]}");
        // After a non-JSON answer the cached row is still the only one.
        behind("<html>登录</html>", () -> assertEquals(List.of("缓存菜单"), rows(loaded(root()))));
    }

    @Test
    public void offWifiTheFirstTapAsksAboutDataThenContinueLetsTheRowOpen() throws Exception {
        wifi(false);
        MainAct main = loaded(root());
        // Rows carry their tag, so the test finds them with findViewWithTag.
        View row = main.findViewById(R.id.main_ll).findViewWithTag("cloud_anim");

        row.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Off Wi-Fi the first tap only asks; nothing has been started.
        assertNull(nextStarted());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // After the positive button, a second tap opens the animation with its URL and a duration
        // of 500, and logs an entry for this product.
        row.performClick();

        Intent anim = nextStarted();
        assertEquals(NewImageAnimAct.class.getName(), anim.getComponent().getClassName());
        assertEquals("cloud_anim.xml", anim.getStringExtra("actionUrl"));
        assertEquals(500, anim.getIntExtra("duration", 0));
        await("the entry log", () -> server.userLogs().stream().anyMatch(log -> "entry".equals(log.get("action"))
                && "cloud_anim".equals(log.get("product")) && LData.IMEI.equals(log.get("imei"))));
    }

    @Test
    public void onWifiRowsOpenTheSubMenuAndTheImageListAtOnce() {
        wifi(true);
        MainAct main = loaded(root());

        // On Wi-Fi the row opens at once: a new MainAct in sub-menu mode with the row's action
        // URL.
        main.findViewById(R.id.main_ll).findViewWithTag("ocean_menu").performClick();
        Intent sub = nextStarted();
        assertEquals(MainAct.class.getName(), sub.getComponent().getClassName());
        assertEquals(202, sub.getIntExtra("act", 0));
        assertEquals("GetOceanMenu.aspx", sub.getStringExtra("actionUrl"));
        main.findViewById(R.id.main_ll).findViewWithTag("sst_image").performClick();
        assertEquals(NewImageListAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSettingsButtonShowsNewsWhileNotificationsWaitAndOpensAbout() throws Exception {
        send(LData.IMEI, "台风预警", "");
        MainAct main = loaded(root());
        View settings = main.findViewById(R.id.bt_right_titlebar);
        // A waiting notification turns the settings button to its news drawable; the click
        // restores the plain one and opens AboutAct.
        await("the news icon", () -> backgroundOf(settings) == R.drawable.bt_setting_news);

        settings.performClick();
        assertEquals(R.drawable.bt_setting, backgroundOf(settings));
        assertEquals(AboutAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theUpdateIsOfferedOnResumeOnlyForAHigherVersionAndUntilCancelled() {
        LData.new_version = JSON.parseObject("{\"verCode\":2,\"verName\":\"1.2\",\"verDesc\":\"a;b\",\"url\":\"http://satellite.example/app.apk\"}", VersionInfo.class);
        LData.verCode = 2;
        ActivityController<MainAct> controller = open(MainAct.class, root());
        // Equal version codes give no offer: either there is no dialog or it lacks tip_content.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tip_content) != null);

        LData.verCode = 1;
        // The offer appears on resume once the installed code is lower.
        controller.pause().resume();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Each ";" in verDesc becomes a line break, and the version line is appended.
        assertEquals("a\nb\n版本号：1.2", ((TextView) offer.findViewById(R.id.tip_content)).getText().toString());
        offer.findViewById(R.id.tip_bottom_cancel).performClick();
        // Cancel sets ver_update_tip_flag to 1, and the next resume shows no offer.
        assertEquals(1, LData.ver_update_tip_flag);
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reset so the next resume offers again; Update then queues one download request.
        LData.ver_update_tip_flag = 0;
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_bottom_update).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsLogsTheExitAndEndsTheApp() {
        MainAct main = loaded(root());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back returns true and only shows the hint; a second one right after ends the
        // app.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        awaitLog("exitSystem");
    }

    @Test
    public void anAmapErrorFallsBackToAndroidLocationAndTheFirstFixIsGeocoded() {
        MainAct main = loaded(root());
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The test waits until an Android location listener is registered, the fallback path.
        await("the fallback", () -> !shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());

        Location qingdao = new Location(LocationManager.GPS_PROVIDER);
        qingdao.setLatitude(36.07);
        qingdao.setLongitude(120.38);
        // After idle(0) the fix is stored in ApplicationContext and the listener is removed, so
        // only the first fix counts.
        shadowOf(manager).simulateLocation(qingdao);
        idle(0);

        assertEquals(36.07, ApplicationContext.latitude, 1e-9);
        assertEquals(120.38, ApplicationContext.longitude, 1e-9);
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        // The geocoded address arrives later, as province, city, district and street joined by
        // dots.
        await("the address", () -> "山东省.青岛市.市南区.香港中路".equals(ApplicationContext.address));
    }

    @Test
    public void withLocationOffTheFallbackStillListensUntilTheMenuCloses() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location disabled the listener is still registered; only destroying the menu
        // removes it.
        shadowOf(manager).setLocationEnabled(false);
        ActivityController<MainAct> controller = open(MainAct.class, root());
        await("the fallback", () -> !shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());

        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
    }
}
