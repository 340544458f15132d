/*
 * Stand-in for the push client library's service. Reads the push server's host and port from
 * raw/elderen, connects and sends this device's id, then turns each line that the server pushes
 * ({"id","title","message","uri","time"}) into a notification, as CLIENT_PREFERENCES say: none when
 * switched off, sound and vibration as set, and a tap opens the class saved under
 * CALLBACK_NOTIFICATION_DETIAL_CLASS_NAME with the NOTIFICATION_* extras. Reconnects while running.
 */
package org.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.elderen.demoapp.R;
import org.json.JSONObject;

public class NotificationService extends Service {

    static final String PREFERENCES = "CLIENT_PREFERENCES";
    static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);
    private static final long RETRY_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile Socket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive();
                }
            }, LOGTAG);
            thread.setDaemon(true);
            thread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        closeSocket();
        super.onDestroy();
    }

    private void receive() {
        String deviceId = ApnUtils.getMachineIMEI(this);
        while (running) {
            try {
                Properties server = new Properties();
                try (InputStream in = getResources().openRawResource(R.raw.elderen)) {
                    server.load(in);
                }
                socket = new Socket(server.getProperty("host"), Integer.parseInt(server.getProperty("port")));
                OutputStream out = socket.getOutputStream();
                out.write((deviceId + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    final JSONObject pushed = new JSONObject(line);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(pushed);
                        }
                    });
                }
            } catch (Exception e) {
                Log.d(LOGTAG, "push connection: " + e);
            } finally {
                closeSocket();
            }
            if (running) {
                try {
                    Thread.sleep(RETRY_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void closeSocket() {
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void showNotification(JSONObject pushed) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_MULTI_PROCESS);
        if (!prefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true)) {
            return;
        }
        String id = pushed.optString("id");
        String title = pushed.optString("title");
        String message = pushed.optString("message");
        int defaults = 0;
        if (prefs.getBoolean("SETTINGS_SOUND_ENABLED", true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (prefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(prefs.getInt(NOTIFICATION_ICON, R.drawable.notification))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(defaults);
        String className = prefs.getString("CALLBACK_NOTIFICATION_DETIAL_CLASS_NAME", null);
        if (className != null) {
            Intent intent = new Intent().setClassName(this, className);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("NOTIFICATION_ID", id);
            intent.putExtra("NOTIFICATION_TITLE", title);
            intent.putExtra("NOTIFICATION_MESSAGE", message);
            intent.putExtra("NOTIFICATION_TIME", pushed.optString("time"));
            intent.putExtra("NOTIFICATION_URI", pushed.optString("uri"));
            builder.setContentIntent(PendingIntent.getActivity(this, id.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id.hashCode(), builder.build());
    }
}
