/*
 * Keeps one shared helper for a CrunchyRoll sign-in flow. checkState marks it ready, and only then
 * does requestLogin store the caller's callback and open CRSignInActivity with a passport URL
 * built from a host. The stored callback and the logout flag live on the single instance, so a
 * later requestLogin replaces the earlier callback, and getCRSignInCallback returns whichever was
 * stored last.
 */
package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.LogUtil;

public class CrunchyRollHelper {

    /**
     * Appears only in the debug log of checkState; no other result code is produced here.
     */
    private static final int RESULT_INIT_CR_SUCCESS = 0;// 成功初始化CrunchyRoll插件

    private static String URL_START = "/passport/crunchyroll";

    private static CrunchyRollHelper instance = null;

    // CrunchyRoll返回数据所需要的监听器
    private CRSignInCallback mCRSignInCallback;

    // 是否准备好CrunchyRoll需要的插件
    private boolean checkState = false;

    private boolean isNeedLogout = false;

    private CrunchyRollHelper() {
    }

    /**
     * Creates the single instance on first use; synchronized so two threads arriving at once can't
     * build two helpers.
     */
    public static synchronized CrunchyRollHelper getInstance() {
        if (instance == null) {
            instance = new CrunchyRollHelper();
        }
        return instance;
    }

    /**
     * 检测系统环境
     *
     * @param activity
     */
    public void checkState(Activity activity) {
        LogUtil.debug("CrunchyRollHelper -> checkState():resultCode = " + RESULT_INIT_CR_SUCCESS);
        // Setting this flag is what lets requestLogin go ahead.
        checkState = true;
    }

    /**
     * 获取检测结果
     *
     * @return
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * 请求登录
     *
     * @param activity
     * @param passportUrl
     * @param crSignInCallback
     */
    public void requestLogin(Activity activity, String passportUrl, CRSignInCallback crSignInCallback) {
        if (isReady()) {
            EglsTester.printDebug("CrunchyRollHelper -> requestLogin():isNeedLogout = " + isNeedLogout);

            // Stored before the activity starts so it can be fetched through getCRSignInCallback.
            mCRSignInCallback = crSignInCallback;

            Intent intent = new Intent(activity, CRSignInActivity.class);
            passportUrl = "https://" + passportUrl + URL_START;
            LogUtil.debug("CrunchyRollHelper -> requestLogin():url = " + passportUrl);
            // The sign-in activity receives the full URL under this key.
            intent.putExtra("url", passportUrl);

            activity.startActivity(intent);

        }
    }

    /**
     * 设定用户退出
     *
     * @param isNeedLogout
     */
    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    /**
     * 是否需要用户退出
     *
     * @return
     */
    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    public CRSignInCallback getCRSignInCallback() {
        return mCRSignInCallback;
    }

    // 监听CrunchyRoll登录
    public interface CRSignInCallback {

        void onSuccess(String token, String uid, String channelExt);

        void onCancel();

        void onError();
    }

}
