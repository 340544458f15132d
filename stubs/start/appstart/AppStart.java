/*
 * Start driver: plays the Android host's part under Robolectric, which creates an activity only
 * when asked. It expects the server stand-in (stubs/server) running, launches LoadingAct as the
 * launcher would, lets the splash run out, opens each activity and service that the app starts,
 * then prints what each screen shows in its last state and writes its picture to target/screens/.
 * Not a test: run it with stubs/start.sh.
 */
package appstart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.zalvador.satellite.activity.LoadingAct;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** How long the host runs the app, in the app's own time. */
    private static final Duration RUN_TIME = Duration.ofSeconds(8);

    private final List<Activity> screens = new ArrayList<Activity>();

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("stub.port", 18080);
        try (Socket probe = new Socket("127.0.0.1", port)) {
            System.out.println("server stand-in found on 127.0.0.1:" + port);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoadingAct.class);
        open(launcher);
        Dialog shown = null;
        for (long waited = 0; waited < RUN_TIME.toMillis(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // Unlike Android, which pauses and stops a screen once it starts another, earlier
                // screens stay resumed here, and each started activity is simply set up on top of
                // them. At most one activity and one service are taken per 50 ms step, and starts
                // still queued when RUN_TIME ends are never opened.
                open(started);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            if (ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() != null) {
                shown = ShadowDialog.getLatestDialog();
                if (shown.isShowing()) {
                    System.out.println("dialog: " + texts(shown.getWindow().getDecorView()));
                }
            }
        }
        for (Activity screen : screens) {
            show(screen);
        }
        assertTrue("no screen was left open", screens.stream().anyMatch(a -> !a.isFinishing()));
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        screens.add(activity);
        System.out.println("opened " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Every start gets start id 1 and no flags. A second start of the same service builds a
        // fresh instance, whereas Android would deliver 2 to the running one.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        System.out.println("started service " + type.getSimpleName());
    }

    /** Prints the texts of the screen, top to bottom, and writes its picture. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screens.indexOf(activity) + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
