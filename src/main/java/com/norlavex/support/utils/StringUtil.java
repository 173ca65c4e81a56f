package com.norlavex.support.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Loads the text behind an address: uriToString off the UI thread, handing it back on the UI
 * thread; load on the calling thread.
 */
public class StringUtil {

    public interface OnLoadStringCallback {
        void onLoaded(String text);
    }

    /**
     * The callback runs only when the text was loaded; a failure is logged.
     */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = load(url);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(text);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.error("StringUtil -> uriToString(" + url + "):" + e);
                }
            }
        }).start();
    }

    /** The text behind an address, read as UTF-8 on the calling thread. */
    public static String load(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
