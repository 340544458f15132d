/*
 * Runs the older image screens under Robolectric against the test server's cloud-animation and
 * sea-temperature indexes. ImageAct plays frames in its own views or pages them. ImageAnimAct and
 * ImageListAct show time and description in two floating windows, read back from the shadow window
 * manager. Several tests pause the image loader, move the activity through its lifecycle with an
 * ActivityController, resume loads up to a given frame URL, and then count the frames queued on
 * the screen's ImageHandler, expecting none while stopped and one once playing.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvador.satellite.activity.NewImageAnimActTest.FIRST;
import static org.zalvador.satellite.activity.NewImageAnimActTest.CLOUD;
import static org.zalvador.satellite.activity.NewImageAnimActTest.SECOND;
import static org.zalvador.satellite.activity.NewImageAnimActTest.THIRD;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.bean.ImageInfo;

/** The older image screens: ImageAct, and ImageAnimAct and ImageListAct on ImageDataAct. */
public class ImageActTest extends AppTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Opened in the host's order: set up, time for a fast index to arrive, then the first focus. */
    private static <T extends ImageDataAct> ActivityController<T> focused(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = open(type, intent);
        // Fifty rounds of idle(20) pass before focus is given, so an index that arrives quickly is
        // already in place.
        for (int i = 0; i < 50; i++) {
            idle(20);
        }
        return controller.windowFocusChanged(true);
    }

    private static android.content.Intent cloudAnim() {
        // The duration is added as an int extra of 500 beside the two string extras.
        return extras("actionUrl", "cloud_anim.xml", "name", "云图").putExtra("duration", 500);
    }

    /** The floating windows are the last two added: the description, then the time. */
    private static void awaitFloats(ImageDataAct screen, String time, String description) {
        // Every window added through the screen's WindowManager, in the order they were added.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        View floatDes = views.get(views.size() - 2).findViewById(R.id.float_view_tv);
        View floatTime = views.get(views.size() - 1).findViewById(R.id.float_view_tv);
        // The wait ends only when both texts match together.
        await("the floating texts", () -> time.equals(text(floatTime)) && description.equals(text(floatDes)));
    }

    @Test
    public void imageActAnimatesTogglesItsInfoOnTapAndStopsIntoThePager() {
        ImageAct image = open(ImageAct.class, extras("actionUrl", "cloud_anim.xml", "name", "云图", "actionType", "anim")).get();
        View time = image.findViewById(R.id.tv_image_time), desc = image.findViewById(R.id.ll_image_desc);
        // The second frame shows playback has advanced on its own; the info panel starts hidden.
        await("the second frame", () -> SECOND.equals(text(time)));
        assertEquals(View.GONE, desc.getVisibility());

        // A tap on the image shows the info panel, which stays shown as the next frame arrives; a
        // second tap hides it.
        image.findViewById(R.id.photoView_anim_image).performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        await("the next frame", () -> !SECOND.equals(text(time)));
        assertEquals(View.VISIBLE, desc.getVisibility());
        image.findViewById(R.id.photoView_anim_image).performClick();
        assertEquals(View.GONE, desc.getVisibility());

        // The second title-bar button stops playback: the pager replaces the animation layout and
        // the button turns to the play drawable.
        image.findViewById(R.id.bt_right2_titlebar).performClick();
        ViewPager pager = (ViewPager) image.findViewById(R.id.image_list_pager1);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.ll_image_anim).getVisibility());
        // Three pages, one per image of the cloud index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.bt_play, backgroundOf(image.findViewById(R.id.bt_right2_titlebar)));
    }

    @Test
    public void imageActWithoutAnActionTypeShowsThePager() {
        // Without actionType the screen opens straight into the pager.
        ImageAct image = open(ImageAct.class, extras("actionUrl", "sst_image.xml", "name", "海表温度")).get();
        ViewPager pager = (ViewPager) image.findViewById(R.id.image_list_pager1);
        // The adapter is set only once the index has loaded.
        await("the pages", () -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, image.findViewById(R.id.ll_image_anim).getVisibility());
        View desc = image.findViewById(R.id.ll_image_desc);
        assertEquals(View.GONE, desc.getVisibility());
        // Tapping the first page toggles the same description panel.
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
    }

    @Test
    public void imageAnimActTitlesItsActionBarFloatsTheTimeAndRefreshesFromItsMenu() {
        ImageAnimAct anim = focused(ImageAnimAct.class, cloudAnim()).get();
        assertEquals("云图", anim.getSupportActionBar().getTitle());
        awaitFloats(anim, FIRST, "风云二号 海洋云图 00:00");
        awaitFloats(anim, SECOND, "风云二号 海洋云图 01:00");

        // The old list reference is kept; menu item 100 reloads the index, and the wait ends when
        // imageList is a different object.
        List<ImageInfo> before = anim.imageList;
        shadowOf(anim).clickMenuItem(100);
        await("the reloaded index", () -> anim.imageList != before);
    }

    @Test
    public void imageActDropsAFrameStillLoadingWhenLeftOrRefreshed() throws Exception {
        ActivityController<ImageAct> controller = open(ImageAct.class, extras("actionUrl", "cloud_anim.xml", "name", "云图", "actionType", "anim"));
        ImageAct image = controller.get();
        View time = image.findViewById(R.id.tv_image_time);
        await("the first frame", () -> FIRST.equals(text(time)));
        // Leaves while frame two loads; no frame may be queued for the stopped screen.
        leaveWhileTheSecondFrameLoads(controller, ImageAct.ImageHandler.class);

        // Coming back restarts playback, which reaches the second frame.
        controller.restart().start().resume();
        await("the second frame", () -> SECOND.equals(text(time)));
        // Leaving and returning at once while 200.png loads must still yield the third frame, with
        // exactly one frame queued.
        leaveAndComeBackWhileAFrameLoads(controller, CLOUD + "200.png");
        await("the third frame", () -> THIRD.equals(text(time)));
        assertEquals(1, queuedFrames(ImageAct.ImageHandler.class));

        // Clearing the memory cache makes frames load again; after the third of three frames,
        // playback wraps to the first.
        ImageLoader.getInstance().clearMemoryCache();
        await("the first frame again", () -> FIRST.equals(text(time)));
        // With loads paused, the right title-bar button refreshes the index; once resumed loads
        // reach 100.png, exactly one frame may be queued.
        ImageLoader.getInstance().pause();
        idle(500);
        List<ImageInfo> before = image.imageList;
        image.findViewById(R.id.bt_right_titlebar).performClick();
        await("the reloaded index", () -> image.imageList != before);
        resumeLoadsUntil(CLOUD + "100.png");
        assertEquals(1, queuedFrames(ImageAct.ImageHandler.class));
    }

    /** The load of the second frame ends while the screen is away: it may queue no frame then. */
    private static void leaveWhileTheSecondFrameLoads(ActivityController<?> controller, Class<?> handler) throws Exception {
        // Loads are paused and 500 of idle time passes, so the second frame's load is in flight
        // but unfinished when the screen stops.
        ImageLoader.getInstance().pause();
        idle(500);
        controller.pause().stop();
        resumeLoadsUntil(CLOUD + "100.png");
        assertEquals(0, queuedFrames(handler));
    }

    /** Back while the frame still loads: the loader may cancel the new load of it for the one dropped on leaving. */
    private static void leaveAndComeBackWhileAFrameLoads(ActivityController<?> controller, String frame) {
        ImageLoader.getInstance().pause();
        idle(500);
        // The whole leave-and-return happens while loads stay paused, before the frame can
        // complete.
        controller.pause().stop().restart().start().resume();
        resumeLoadsUntil(frame);
    }

    @Test
    public void imageAnimActDropsAFrameStillLoadingWhenLeftAndPlaysOnWhenBack() throws Exception {
        ActivityController<ImageAnimAct> controller = focused(ImageAnimAct.class, cloudAnim());
        ImageAnimAct anim = controller.get();
        awaitFloats(anim, FIRST, "风云二号 海洋云图 00:00");
        // ImageAnimAct gets the same leave-while-loading check as ImageAct.
        leaveWhileTheSecondFrameLoads(controller, ImageAnimAct.ImageHandler.class);

        controller.restart().start().resume();
        awaitFloats(anim, SECOND, "风云二号 海洋云图 01:00");
        leaveAndComeBackWhileAFrameLoads(controller, CLOUD + "200.png");
        // After returning during the 200.png load, the third frame's floats appear, on one queued
        // frame.
        awaitFloats(anim, THIRD, "风云二号 海洋云图 02:00");
        assertEquals(1, queuedFrames(ImageAnimAct.ImageHandler.class));
    }

    @Test
    public void imageAnimActRefreshedToAShorterIndexWhileAFrameLoadsPlaysItOnOneChain() throws Exception {
        ImageAnimAct anim = focused(ImageAnimAct.class, cloudAnim()).get();
        awaitFloats(anim, SECOND, "风云二号 海洋云图 01:00");
        // Loads pause after frame two, so frame three is in flight when the menu refresh swaps in
        // a one-image index.
        ImageLoader.getInstance().pause();
        idle(500);
        behind("<images><image time=\"" + FIRST + "\" desc=\"一帧\" url=\"" + CLOUD + "000.png\"/></images>", () -> {
            shadowOf(anim).clickMenuItem(100);
            await("the shorter index", () -> anim.imageList.size() == 1);
        });
        // Letting 200.png finish must not keep the old sequence going: the single new frame shows
        // with its description 一帧, and one frame is queued.
        resumeLoadsUntil(CLOUD + "200.png");
        awaitFloats(anim, FIRST, "一帧");
        assertEquals(1, queuedFrames(ImageAnimAct.ImageHandler.class));
    }

    @Test
    public void imageListActPagesTheIndex() {
        // ImageListAct also gets focus through focused before its floats appear.
        ImageListAct list = focused(ImageListAct.class, extras("actionUrl", "sst_image.xml", "name", "海表温度")).get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.image_list_pager);
        await("the pages", () -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("海表温度", list.getSupportActionBar().getTitle());
        // The float description is the name followed by the image time to the minute.
        awaitFloats(list, "2026-12-15 08:00:00", "海表温度 2026-12-15 08:00");
    }
}
