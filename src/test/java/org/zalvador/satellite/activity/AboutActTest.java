/*
 * Drives AboutAct and AboutUsAct under Robolectric by clicking rows by view id, then reading the
 * next started activity, the latest dialog and the latest toast. The tests cover the news marker,
 * cache clearing with its three-day age cut, the exit confirmation, and the update check that
 * compares LData.verCode with LData.new_version. Dialog buttons are pressed through confirm, which
 * runs idle(0) after the click so the button's work is done before any assertion.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.data.LData;

public class AboutActTest extends AppTest {

    /**
     * Set by each test before the helpers run; tap reads its views.
     */
    private AboutAct about;

    private void tap(int row) {
        about.findViewById(row).performClick();
    }

    private String opened() {
        // Class name of the activity the last click started, as recorded by nextStarted.
        return nextStarted().getComponent().getClassName();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void showsTheVersionAndTheNewsMarkerAndItsRowsOpenTheirScreens() throws Exception {
        // A notification for this device is sent before the screen opens, so the news marker has
        // something to show.
        send(LData.IMEI, "海浪预报", "");
        about = open(AboutAct.class, new Intent()).get();
        View marker = about.findViewById(R.id.im_about_news);
        assertEquals("v 1.1", ((TextView) about.findViewById(R.id.tv_about_vesion)).getText().toString());
        await("the news marker", () -> marker.getVisibility() == View.VISIBLE);

        // Tapping help both hides the marker and opens the notification list.
        tap(R.id.ll_about_help);
        assertEquals(View.GONE, marker.getVisibility());
        assertEquals(NotificationsListAct.class.getName(), opened());
        tap(R.id.ll_about_notify);
        assertEquals(NotificationSettingAct.class.getName(), opened());
        tap(R.id.ll_about_us);
        assertEquals(AboutUsAct.class.getName(), opened());

        AboutUsAct us = open(AboutUsAct.class, new Intent()).get();
        // AboutUsAct writes the version without the space AboutAct uses.
        assertEquals("v1.1", ((TextView) us.findViewById(R.id.tv_about_us_vesion)).getText().toString());
    }

    @Test
    public void clearCachePrunesFilesOverThreeDaysThenConfirmEmptiesTheCache() throws Exception {
        about = open(AboutAct.class, new Intent()).get();
        File cache = StorageUtils.getCacheDirectory(about.getApplicationContext());
        File old = new File(cache, "old"), recent = new File(cache, "recent");
        Files.write(old.toPath(), new byte[10]);
        Files.write(recent.toPath(), new byte[2048]);
        // Backdated 73 hours, one hour past three days, so the prune on tap removes it while the
        // recent 2048-byte file stays.
        old.setLastModified(System.currentTimeMillis() - 73L * 3600 * 1000);

        tap(R.id.ll_about_clean);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // 2048 bytes reads as 2KB; the 10-byte old file is already gone when the size is measured.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("当前缓存大小:2KB"));
        confirm();

        assertFalse(recent.exists());
        assertEquals("已经清除所有缓存", ShadowToast.getTextOfLatestToast());

        // A paused animation leaves its index and its frame in the cache; 确认 removes them too.
        NewImageAnimAct anim = open(NewImageAnimAct.class, extras("actionUrl", "cloud_anim.xml", "name", "云图")).get();
        // Waiting for a shown frame means the animation has put its index and a frame into the
        // cache before play is pressed.
        await("a frame", () -> ((TextView) anim.findViewById(R.id.tv_new_image_anim_time)).length() > 0);
        anim.findViewById(R.id.bt_new_image_anim_play).performClick();
        tap(R.id.ll_about_clean);
        confirm();
        tap(R.id.ll_about_clean);
        // After the second confirm nothing is left, so the size reads 0B.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("当前缓存大小:0B"));
    }

    @Test
    public void exitAsksThenLogsTheExitAndEndsTheApp() {
        about = open(AboutAct.class, new Intent()).get();
        tap(R.id.ll_about_exit);
        assertEquals("您确定要退出应用吗?", shadowOf(dialog()).getMessage().toString());
        // Confirming finishes the screen, kills the process and logs exitSystem.
        confirm();

        assertTrue(about.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        awaitLog("exitSystem");
    }

    @Test
    public void checkUpdateOffersANewerVersionOrSaysItIsTheNewest() {
        // A verCode of 2 above the installed 1 makes the update tap show the offer dialog with its
        // tip_content view.
        LData.new_version = JSON.parseObject("{\"verCode\":2,\"verName\":\"1.2\",\"verDesc\":\"新\",\"url\":\"http://x/a.apk\"}", VersionInfo.class);
        LData.verCode = 1;
        about = open(AboutAct.class, new Intent()).get();
        tap(R.id.ll_about_update);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tip_content));

        // Equal codes count as up to date and give a toast instead of the offer.
        LData.verCode = 2;
        tap(R.id.ll_about_update);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
