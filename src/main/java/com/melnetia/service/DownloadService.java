/*
 * Downloads the installer package whose address the application object holds into the cache
 * directory, shows progress in a foreground notification, then opens the system installer on the
 * main thread. A client binds to get the binder and calls start, which runs the download on a new
 * thread unless one is already running. Starting the service with a command is what puts it in the
 * foreground; install then removes that notification and stops the service.
 */
package com.melnetia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.melnetia.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "download";
    private final DownloadBinder binder = new DownloadBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NotificationManager manager;
    /**
     * Blocks a second download while one runs; it is set when a thread starts and cleared on
     * failure or after the installer is launched.
     */
    private boolean downloading = false;

    public class DownloadBinder extends Binder {
        public void start() {
            if (!downloading) {
                downloading = true;
                new Thread(download).start();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8.0 and the builder below needs this id there; low
            // importance keeps the frequent progress updates silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground requires a notification; it starts at 0 percent, and progress updates
        // replace it because they use the same id.
        startForeground(NOTIFY_ID, notification("正在下载新版本", 0));
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Notification notification(String text, int progress) {
        // Versions before 8.0 use the builder without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setProgress(100, progress, false)
                .build();
    }

    Runnable download = new Runnable() {
        @Override
        public void run() {
            String apkurl = MyApplication.getInstance().getApkurl();
            // Every download overwrites the same file in the cache directory.
            File apk = new File(getCacheDir(), "update.apk");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apkurl).openConnection();
                // The length is -1 when the server sends none; progress updates are then skipped
                // and only the final install runs.
                int total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buf = new byte[8192];
                int done = 0;
                // read returns -1 at the end of the stream; stopping at 0 as well relies on a
                // blocking read never returning 0 for a non-empty buffer.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // A notification is posted after every buffer read. Example: 3,000,000 of
                        // 12,000,000 bytes gives 25 percent.
                        manager.notify(NOTIFY_ID, notification("正在下载新版本", done * 100 / total));
                    }
                }
                out.close();
                in.close();
                // install starts an activity and stops the service, so it is posted to the main
                // looper rather than run on this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The progress notification is replaced by a failure message with the same id and
                // the service stays in the foreground; clearing the flag lets start try again.
                manager.notify(NOTIFY_ID, notification("下载失败", 0));
                downloading = false;
            }
        }
    };

    // 下载完成，打开安装界面
    private void install(File apk) {
        stopForeground(true);
        // The file is shared as a FileProvider content uri rather than a file path; the installer
        // can open it only because of the read-permission flag added below.
        Uri uri = FileProvider.getUriForFile(this, "com.cheshizh.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from a service rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        downloading = false;
        stopSelf();
    }
}
