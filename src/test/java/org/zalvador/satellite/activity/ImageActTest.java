package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvador.satellite.activity.NewImageAnimActTest.FIRST;
import static org.zalvador.satellite.activity.NewImageAnimActTest.SECOND;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.example.imagedemo.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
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

    /** The floating windows come with the first focus, which here must beat the fast local index. */
    private static <T extends ImageDataAct> T focused(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        controller.get().onWindowFocusChanged(true);
        return controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void imageActAnimatesTogglesItsInfoOnTapAndStopsIntoThePager() {
        ImageAct image = open(ImageAct.class, extras("actionUrl", "cloud_anim.xml", "name", "云图", "actionType", "anim")).get();
        View time = image.findViewById(R.id.tv_image_time), desc = image.findViewById(R.id.ll_image_desc);
        await("the second frame", () -> SECOND.equals(text(time)));

        image.findViewById(R.id.photoView_anim_image).performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        image.findViewById(R.id.photoView_anim_image).performClick();
        assertEquals(View.GONE, desc.getVisibility());

        image.findViewById(R.id.bt_right2_titlebar).performClick();
        ViewPager pager = (ViewPager) image.findViewById(R.id.image_list_pager1);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.ll_image_anim).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.bt_play, backgroundOf(image.findViewById(R.id.bt_right2_titlebar)));
    }

    @Test
    public void imageActWithoutAnActionTypeShowsThePager() {
        ImageAct image = open(ImageAct.class, extras("actionUrl", "sst_image.xml", "name", "海表温度")).get();
        ViewPager pager = (ViewPager) image.findViewById(R.id.image_list_pager1);
        await("the pages", () -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, image.findViewById(R.id.ll_image_anim).getVisibility());
    }

    @Test
    public void imageAnimActTitlesItsActionBarFloatsTheTimeAndRefreshesFromItsMenu() {
        ImageAnimAct anim = focused(ImageAnimAct.class, extras("actionUrl", "cloud_anim.xml", "name", "云图"));
        assertEquals("云图", anim.getSupportActionBar().getTitle());
        View floatTime = ((ShadowWindowManagerImpl) Shadow.extract(anim.getWindowManager())).getViews().get(1);
        await("the floating time", () -> FIRST.equals(text(floatTime.findViewById(R.id.float_view_tv))));

        List<ImageInfo> before = anim.imageList;
        shadowOf(anim).clickMenuItem(100);
        await("the reloaded index", () -> anim.imageList != before);
    }

    @Test
    public void imageListActPagesTheIndex() {
        ImageListAct list = focused(ImageListAct.class, extras("actionUrl", "sst_image.xml", "name", "海表温度"));
        ViewPager pager = (ViewPager) list.findViewById(R.id.image_list_pager);
        await("the pages", () -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("海表温度", list.getSupportActionBar().getTitle());
    }
}
