/*
 * Shows a version-update dialog with the semicolon-separated description as separate lines,
 * followed by the version number. One button downloads the new APK through the system
 * DownloadManager, the other dismisses the dialog. On download, the queued request's id is saved
 * to shared preferences. On cancel, a flag in LData records the choice.
 */
package org.zalvador.satellite.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.imagedemo.R;

import org.zalvador.satellite.activity.WBaseAct;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.utils.WindowUtils;

public class ApplicationUtils {

    /**
     * 更新提示
     */
    public static void showUpdateAsk(final WBaseAct act, String description, final String downloadUrl, final String version) {
        View rootView = act.getLayoutInflater().inflate(
                R.layout.ver_update_tip, null);
        TextView des = (TextView) rootView.findViewById(R.id.tip_content);
        String[] desArr;
        // A null description becomes one empty entry, so the text starts with a blank line
        // followed by the version line.
        if (description == null)
            desArr = new String[]{""};
        else
            desArr = description.split(";");

        int desLen = desArr.length;
        StringBuilder desArrStr = new StringBuilder();
        // Joins entries with newlines but adds none after the last; e.g. "Fix A;Fix B" with
        // version "1.2" gives "Fix A\nFix B\n版本号：1.2".
        for (int i = 0; i < desLen; i++) {
            desArrStr.append(desArr[i]);
            if (i != desLen - 1)
                desArrStr.append("\n");
        }
        des.setText(desArrStr.append("\n").append("版本号：").append(version).toString());

        Button update = (Button) rootView.findViewById(R.id.tip_bottom_update);
        Button cancel = (Button) rootView.findViewById(R.id.tip_bottom_cancel);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is enqueued; the download then runs in the
                // system service.
                act.closeDialog();

                /** 下载最新本地客户端 */
                DownloadManager dManager = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downloadUrl);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                // 下载路径
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WindCloudOcean.apk");
                // 通知栏提示
                request.setDescription("风云海洋app下载");
                request.setMimeType("application/vnd.android.package-archive");

                request.allowScanningByMediaScanner(); // 设置可以被扫描到
                request.setVisibleInDownloadsUi(true);
                // The returned id identifies this download in DownloadManager; it is stored under
                // the key "refernece" in the "downloadcomplete" preferences, spelled as here, so
                // any reader must use the same key.
                long refernece = dManager.enqueue(request);

                SharedPreferences sPreferences = act.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
                sPreferences.edit().putLong("refernece", refernece).commit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the cancel in the shared LData flag before closing.
                LData.ver_update_tip_flag = 1;
                act.closeDialog();
            }
        });
        act.showDialog(rootView, false, Gravity.CENTER,
                WindowUtils.dip2px(act, 50));
    }
}
