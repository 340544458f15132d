/*
 * Exercises standalone helpers against the test server and Robolectric: the statistics upload and
 * IP lookup, the version check with a JSON and a non-JSON answer, the title bar's default layout,
 * the XML image-index parser, the 8×8 forward DCT and the shared toast. Each test calls the helper
 * directly. Anything that completes on another thread is waited for with await before it is
 * asserted.
 */
package org.zalvador.satellite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import com.example.imagedemo.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.common.ApplicationContext;
import org.zalvador.satellite.common.PullImageInfoParser;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.utils.MyHttpUtils;
import org.zalvador.satellite.utils.ToastUtils;
import org.zalvador.satellite.utils.dct.FDCT;
import org.zalvador.satellite.widget.TitleBar;

/** MyHttpUtils, ApplicationContext's HTTP helpers, the title bar, the XML index parser, the DCT and the toasts. */
public class PublicHelpersTest extends AppTest {

    @Test
    public void statisticsAreLoggedTheListIsOnlyLoggedAndTheIpIsLookedUp() {
        // Set before the upload so the log carries vercode "1"; the expected map below compares it
        // as a string.
        LData.verCode = 1;
        MyHttpUtils.getActionStatistics("fyocean", "entry", "sst_image", RuntimeEnvironment.getApplication());
        // The upload completes off the test thread, so the test waits until a log with this
        // device's IMEI arrives, then checks the newest entry.
        await("the log", () -> server.userLogs().stream().anyMatch(log -> LData.IMEI.equals(log.get("imei"))));
        Map<String, String> log = server.userLogs().get(server.userLogs().size() - 1);
        // Map equality means the log must hold exactly these six keys and values, nothing more.
        assertEquals(Map.of("imei", LData.IMEI, "appname", "fyocean", "action", "entry", "system", "android",
                "product", "sst_image", "vercode", "1"), log);

        // getNotificationList hands back null here, not a list.
        assertNull(MyHttpUtils.getNotificationList(RuntimeEnvironment.getApplication()));
        // The lookup resolves to the loopback address followed by its label in brackets.
        assertEquals("127.0.0.1(本机区loopback)", MyHttpUtils.GetNetIp());
    }

    @Test
    public void checkVerKeepsThisVersionAndTheNewestOneAndLeavesAnAnswerThatIsNoJsonAside() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The HTTP setup is made before the first checkVer call.
        app.initHttp();
        app.checkVer();

        // The installed code stays at 1 whatever the server offers; only new_version is filled in,
        // and only later, hence the await.
        assertEquals(1, LData.verCode);
        await("the newest version", () -> LData.new_version != null);
        assertEquals("1.2", LData.new_version.getVerName());
        assertEquals("http://satellite.example/download/WindCloudOcean.apk", LData.new_version.getUrl());

        // Cleared so the second call's outcome shows: had the HTML answer been parsed, new_version
        // would be set again.
        LData.new_version = null;
        behind("<html>登录</html>", () -> {
            app.checkVer();
            // The raw answer is logged under the ApplicationContext tag with a "res:" prefix;
            // waiting for that line shows the request has finished before new_version is checked.
            await("the answer", () -> ShadowLog.getLogsForTag("ApplicationContext").stream()
                    .anyMatch(log -> log.msg.equals("res:<html>登录</html>")));
        });
        assertNull(LData.new_version);
    }

    @Test
    public void aTitleBarWithoutAHeightKeepsItsLayoutsAndShowsItsBackgroundImage() {
        // Only the background attribute is given, so the bar uses its default height.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.barBackground, "@drawable/share").build();
        TitleBar bar = new TitleBar(RuntimeEnvironment.getApplication(), attrs);

        View background = bar.findViewById(R.id.titlebar_background);
        // 48 dp converted to pixels and rounded; at a density of 1.5 that is 72 px.
        assertEquals(Math.round(48 * bar.getResources().getDisplayMetrics().density), background.getLayoutParams().height);
        assertEquals(R.drawable.share, backgroundOf(background));
    }

    @Test
    public void theParserReadsImagesFromAFileOrAStreamAndNothingFromAMissingFile() {
        PullImageInfoParser parser = new PullImageInfoParser();
        // The stub file holds three image entries; the first one's time and URL are checked.
        List<ImageInfo> images = parser.parser(new File("stubs/server/data/sst_image.xml"));
        assertEquals(3, images.size());
        assertEquals("2026-12-15 08:00:00", images.get(0).getImagetime());
        assertEquals("http://satellite-data.example/mas2-img/fileProduct900/FY2/HYQX/img/sst_1.png", images.get(0).getImageurl());

        // The extra size attribute and the unknown other element are ignored; only url, desc and
        // time reach ImageInfo.
        String xml = "<images><image url=\"u\" desc=\"d\" time=\"t\" size=\"9\"/><other/></images>";
        ImageInfo one = parser.parser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).get(0);
        assertEquals(List.of("u", "d", "t"), List.of(one.getImageurl(), one.getImageDesc(), one.getImagetime()));
        // A file that does not exist yields null rather than an empty list.
        assertNull(parser.parser(new File("stubs/server/data/missing.xml")));
    }

    @Test
    public void theDctOfAFlatBlockIsItsDcTermAndOfACosineItsOneCoefficient() {
        // flat is all ones; every row of wave is the same cosine of horizontal frequency 3,
        // sampled at j = 0..7.
        double[][] flat = new double[8][8], wave = new double[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                flat[i][j] = 1;
                wave[i][j] = Math.cos((2 * j + 1) * 3 * Math.PI / 16);
            }
        }
        double[][] flatOut = FDCT.fDctTransform(flat), waveOut = FDCT.fDctTransform(wave);
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                // With a 1/√8 factor on the zero frequency of each axis, 64 ones give 64 × (1/√8)²
                // = 8 at [0][0] and zero elsewhere.
                assertEquals(u == 0 && v == 0 ? 8 : 0, flatOut[u][v], 1e-6);
                // each row gives 2 at frequency 3, and the column pass sums them to 2 * sqrt(8) in [0][3]
                assertEquals(u == 0 && v == 3 ? 4 * Math.sqrt(2) : 0, waveOut[u][v], 1e-6);
            }
        }
        // The input block is still all ones after the transform.
        assertEquals(1, flat[3][3], 0);
    }

    @Test
    public void toastsShareOneToastAndTheCentredOneIsCentred() {
        // The short toast's instance is kept to show that later calls reuse it.
        Toast toast = ToastUtils.showShortToast(RuntimeEnvironment.getApplication(), "短");
        // showLongToast returns the same Toast object, now carrying the new text.
        assertSame(toast, ToastUtils.showLongToast(RuntimeEnvironment.getApplication(), "长"));
        assertEquals("长", ShadowToast.getTextOfLatestToast());
        // Centring applies to that same shared toast, so its gravity changes.
        ToastUtils.showToastCenter(RuntimeEnvironment.getApplication(), "中");
        assertEquals(Gravity.CENTER, toast.getGravity());
    }
}
