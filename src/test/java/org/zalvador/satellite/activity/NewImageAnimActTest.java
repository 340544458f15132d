/*
 * Drives the animation screen under Robolectric, opening it each time with the cloud_anim.xml
 * index, a title and a 500 ms frame duration, and reading the time label to tell which frame is
 * showing. The tests expect three frames, FIRST to THIRD, that play in a loop. The play button
 * switches between playing and paused, and the last and next buttons step one frame, wrapping at
 * both ends. The controller and the activity are kept in fields, so each test can click views,
 * wait on the label and move the screen through its lifecycle.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.bean.ImageInfo;

public class NewImageAnimActTest extends AppTest {

    /**
     * The three times the label is expected to show, in playing order; after THIRD the loop goes
     * back to FIRST.
     */
    static final String FIRST = "2026-12-17 00:00:00", SECOND = "2026-12-17 01:00:00", THIRD = "2026-12-17 02:00:00";
    /**
     * Common start of the frame image addresses; the refresh test appends a frame number and
     * extension to name the load it lets through.
     */
    static final String CLOUD = "http://satellite-data.example/mas2-img/fileProduct900/FY2/HYQX/img/cloud_0";

    /**
     * Set by openAnim and used by the leaving test for its pause, stop, restart, start and resume
     * calls.
     */
    private ActivityController<NewImageAnimAct> controller;
    private NewImageAnimAct anim;

    private void openAnim() {
        // The duration goes in as an int extra, chained onto the Intent that extras builds.
        controller = open(NewImageAnimAct.class, extras("actionUrl", "cloud_anim.xml", "name", "海洋云图动画").putExtra("duration", 500));
        anim = controller.get();
    }

    private String shownTime() {
        // The time label is the only sign here of which frame is shown, so every frame check reads
        // it.
        return ((TextView) anim.findViewById(R.id.tv_new_image_anim_time)).getText().toString();
    }

    private void awaitShown(String time) {
        // Waits on a condition instead of a fixed idle, so a frame that arrives late still passes;
        // the description names the awaited frame.
        await("frame " + time, () -> time.equals(shownTime()));
    }

    private void click(int id) {
        anim.findViewById(id).performClick();
    }

    @Test
    public void playsFramesInTurnAndWhilePausedStepsWrapBothWays() {
        // Five waits in a row prove the loop: after THIRD the label comes back to FIRST and goes
        // on to SECOND.
        openAnim();
        awaitShown(FIRST);
        awaitShown(SECOND);
        awaitShown(THIRD);
        awaitShown(FIRST);
        awaitShown(SECOND);

        // While playing, a click pauses, and the button then shows the play drawable.
        click(R.id.bt_new_image_anim_play);
        assertEquals(R.drawable.btn_play, backgroundOf(anim.findViewById(R.id.bt_new_image_anim_play)));
        // Two seconds is four 500 ms frame periods, so an unchanged SECOND shows that no timer is
        // still advancing frames.
        idle(2000);
        assertEquals(SECOND, shownTime());
        // While paused, last from SECOND gives FIRST, and last again wraps to THIRD; next from
        // THIRD wraps to FIRST.
        click(R.id.bt_new_image_anim_last);
        awaitShown(FIRST);
        click(R.id.bt_new_image_anim_last);
        awaitShown(THIRD);
        click(R.id.bt_new_image_anim_next);
        awaitShown(FIRST);

        // Playing again shows the pause drawable and starts from the frame that was stepped to, so
        // the first change is FIRST to SECOND.
        click(R.id.bt_new_image_anim_play);
        assertEquals(R.drawable.btn_pause, backgroundOf(anim.findViewById(R.id.bt_new_image_anim_play)));
        await("the next frame", () -> !FIRST.equals(shownTime()));
        assertEquals(SECOND, shownTime());
    }

    @Test
    public void shareIsRefusedWhilePlayingAndHandsTheFrameOnWhilePaused() {
        openAnim();
        awaitShown(FIRST);
        // Sharing during play is refused with a toast and starts no activity.
        click(R.id.bt_right2_titlebar);
        assertEquals("请在暂停时进行分享图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        // Once paused, share starts the system chooser; its wrapped send Intent carries the title,
        // a newline and the frame's address.
        click(R.id.bt_new_image_anim_play);
        click(R.id.bt_right2_titlebar);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("海洋云图动画\nhttp://satellite-data.example/"));
    }

    @Test
    public void aTapTogglesTheInfoPanelAndRefreshStartsAgainFromTheFirstFrame() {
        openAnim();
        // Waiting for SECOND makes sure frames are already advancing before the taps.
        awaitShown(SECOND);
        View panel = anim.findViewById(R.id.ll_new_image_anim_desc);
        assertEquals(View.GONE, panel.getVisibility());
        // Each tap on the image flips the info panel between gone and visible.
        click(R.id.photoView_new_image_anim);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.photoView_new_image_anim);
        assertEquals(View.GONE, panel.getVisibility());
        click(R.id.photoView_new_image_anim);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Even with playing paused, refresh goes back to FIRST, and next then steps to SECOND.
        click(R.id.bt_new_image_anim_play);
        click(R.id.bt_right_titlebar);
        awaitShown(FIRST);
        click(R.id.bt_new_image_anim_next);
        awaitShown(SECOND);
    }

    @Test
    public void aRefreshWhileAFrameLoadsLeavesOneChainPlaying() throws Exception {
        openAnim();
        awaitShown(FIRST);
        // Pausing the image loader holds back image loads, so the refresh arrives while a frame is
        // still loading.
        ImageLoader.getInstance().pause();
        // Lets one 500 ms frame period pass while loads are held.
        idle(500);
        // Kept by reference: the reloaded index is told apart by the list object changing, not by
        // its contents.
        List<ImageInfo> before = anim.imageList;
        click(R.id.bt_right_titlebar);
        await("the reloaded index", () -> anim.imageList != before);
        resumeLoadsUntil(CLOUD + "100.png");
        // Exactly one queued ImageHandler message means only one frame chain is left after the
        // refresh, not the old and the new together.
        assertEquals(1, queuedFrames(NewImageAnimAct.ImageHandler.class));
    }

    @Test
    public void leavingPausesAndComingBackShowsTheSameFrameWithoutPlaying() {
        openAnim();
        awaitShown(SECOND);
        // Pausing and stopping the screen must pause playback: the play drawable shows, and four
        // frame periods later the label still reads SECOND.
        controller.pause().stop();
        assertEquals(R.drawable.btn_play, backgroundOf(anim.findViewById(R.id.bt_new_image_anim_play)));
        idle(2000);
        assertEquals(SECOND, shownTime());

        // Coming back does not start playing again; SECOND stays until next is pressed.
        controller.restart().start().resume();
        idle(2000);
        assertEquals(SECOND, shownTime());
        click(R.id.bt_new_image_anim_next);
        awaitShown(THIRD);

        // A full leave-and-return cycle keeps THIRD; play then wraps to FIRST on the next change.
        controller.pause().stop().restart().start().resume();
        idle(2000);
        assertEquals(THIRD, shownTime());
        click(R.id.bt_new_image_anim_play);
        await("the next frame", () -> !THIRD.equals(shownTime()));
        assertEquals(FIRST, shownTime());
    }

    @Test
    public void aCacheUnderOneKilobyteIsEmptiedOnOpening() throws Exception {
        // A 100-byte file leaves the image cache directory under one kilobyte, and opening the
        // screen is expected to remove it.
        File stale = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "stale");
        Files.write(stale.toPath(), new byte[100]);

        openAnim();

        assertFalse(stale.exists());
    }
}
