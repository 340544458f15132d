/*
 * Sets up the image loader when the application starts and offers two calls for the rest of the
 * app. initHttp builds the shared HTTP client and adds device headers. checkVer records the
 * installed version and fetches the latest one into LData. initHttp must run before checkVer,
 * because checkVer uses mAbHttpUtil, which only initHttp assigns. The location fields start with
 * fixed coordinates and are shared statically.
 */
package org.zalvador.satellite.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.WLog;

public class ApplicationContext extends Application {

    public static final String version = "1.1";// 客户端标识。
    public static String TAG = "ApplicationContext";// 日志
    /**
     * Default latitude in degrees; any code may overwrite these static values.
     */
    public static double latitude = 39.947414;// 纬度。
    public static double longitude = 116.320553;// 经度。
    public static String address;// 地址。
    public static ImageLoaderConfiguration mConfiguration;
    private AbHttpUtil mAbHttpUtil;

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化图片加载器
        mConfiguration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(mConfiguration);

    }

    /**
     * Works in two steps: the installed version goes into LData at once, and the server's latest
     * version arrives later in the response callback.
     */
    public void checkVer() {
        // 把当前的版本信息放置到公共数据类型里去.
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            LData.verCode = pkgInfo.versionCode;
            LData.verName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String url = "http://satellite.weather.example/ImageService/GetAppVersion.aspx";
        WLog.d(TAG, "url:" + url);
        AbRequestParams params = new AbRequestParams();
        WLog.d(TAG, "req:" + params.toString());

        // Sends no parameters; the params object built above is only logged.
        mAbHttpUtil.get(url, null, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                // An empty body, unparseable JSON or a null parse result leaves LData.new_version
                // unchanged.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        VersionInfo version = JSON.parseObject(content,
                                VersionInfo.class);
                        if (version != null)
                            LData.new_version = version;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                String msg = "statusCode:" + statusCode + "content:" + content;
                WLog.d(TAG, msg);
            }
        });
    }

    /**
     * Each value below goes into the client's post-header map, so requests that send those headers
     * carry the app version, platform "1", OS release, device model and device id.
     */
    public void initHttp() {
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String vn = pkgInfo.versionName;
            mAbHttpUtil.getClient().mPostHeader.put("ver", vn);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAbHttpUtil.getClient().mPostHeader.put("plat", "1");
        mAbHttpUtil.getClient().mPostHeader.put("release", Build.VERSION.RELEASE);
        mAbHttpUtil.getClient().mPostHeader.put("model", Build.MODEL);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        mAbHttpUtil.getClient().mPostHeader.put("imei", imei);
    }
}
