package com.norlavex.support.sina;

import android.app.Activity;

import com.norlavex.support.R;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ShareFileProvider;

import java.io.File;

/**
 * Shares to Weibo through the Weibo app's share screen. Success means the app was opened with the
 * content; without the app the player is told and the share is cancelled; missing content is an
 * error (code 2, as the share codes go).
 */
public class WeiBoHelper {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static WeiBoHelper instance = null;

    private WeiBoHelper() {
    }

    public static synchronized WeiBoHelper getInstance() {
        if (instance == null) {
            instance = new WeiBoHelper();
        }
        return instance;
    }

    public void shareText(Activity activity, String title, String text, WeiBoShareCallback weiBoShareCallback) {
        if (FormatUtil.isEmpty(text)) {
            weiBoShareCallback.onError(2, "no text");
            return;
        }
        share(activity, join(title, text), null, weiBoShareCallback);
    }

    /**
     * imageUrl is the path of the image file.
     */
    public void shareImage(Activity activity, String title, String text, String imageUrl, WeiBoShareCallback weiBoShareCallback) {
        if (FormatUtil.isEmpty(imageUrl) || !new File(imageUrl).isFile()) {
            weiBoShareCallback.onError(2, "no picture");
            return;
        }
        share(activity, join(title, text), imageUrl, weiBoShareCallback);
    }

    /**
     * The link goes after the title and text; imageUrl, an image file's path, goes with it when
     * it names one.
     */
    public void shareLink(Activity activity, String title, String text, String imageUrl, String link,
                          WeiBoShareCallback weiBoShareCallback) {
        if (FormatUtil.isEmpty(link)) {
            weiBoShareCallback.onError(2, "no link");
            return;
        }
        boolean hasImage = !FormatUtil.isEmpty(imageUrl) && new File(imageUrl).isFile();
        share(activity, join(join(title, text), link), hasImage ? imageUrl : null, weiBoShareCallback);
    }

    private void share(Activity activity, String text, String imagePath, WeiBoShareCallback weiBoShareCallback) {
        LogUtil.debug("WeiBoHelper -> share(" + text + "," + imagePath + ")");
        try {
            if (ShareFileProvider.share(activity, WEIBO_PACKAGE, R.string.egls_share_wb_uninstalled, null, text, imagePath)) {
                weiBoShareCallback.onSuccess();
            } else {
                weiBoShareCallback.onCancel();
            }
        } catch (Exception e) {
            LogUtil.error("WeiBoHelper -> share():" + e);
            weiBoShareCallback.onError(2, String.valueOf(e.getMessage()));
        }
    }

    private static String join(String first, String second) {
        if (FormatUtil.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return FormatUtil.isEmpty(second) ? first : first + " " + second;
    }

    public interface WeiBoShareCallback {
        void onSuccess();

        void onError(int errCode, String message);

        void onCancel();
    }
}
