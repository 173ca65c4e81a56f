package com.norlavex.support.naver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norlavex.support.R;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ShareFileProvider;

import java.io.File;

/**
 * The game's Naver Cafe (KR): requestNaverCafe opens the cafe, whose address is the manifest
 * meta-data naver_cafe_url; shareText and shareImage post to it through the Naver Cafe app's share
 * screen. A share succeeds when the app was opened with the content; without the app the player is
 * told and the share is cancelled; missing content is an error (code 2, as the share codes go).
 */
public class NaverHelper {
    private static final String CAFE_PACKAGE = "com.nhn.android.navercafe";

    private static NaverHelper instance = null;

    private NaverHelper() {
    }

    public static synchronized NaverHelper getInstance() {
        if (instance == null) {
            instance = new NaverHelper();
        }
        return instance;
    }

    /**
     * Opens the cafe's page. The number, the player's id and the two flags have no use without
     * the Naver Cafe SDK; they are only logged.
     */
    public void requestNaverCafe(Activity activity, int menuId, String userId, boolean flagA, boolean flagB) {
        Object cafeUrl = AppUtil.getAppMeta(activity).get("naver_cafe_url");
        LogUtil.debug("NaverHelper -> requestNaverCafe(" + cafeUrl + "," + menuId + "," + userId + "," + flagA + "," + flagB + ")");
        if (cafeUrl == null || FormatUtil.isEmpty(cafeUrl.toString())) {
            LogUtil.error("NaverHelper -> requestNaverCafe(): naver_cafe_url is missing from the manifest");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cafeUrl.toString())));
        } catch (Exception e) {
            LogUtil.error("NaverHelper -> requestNaverCafe():" + e);
        }
    }

    public void shareText(Activity activity, String title, String text, NaverShareCallback naverShareCallback) {
        if (FormatUtil.isEmpty(text)) {
            naverShareCallback.onError(2, "no text");
            return;
        }
        share(activity, title, text, null, naverShareCallback);
    }

    /**
     * imageUrl is the path of the image file.
     */
    public void shareImage(Activity activity, String title, String text, String imageUrl, NaverShareCallback naverShareCallback) {
        if (FormatUtil.isEmpty(imageUrl) || !new File(imageUrl).isFile()) {
            naverShareCallback.onError(2, "no picture");
            return;
        }
        share(activity, title, text, imageUrl, naverShareCallback);
    }

    private void share(Activity activity, String title, String text, String imagePath, NaverShareCallback naverShareCallback) {
        LogUtil.debug("NaverHelper -> share(" + title + "," + text + "," + imagePath + ")");
        try {
            if (ShareFileProvider.share(activity, CAFE_PACKAGE, R.string.egls_share_nv_uninstalled, title, text, imagePath)) {
                naverShareCallback.onSuccess();
            } else {
                naverShareCallback.onCancel();
            }
        } catch (Exception e) {
            LogUtil.error("NaverHelper -> share():" + e);
            naverShareCallback.onError(2, String.valueOf(e.getMessage()));
        }
    }

    public interface NaverShareCallback {
        void onSuccess();

        void onError(int errCode, String message);

        void onCancel();
    }
}
