package com.melnetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnetia.utils.OkHttpUtils;

import org.json.JSONArray;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test helpers: wait for the app's network results, and read what the backend stand-in holds. */
public final class Backend {

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void until(Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.nanoTime() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action while every request of the app fails (a proxy that refuses connections). */
    public static void offline(Runnable action) {
        okhttp3.OkHttpClient xutilsClient = ReflectionHelpers.getStaticField(com.lidroid.xutils.HttpUtils.class, "CLIENT");
        okhttp3.OkHttpClient okhttpClient = ReflectionHelpers.getField(OkHttpUtils.getInstance(), "client");
        okhttp3.ConnectionPool xutils = xutilsClient.connectionPool();
        okhttp3.ConnectionPool okhttp = okhttpClient.connectionPool();
        // requests already on their way get their answers first (none running for 100 ms: one just started counts late);
        // the main looper's tasks still run offline
        try {
            long end = System.nanoTime() + 20_000_000_000L;
            for (int quiet = 0; quiet < 5; Thread.sleep(20)) {
                quiet = xutilsClient.dispatcher().runningCallsCount() + okhttpClient.dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
                if (System.nanoTime() > end) {
                    fail("requests still running");
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", "1");
        }
        try {
            // open connections would still reach the stand-in
            until(() -> {
                xutils.evictAll();
                okhttp.evictAll();
                return xutils.connectionCount() + okhttp.connectionCount() == 0;
            });
            action.run();
        } finally {
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** The rows the stand-in keeps under a name (e.g. "feedback", "sms"). */
    public static JSONArray rows(String name) {
        try (InputStream in = new URL("http://localhost/_stub/" + name).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
