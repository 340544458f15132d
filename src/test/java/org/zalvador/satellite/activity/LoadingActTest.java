/*
 * Runs the splash screen: on create it reads the device id and version and checks for a newer
 * version, and when the splash ends it logs the login and opens the root menu. One test feeds a
 * non-JSON version answer; another checks that back, menu and home keys are consumed while the
 * splash is up.
 */
package org.zalvador.satellite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.data.LData;

public class LoadingActTest extends AppTest {

    @Test
    public void splashReadsTheDeviceAndVersionThenLogsLoginAndOpensTheMenu() throws InterruptedException {
        ActivityController<LoadingAct> controller = Robolectric.buildActivity(LoadingAct.class, new Intent()).create();
        // A device reads its id and version in the splash's first 2 s; this clock can run them out
        // while showing the screen, so the reading thread ends first.
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 10 ms, up to 10 s, until verCode is set, and only then shows the screen.
        while (LData.verCode == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        LoadingAct splash = controller.start().postCreate(null).resume().visible().get();
        await("the splash to end", () -> splash.isFinishing());

        Intent next = nextStarted();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // 201 is the act extra that selects the root menu.
        assertEquals(201, next.getIntExtra("act", -1));
        // The IMEI read under Robolectric starts with EMU.
        assertTrue(LData.IMEI.startsWith("EMU"));
        assertEquals("1.1", LData.verName);
        await("the newest version", () -> LData.new_version != null);
        assertEquals(2, LData.new_version.getVerCode());
        awaitLog("login");
    }

    @Test
    public void aVersionAnswerThatIsNoJsonIsLeftAside() throws Exception {
        // The raw answer is logged under the LoadingAct tag with a "res:" prefix; the wait on that
        // line shows the request has finished before new_version is checked.
        behind("<html>登录</html>", () -> {
            Robolectric.buildActivity(LoadingAct.class).create();
            await("the version answer", () -> ShadowLog.getLogsForTag("LoadingAct").stream()
                    .anyMatch(log -> log.msg.equals("res:<html>登录</html>")));
        });
        assertNull(LData.new_version);
    }

    @Test
    public void backMenuAndHomeAreSwallowed() {
        // created but not shown, so the splash animation has not run out
        LoadingAct splash = Robolectric.buildActivity(LoadingAct.class).create().get();
        // Each key returns true, meaning handled, and the splash does not finish.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_HOME}) {
            assertTrue(splash.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(splash.isFinishing());
        // Waits for the version check started in onCreate, so that work ends within this test.
        await("the start-up work to end", () -> LData.new_version != null);
    }
}
