package com.norlavex.support.sina;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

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
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.toast(activity, activity.getString(R.string.egls_share_wb_uninstalled));
            weiBoShareCallback.onCancel();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtra(Intent.EXTRA_TEXT, text);
            if (imagePath == null) {
                intent.setType("text/plain");
            } else {
                intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_STREAM, ShareFileProvider.uriFor(activity, imagePath));
            }
            activity.startActivity(intent);
            weiBoShareCallback.onSuccess();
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

        void onError(int errCode, String exceptionMsg);

        void onCancel();
    }
}
