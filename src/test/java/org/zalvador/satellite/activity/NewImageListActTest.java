/*
 * Opens the image list screen under Robolectric with the sst_image.xml index and checks its pager
 * of images. The expected index holds three images, with item 0 the newest and its time on the
 * label. The last and next buttons move the pager and switch between enabled and disabled
 * drawables at the ends, with a toast when a move is refused. Other tests cover the description
 * toggle, refresh, share, an index that fails to load and a cache that is kept.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvador.satellite.AppTest;

public class NewImageListActTest extends AppTest {

    private NewImageListAct list;
    private ViewPager pager;

    private void openList() {
        // Every test starts here except the failed-index one, which opens the screen itself.
        list = open(NewImageListAct.class, extras("actionUrl", "sst_image.xml", "name", "海表温度")).get();
        pager = (ViewPager) list.findViewById(R.id.vp_new_image_list_pager);
        // No test touches the pages before the pager has an adapter.
        await("the pages", () -> pager.getAdapter() != null);
    }

    /**
     * Compares the background drawable ids of both arrow buttons, enabled or disabled.
     */
    private void assertButtons(int last, int next) {
        assertEquals(last, backgroundOf(list.findViewById(R.id.bt_new_image_anim_last)));
        assertEquals(next, backgroundOf(list.findViewById(R.id.bt_new_image_anim_next)));
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        // Runs pending work with no time added, so toasts and button states are in place for the
        // next check.
        idle(0);
    }

    @Test
    public void prevAndNextStopAtBothEndsWithAToastAndButtonStates() {
        openList();
        // Three pages, with item 0 the newest, whose time the label shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2026-12-15 08:00:00", ((TextView) list.findViewById(R.id.tv_new_image_list_time)).getText().toString());

        // At item 0, last is refused with the newest-data toast, the pager does not move and last
        // stays disabled.
        click(R.id.bt_new_image_anim_last);
        assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        assertButtons(R.drawable.btn_last_disable, R.drawable.btn_next);

        // At item 1 both buttons are enabled; reaching item 2 disables next, and a further next is
        // refused with the last-item toast while the pager stays at 2.
        click(R.id.bt_new_image_anim_next);
        assertEquals(1, pager.getCurrentItem());
        assertButtons(R.drawable.btn_last, R.drawable.btn_next);
        click(R.id.bt_new_image_anim_next);
        assertButtons(R.drawable.btn_last, R.drawable.btn_next_disable);
        click(R.id.bt_new_image_anim_next);
        assertEquals("已是最后一条数据", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager.getCurrentItem());
        assertButtons(R.drawable.btn_last, R.drawable.btn_next_disable);
    }

    @Test
    public void aTapTogglesTheDescriptionRefreshReloadsAndShareHandsOnTheImage() {
        openList();
        View description = list.findViewById(R.id.ll_new_image_list_desc);
        // The pager's first child page takes the taps, and each tap flips the description panel.
        View page = pager.getChildAt(0);
        assertEquals(View.GONE, description.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        page.performClick();
        assertEquals(View.GONE, description.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());

        // A refresh replaces the adapter object, so the wait compares by reference.
        PagerAdapter before = pager.getAdapter();
        click(R.id.bt_right_titlebar);
        await("the reloaded pages", () -> pager.getAdapter() != before);

        // Share hands on a send Intent whose text ends with the image's file name, sst_1.png here.
        click(R.id.bt_right2_titlebar);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sst_1.png"));
    }

    @Test
    public void prevAndNextDoNothingBeforeAListHasArrived() {
        // An index that fails to load; the wait ends once the latest dialog is no longer showing.
        list = open(NewImageListAct.class, extras("actionUrl", "missing.xml", "name", "海表温度")).get();
        await("the failed index", () -> !ShadowDialog.getLatestDialog().isShowing());

        // With no pages, next and last must not throw, and last keeps its disabled drawable.
        click(R.id.bt_new_image_anim_next);
        click(R.id.bt_new_image_anim_last);
        assertEquals(R.drawable.btn_last_disable, backgroundOf(list.findViewById(R.id.bt_new_image_anim_last)));
    }

    @Test
    public void aCacheOfKilobytesIsKeptOnOpening() throws Exception {
        File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "cached");
        // 4096 bytes is four kilobytes, against the 100-byte file that NewImageAnimActTest expects
        // to see removed; opening this screen must keep it.
        Files.write(cached.toPath(), new byte[4096]);

        openList();

        assertTrue(cached.exists());
    }
}
