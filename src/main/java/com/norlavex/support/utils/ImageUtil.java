/*
 * Each call starts its own thread, which reads the address, decodes the bytes into a bitmap and
 * posts it, or null, to the callback through a main-looper handler; nothing is cached.
 * decodeStream returns null without throwing when the bytes are not an image, so the callback then
 * gets null and nothing is logged.
 */
package com.norlavex.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the UI thread and hands it back on the UI thread (null when it failed).
 */
public class ImageUtil {

    public interface OnLoadImageCallback {
        void onLoaded(Bitmap bitmap);
    }

    public static void uriToBitmap(final String url, final OnLoadImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    LogUtil.error("ImageUtil -> uriToBitmap(" + url + "):" + e);
                }
                // The posted runnable can capture only effectively final locals, and bitmap is
                // reassigned inside the try, hence this copy.
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        }).start();
    }
}
