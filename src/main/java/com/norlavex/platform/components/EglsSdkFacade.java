/*
 * Static entry point that the game calls for sign-in, account, purchase, sharing, promotional
 * screens and lifecycle forwarding. Most methods either start one of the SDK's activities from
 * EglsBase.gameActivity or pass their arguments to the PlatformManager singleton. Many
 * user-triggered operations share one gate: they run only while isCanOperate is true, and they
 * start the shared mOperationCDT cooldown, which clears the flag while it counts down and restores
 * it when it finishes. Public static flags hold feature switches and agreement state, and
 * loginMode records which login flow eglsLogin asked for. The on* methods forward the game
 * activity's own callbacks to the float menu, payment helper, manager and EglsBase.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.components.EglsPaymentHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.others.EglsOperationActivity;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

public class EglsSdkFacade {

    public static int verifyIntervalTime = 150;

    /**
     * Read by isCommonLogin, isAutoLogin and isFastLogin, which test for 0, 1 and 2. Because it is
     * private, only setLoginMode, and eglsLogin through it, can change it.
     */
    private static int loginMode = 0;

    public static boolean isWebMode = false;

    public static boolean isCheckedAgreement = false;

    public static boolean isCheckedPolicy = false;

    /**
     * Guest sign-in is the only sign-in channel enabled by default. AliPay and WeChat pay also
     * start enabled, and the remaining switches start disabled.
     */
    public static boolean isEnableGuestSignIn = true;

    public static boolean isEnableWeChatSignIn = false;

    public static boolean isEnableQQSignIn = false;

    public static boolean isEnableGoogleSignIn = false;

    public static boolean isEnableFacebookSignIn = false;

    public static boolean isEnableCRSignIn = false;

    public static boolean isEnableAliPay = true;

    public static boolean isEnableWeChatPay = true;

    public static boolean isEnableBannerSwitch = false;

    /**
     * Read by onAccountEnter, which requests the Naver cafe once and then resets this to false. A
     * later account entry therefore opens nothing unless the flag is set again.
     */
    public static boolean isEnableOpenNaverCafeOnEnterGame = false;

    public static boolean isEnableShowChannelBindAfterPurchase = true;

    /**
     * Shared gate for the guarded operations. Each guarded method checks it first and silently
     * drops the call when it is false, without invoking any callback it was given. Only
     * OperationCooldownTimer writes it.
     */
    public static boolean isCanOperate = true;

    // Blocks repeated operations while the countdown is running.
    public static class OperationCooldownTimer extends CountDownTimer {
        public OperationCooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reopens the gate once the full countdown has run out.
            EglsSdkFacade.isCanOperate = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer calls onTick on each interval while it runs, so the flag stays false
            // for the whole countdown.
            EglsSdkFacade.isCanOperate = false;
        }
    }

    /**
     * One instance is shared by every guarded method: 1500 ms in total with 1000 ms ticks. A
     * guarded call therefore locks out all other guarded calls for about 1.5 s, not only repeats
     * of itself.
     */
    public static OperationCooldownTimer mOperationCDT = new OperationCooldownTimer(1500, 1000);

    public static void setUseServerType(int serverType) {
        PlatformManager.getInstance().setServerIndex(serverType);
    }

    /**
     * No range check is made, so any int is stored. Any value other than 0, 1 or 2 makes
     * isCommonLogin, isAutoLogin and isFastLogin all return false.
     */
    public static void setLoginMode(int _loginMode) {
        loginMode = _loginMode;
    }

    /**
     * isEglsPublisher tests for gamePublisher 0 and isELivePublisher for 1. Any other value makes
     * both return false.
     */
    public static boolean isEglsPublisher() {
        return Settings.gamePublisher == 0;
    }

    public static boolean isELivePublisher() {
        return Settings.gamePublisher == 1;
    }

    /**
     * These four methods do exact, case-sensitive matches against Settings.clientVersionStatus.
     * The literal is the receiver of equals, so a null status makes all four return false instead
     * of throwing.
     */
    public static boolean isReview() {
        return "REVIEW".equals(Settings.clientVersionStatus);
    }

    public static boolean isBeta() {
        return "BETA".equals(Settings.clientVersionStatus);
    }

    public static boolean isRelease() {
        return "RELEASE".equals(Settings.clientVersionStatus);
    }

    public static boolean isGovernment() {
        return "GOVERNMENT".equals(Settings.clientVersionStatus);
    }

    /**
     * Shared body of every purchase and subscribe entry point. It runs the input checks in order
     * and shows the same tip_45 toast for whichever check fails first. When every check passes, it
     * packs the order details, app metadata, currency and the last account's role data into a
     * Bundle and starts EglsPurchaseActivity with it. The caller gets no return value and no
     * signal when the order is rejected.
     */
    private static void handlePurchase(String amount, String productId, String productName, String cpOrderInfo, String purchaseType, int flags) {
        if (isCanOperate) {
            // The cooldown starts before any check. Even a rejected call, or one made with no
            // account, blocks the other guarded operations for about 1.5 s.
            EglsSdkFacade.mOperationCDT.start();
            // With no signed-in account there is no role data to attach, so the call ends here
            // without a toast.
            if (PlatformManager.getInstance().getLastAccount() == null) {
                return;
            }
            // When the build has payment turned off, that rejection comes before every input
            // check.
            if (EglsBase.isNonePay()) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));
            } else if (FormatUtil.isEmpty(amount) || amount.equals("0") || amount.equals("0.0") || amount.equals("0.00")) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));
            } else if (FormatUtil.isEmpty(productId)) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));
            } else if (FormatUtil.isEmpty(productName)) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));
            } else if (EglsBase.isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));
            } else {
                // Both values are read from the app's manifest metadata. A missing key gives false
                // for the sandbox switch and "" for the extra parameter.
                boolean isSandboxEnabled = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("EGLS_SANDBOX_ENABLE", false);
                String otherParam = AppUtil.getAppMeta(EglsBase.gameActivity).getString("EGLS_PAY_OTHER_PARAM", "");
                Bundle bundle = new Bundle();
                bundle.putString("amount", amount);
                bundle.putString("productId", productId);
                bundle.putString("productName", productName);
                bundle.putString("cpOrderInfo", cpOrderInfo);
                bundle.putString("payUnit", Settings.eglsPayCurrency);
                bundle.putBoolean("isSandboxMode", isSandboxEnabled);
                bundle.putString("otherParam", otherParam);
                // flags is 0 from the four-argument entry points and comes from the caller in the
                // overloads that take an int.
                bundle.putInt("flag", flags);
                // The server, role and level fields are read from the last account at this moment,
                // not later when the purchase screen finishes.
                bundle.putString("serverId", PlatformManager.getInstance().getLastAccount().getServerId());
                bundle.putString("roleId", PlatformManager.getInstance().getLastAccount().getRoleId());
                bundle.putInt("roleLevel", PlatformManager.getInstance().getLastAccount().getRoleLevel());
                bundle.putInt("vipLevel", PlatformManager.getInstance().getLastAccount().getVipLevel());
                // Public callers pass only "inapp" or "subs". The empty check falls back to
                // "inapp" if no type is given.
                bundle.putString("purchaseType", FormatUtil.isEmpty(purchaseType) ? "inapp" : purchaseType);
                Intent intent = new Intent(EglsBase.gameActivity, EglsPurchaseActivity.class);
                intent.putExtras(bundle);
                EglsBase.gameActivity.startActivity(intent);
            }
        }
    }

    public static void setEnableGuestSignIn(boolean enableGuestSignIn) {
        isEnableGuestSignIn = enableGuestSignIn;
    }

    public static void setEnableWeChatSignIn(boolean enableWeChatSignIn) {
        isEnableWeChatSignIn = enableWeChatSignIn;
    }

    public static void setEnableQQSignIn(boolean enableQQSignIn) {
        isEnableQQSignIn = enableQQSignIn;
    }

    public static void setEnableGoogleSignIn(boolean enableGoogleSignIn) {
        isEnableGoogleSignIn = enableGoogleSignIn;
    }

    public static void setEnableFacebookSignIn(boolean enableFacebookSignIn) {
        isEnableFacebookSignIn = enableFacebookSignIn;
    }

    public static void setEnableCRSignIn(boolean enableCRSignIn) {
        isEnableCRSignIn = enableCRSignIn;
    }

    public static void setEnableAliPay(boolean enableAliPay) {
        isEnableAliPay = enableAliPay;
    }

    public static void setEnableWeChatPay(boolean enableWeChatPay) {
        isEnableWeChatPay = enableWeChatPay;
    }

    public static void setEnableBannerSwitch(boolean enableBannerSwitch) {
        isEnableBannerSwitch = enableBannerSwitch;
    }

    public static boolean isCommonLogin() {
        return loginMode == 0;
    }

    public static boolean isAutoLogin() {
        return 1 == loginMode;
    }

    public static boolean isFastLogin() {
        return 2 == loginMode;
    }

    public static FacebookHelper getFacebookHelper() {
        return FacebookHelper.getInstance();
    }

    public static GoogleGamesHelper getGoogleGamesHelper() {
        return GoogleGamesHelper.getInstance();
    }

    public static FacebookLogger getFacebookLogger() {
        return FacebookLogger.getInstance();
    }

    public static void initApplication(Application app) {
        PlatformManager.getInstance().initApplication(app);
    }

    public static void initActivity(Activity activity, String appVersion, SDKActionHandler actionHandler) {
        PlatformManager.getInstance().initSdk(activity, appVersion, actionHandler);
    }

    /**
     * The float menu is shown or hidden only when the native layer has a user record. Before that,
     * showFloateMenu and hideFloateMenu do nothing.
     */
    public static void showFloateMenu() {
        if(EglsNative.isHaveUserRecord()) {
            EglsFloatMenuManager.getInstance().show();
        }
    }

    public static void hideFloateMenu() {
        if(EglsNative.isHaveUserRecord()) {
            EglsFloatMenuManager.getInstance().hide();
        }
    }

    public static void setEnableShowFloateMenu(boolean isEnable){
        EglsFloatMenuManager.getInstance().setEnableShow(isEnable);
    }

    /**
     * This does not sign anything out by itself. It only calls setInited(true), which is the same
     * step eglsSwitch takes before reopening sign-in.
     */
    public static void eglsLogout() {
        PlatformManager.getInstance().setInited(true);
    }

    public void channelLogoutLightly(String type) {
        if (isCanOperate) {
            EglsSdkFacade.mOperationCDT.start();
            // type is passed on unchanged. No default is substituted for null here, unlike
            // channelLoginLightly.
            PlatformManager.getInstance().setThirdPartyNeedLogout(type);
        }
    }

    /**
     * Acts only when there is a signed-in account; with no last account the call does nothing. It
     * is not gated by the cooldown and leaves loginMode as it was.
     */
    public static void eglsSwitch() {
        if (PlatformManager.getInstance().getLastAccount() != null) {
            PlatformManager.getInstance().setInited(true);
            Intent intent = new Intent(EglsBase.gameActivity, EglsSignInActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    public static void eglsBind() {
        if (PlatformManager.getInstance().getLastAccount() != null
                && PlatformManager.getInstance().getLastAccount().isBindable()
                && EglsBase.gameActivity != null) {
            Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    /**
     * Chooses a screen from the first stored account row. account_type "0" opens
     * EglsChannelBindActivity. Any other value opens EglsUserCenterActivity, and so do no rows and
     * a null cursor, because accountType then stays null.
     */
    public static void eglsUserCenter() {
        AccountDatabase accountDatabase = new AccountDatabase(EglsBase.gameActivity);
        Cursor cursor = accountDatabase.queryAccounts();
        String accountType = null;
        if (cursor != null && cursor.moveToFirst()) {
            accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        }
        // The cursor and the database are closed before any activity starts, so only the extracted
        // string is used after this point.
        if (cursor != null) cursor.close();
        accountDatabase.close();
        if ("0".equals(accountType)) {
            Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(EglsBase.gameActivity, EglsUserCenterActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    /**
     * Guarded by the cooldown. mode is stored through setLoginMode before startActivity, so the
     * chosen flow is already recorded when EglsSignInActivity is launched.
     */
    public static void eglsLogin(int mode) {
        if (isCanOperate) {
            Intent intent = new Intent(EglsBase.gameActivity, EglsSignInActivity.class);
            EglsSdkFacade.mOperationCDT.start();
            // With no user record the float menu is prepared for a first login; otherwise it is
            // hidden. The mail, mobile and channel login methods below repeat this same step.
            if(!EglsNative.isHaveUserRecord()) {
                EglsFloatMenuManager.getInstance().prepare();
            } else {
                EglsFloatMenuManager.getInstance().hide();
            }
            setLoginMode(mode);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    public static void eglsPurchase(String amount, String productId, String productName, String cpOrderInfo) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "inapp", 0);
    }

    public static void eglsSubscribe(String amount, String productId, String productName, String cpOrderInfo) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "subs", 0);
    }

    /**
     * Same as the four-argument form, except that flags is passed through to the purchase bundle.
     */
    public static void eglsPurchase(String amount, String productId, String productName, String cpOrderInfo, int flags) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "inapp", flags);
    }

    /**
     * Shows a confirmation dialog. The positive button reports onHandleExit(true) and the negative
     * button reports onHandleExit(false). Both dismiss the dialog first. With no SDKActionHandler
     * registered the choice is dropped, and this method never finishes the activity itself.
     */
    public static void eglsExit() {
        String title = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_1);
        String positiveStr = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_2);
        String negativeStr = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_3);
        String message = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_67);
        DialogUtil.showDialog(EglsBase.gameActivity, title, message,
                true, positiveStr, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int actionCode) {
                        dialog.dismiss();
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleExit(true);
                        }
                    }
                }, negativeStr, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int actionCode) {
                        dialog.dismiss();
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleExit(false);
                        }
                    }
                });
    }

    /**
     * Not gated by the cooldown. callback is passed to queryAccount unchanged.
     */
    public static void accountQuery(OnSimpleActionCallback callback) {
        PlatformManager.getInstance().queryAccount(callback);
    }


    /**
     * null is passed in place of a current password, so only the new password is supplied to
     * changePassword.
     */
    public static void pwdModifyLightly(String newPassword, OnSimpleActionCallback callback) {
        if (isCanOperate) {
            EglsSdkFacade.mOperationCDT.start();
            PlatformManager.getInstance().changePassword(null, newPassword, callback);
        }
    }

    /**
     * Both password-reset calls are guarded by the cooldown. Sending a captcha and then submitting
     * the reset within about 1.5 s drops the second call.
     */
    public static void pwdResetRequestLightly(String username, String captcha, OnSimpleActionCallback callback) {
        if (isCanOperate) {
            EglsSdkFacade.mOperationCDT.start();
            PlatformManager.getInstance().resetPassword(username, captcha, callback);
        }
    }

    public static void pwdResetCaptchaLightly(String username, OnSimpleActionCallback callback) {
        if (isCanOperate) {
            EglsSdkFacade.mOperationCDT.start();
            PlatformManager.getInstance().sendPasswordResetCaptcha(username, callback);
        }
    }

    /**
     * The email and password go to the same loginWithAccount call that mobileLoginLightly uses.
     */
    public static void mailLoginLightly(Activity activity, String email, String password) {
        if (isCanOperate) {
            mOperationCDT.start();
            if(!EglsNative.isHaveUserRecord()){
                EglsFloatMenuManager.getInstance().prepare();
            } else {
                EglsFloatMenuManager.getInstance().hide();
            }
            // Every Lightly login method passes true as the last argument, while
            // channelBindLightly calls overloads that have no such argument.
            PlatformManager.getInstance().loginWithAccount(activity, email, password, true);
        }
    }

    /**
     * The argument order differs from the manager call. This method takes (email, password,
     * captcha) but passes (email, captcha, password).
     */
    public static void mailRegisterRequestLightly(String email, String password, String captcha) {
        if (isCanOperate) {
            mOperationCDT.start();
            PlatformManager.getInstance().registerMailAndLogin(email, captcha, password);
        }
    }

    public static void mailRegisterVerifyLightly(String email, OnSimpleActionCallback callback) {
        if (isCanOperate) {
            mOperationCDT.start();
            PlatformManager.getInstance().sendMailRegisterCode(email, callback);
        }
    }

    /**
     * Bind requests and bind-code requests skip the cooldown gate, unlike the register and login
     * methods.
     */
    public static void mailBindRequestLightLy(String email, String password, String captcha) {
        PlatformManager.getInstance().bindMailAccount(email, captcha, password);
    }

    public static void mailBindVerifyLightly(String email, OnSimpleActionCallback callback) {
        PlatformManager.getInstance().sendMailBindCode(email, callback);
    }

    public static void mobileLoginLightly(Activity activity, String mobile, String password) {
        if (isCanOperate) {
            mOperationCDT.start();
            if(!EglsNative.isHaveUserRecord()){
                EglsFloatMenuManager.getInstance().prepare();
            } else {
                EglsFloatMenuManager.getInstance().hide();
            }
            PlatformManager.getInstance().loginWithAccount(activity, mobile, password, true);
        }
    }

    /**
     * Swaps the argument order in the same way as mailRegisterRequestLightly: captcha goes before
     * password in the manager call.
     */
    public static void mobileRegisterRequestLightly(String mobile, String password, String captcha) {
        if (isCanOperate) {
            mOperationCDT.start();
            PlatformManager.getInstance().registerMobileAndLogin(mobile, captcha, password);
        }
    }

    public static void mobileRegisterVerifyLightly(String mobile, OnSimpleActionCallback callback) {
        if (isCanOperate) {
            mOperationCDT.start();
            PlatformManager.getInstance().sendMobileRegisterCode(mobile, callback);
        }
    }

    public static void mobileBindRequestLightly(String mobile, String password, String captcha) {
        PlatformManager.getInstance().bindMobileAccount(mobile, captcha, password);
    }

    public static void mobileBindVerifyLightly(String mobile, OnSimpleActionCallback callback) {
        PlatformManager.getInstance().sendMobileBindCode(mobile, callback);
    }

    /**
     * type chooses the channel. "0" is guest, "2" Google, "3" Facebook, "4" WeChat, "5" QQ, and
     * "6" has its own manager method. Null, empty or any other value falls back to
     * loginWithLastAccount.
     */
    public static void channelLoginLightly(Activity activity, String type) {
        if (isCanOperate) {
            mOperationCDT.start();
            if(!EglsNative.isHaveUserRecord()){
                EglsFloatMenuManager.getInstance().prepare();
            } else {
                EglsFloatMenuManager.getInstance().hide();
            }

            // Turning null into "" lets the equals chain run without a null check and sends null
            // to the last-account fallback.
            if (type == null) {
                type = "";
            }
            if (type.equals("0")) {
                PlatformManager.getInstance().loginAsGuest(activity, true);
            } else if (type.equals("4")) {
                PlatformManager.getInstance().loginWithWeChat(activity, true);
            } else if (type.equals("5")) {
                PlatformManager.getInstance().loginWithQQ(activity, true);
            } else if (type.equals("2")) {
                PlatformManager.getInstance().loginWithGoogleAccount(activity, true);
            } else if (type.equals("3")) {
                PlatformManager.getInstance().loginWithFacebookAccount(activity, true);
            } else if (type.equals("6")) {
                PlatformManager.getInstance().loginWithCrunchyroll(activity, true);
            } else {
                PlatformManager.getInstance().loginWithLastAccount(activity, true);
            }
        }
    }

    /**
     * Uses the same type codes as channelLoginLightly, but calls the one-argument manager methods,
     * and "5" goes to loginWithTencent rather than loginWithQQ. There is no "0" branch, so guest
     * and unknown types do nothing. It needs a signed-in account and is not gated by the cooldown.
     */
    public static void channelBindLightly(Activity activity, String type) {
        if (PlatformManager.getInstance().getLastAccount() == null) {
            return;
        }
        if (type == null) {
            type = "";
        }
        if (type.equals("4")) {
            PlatformManager.getInstance().loginWithWeChat(activity);
        } else if (type.equals("5")) {
            PlatformManager.getInstance().loginWithTencent(activity);
        } else if (type.equals("2")) {
            PlatformManager.getInstance().loginWithGoogle(activity);
        } else if (type.equals("3")) {
            PlatformManager.getInstance().loginWithFacebook(activity);
        } else if (type.equals("6")) {
            PlatformManager.getInstance().loginWithCrunchyroll(activity);
        }
    }

    public static void channelPurchaseLightly(String amount, String productId, String productName, String cpOrderInfo) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "inapp", 0);
    }

    public static void channelSubscribeLightly(String amount, String productId, String productName, String cpOrderInfo) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "subs", 0);
    }

    public static void channelPurchaseLightly(String amount, String productId, String productName, String cpOrderInfo, int flags) {
        handlePurchase(amount, productId, productName, cpOrderInfo, "inapp", flags);
    }

    public static void setPermissionContent(String content) {
        Settings.permissionContent = content;
    }

    /**
     * type chooses the channel: 1 WeChat, 2 Weibo, 3 Tencent, 4 Facebook, 5 LINE, 6 Naver. Any
     * other value returns without reporting anything. Each branch picks one share form by
     * priority: a non-empty url gives a link share, else a non-empty imageUrl gives an image
     * share, else non-empty content gives a text share, else no call is made. Results reach
     * onHandleShare(status, type, message), with status 0 for success, 1 for cancel and 2 for
     * error.
     */
    public static void eglsShare(final Activity activity, int type, String title, String content, String imageUrl, String url, boolean isToTimeline) {
        switch (type) {
            case 6:
                NaverHelper.NaverShareCallback nvCallback = new NaverHelper.NaverShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 6, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(2, 6, "");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 6, "");
                        }
                    }
                };
                // For example, with url empty, imageUrl empty and content "hi", this branch calls
                // shareText with the title and "hi".
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        if (!FormatUtil.isEmpty(content)) {
                            NaverHelper.getInstance().shareText(activity, title, content, nvCallback);
                        }
                    } else {
                        NaverHelper.getInstance().shareImage(activity, title, content, imageUrl, nvCallback);
                    }
                } else {
                    // Naver has no link form here. The url is sent as the text body in place of
                    // content.
                    NaverHelper.getInstance().shareText(activity, title, url, nvCallback);
                }
                break;
            case 1:
                WeChatSocialHelper.WeChatShareCallback wxCallback = new WeChatSocialHelper.WeChatShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 1, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            // WeChat and Weibo are the only branches that forward the error
                            // message. The others report an empty string.
                            EglsBase.getSDKActionHandler().onHandleShare(2, 1, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 1, "");
                        }
                    }
                };
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        if (!FormatUtil.isEmpty(content)) {
                            WeChatSocialHelper.getInstance().shareText(activity, content, isToTimeline, wxCallback);
                        }
                    } else {
                        // isToTimeline is used only in this WeChat branch; the other channels
                        // ignore it.
                        WeChatSocialHelper.getInstance().shareImage(activity, imageUrl, isToTimeline, wxCallback);
                    }
                } else {
                    WeChatSocialHelper.getInstance().shareLink(activity, title, content, imageUrl, url, isToTimeline, wxCallback);
                }
                break;
            case 2:
                WeiBoHelper.WeiBoShareCallback wbCallback = new WeiBoHelper.WeiBoShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 2, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(2, 2, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 2, "");
                        }
                    }
                };
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        if (!FormatUtil.isEmpty(content)) {
                            WeiBoHelper.getInstance().shareText(activity, title, content, wbCallback);
                        }
                    } else {
                        WeiBoHelper.getInstance().shareImage(activity, title, content,imageUrl, wbCallback);
                    }
                } else {
                    WeiBoHelper.getInstance().shareLink(activity, title, content, imageUrl, url, wbCallback);
                }
                break;
            case 3:
                TencentHelper.TencentShareCallback txCallback = new TencentHelper.TencentShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 3, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(2, 3, "");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 3, "");
                        }
                    }
                };
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        if (!FormatUtil.isEmpty(content)) {
                            TencentHelper.getInstance().shareText(activity, title, content, txCallback);
                        }
                    } else {
                        // Tencent image shares send only imageUrl; title and content are left out.
                        TencentHelper.getInstance().shareImage(activity, imageUrl, txCallback);
                    }
                } else {
                    TencentHelper.getInstance().shareLink(activity, title, content, url, txCallback);
                }
                break;
            case 4:
                FacebookHelper.FacebookShareCallback fbCallback = new FacebookHelper.FacebookShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 4, "");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(2, 4, "");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 4, "");
                        }
                    }
                };
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        // Facebook has no text form. A request with only content, or with nothing
                        // at all, makes no call and fires no callback.
                        if (FormatUtil.isEmpty(content)) {
                            // Nothing
                        }
                    } else {
                        FacebookHelper.getInstance().shareImage(activity, imageUrl, fbCallback);
                    }
                } else {
                    FacebookHelper.getInstance().shareLink(activity, url, fbCallback);
                }
                break;
            case 5:
                LINEHelper.LINEShareCallback lineCallback = new LINEHelper.LINEShareCallback() {
                    @Override
                    public void onCancel() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(1, 5, "");
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(2, 5, "");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onHandleShare(0, 5, "");
                        }
                    }
                };
                if (FormatUtil.isEmpty(url)) {
                    if (FormatUtil.isEmpty(imageUrl)) {
                        if (!FormatUtil.isEmpty(content)) {
                            // LINE sends only content for text and only url for links; title is
                            // not used in any LINE branch.
                            LINEHelper.getInstance().shareText(activity, content, lineCallback);
                        }
                    } else {
                        LINEHelper.getInstance().shareImage(activity, imageUrl, lineCallback);
                    }
                } else {
                    LINEHelper.getInstance().shareLink(activity, url, lineCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The permission is ignored when it is empty, WRITE_EXTERNAL_STORAGE or SYSTEM_ALERT_WINDOW.
     * Any other string is added to the manager's necessary-permission collection as given.
     */
    public static void addNecessaryPermission(String permission) {
        if (!FormatUtil.isEmpty(permission) && !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && !Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            PlatformManager.getInstance().getNecPermissions().add(permission);
        }
    }

    public static void addFlavorsBasePackage(String basePackage) {
        PlatformManager.getInstance().setResourcePackage(basePackage);
    }

    public static void openFiveStarReview(Activity activity, OnSimpleActionCallback callback) {
        // callback is stored through setInitCallback before EglsOperationActivity starts with
        // activityType "APP_RATING".
        PlatformManager.getInstance().setInitCallback(callback);
        Intent intent = new Intent(activity, EglsOperationActivity.class);
        intent.putExtra("activityType", "APP_RATING");
        activity.startActivity(intent);
    }

    /**
     * The follow callback is stored through setAccountCallback and the share callback through
     * setLoginCallback. The two booleans travel as the isEnableJoin and isEnableShare extras,
     * together with activityType "FACEBOOK_OPERATION".
     */
    public static void openFacebookOperation(Activity activity, boolean isEnableJoinPage, boolean isEnableSharePage, OnSimpleActionCallback followCallback, OnSimpleActionCallback shareCallback) {
        PlatformManager.getInstance().setAccountCallback(followCallback);
        PlatformManager.getInstance().setLoginCallback(shareCallback);
        Intent intent = new Intent(activity, EglsOperationActivity.class);
        intent.putExtra("activityType", "FACEBOOK_OPERATION");
        intent.putExtra("isEnableJoin", isEnableJoinPage);
        intent.putExtra("isEnableShare", isEnableSharePage);
        activity.startActivity(intent);
    }

    public static void openLINEPromotion(Activity activity, OnSimpleActionCallback callback) {
        // callback is stored through setRebindCallback before EglsOperationActivity starts with
        // activityType "LINE_PROMOTION".
        PlatformManager.getInstance().setRebindCallback(callback);
        Intent intent = new Intent(activity, EglsOperationActivity.class);
        intent.putExtra("activityType", "LINE_PROMOTION");
        activity.startActivity(intent);
    }

    public static void setRoleInfo(Bundle roleInfo) {
        // A null Bundle is ignored rather than passed to the manager.
        if (roleInfo != null) {
            PlatformManager.getInstance().setRoleInfo(roleInfo);
        }
    }

    /**
     * Outside CN publishment, this checks each store for unfinished purchases, may request the
     * Naver cafe once, and signs Google Games achievements in or out to match the last account.
     * requestSdkActivity("") then runs for every publishment. Any exception is printed and
     * swallowed, so a failure in an earlier step also skips requestSdkActivity.
     */
    public static void onAccountEnter() {
        try {
            if (!EglsBase.isCNPublishment()) {
                // The Google Play checks are chained through callbacks. Subscriptions are checked
                // only after the in-app check reports done, and locally recorded purchases are
                // checked last.
                GooglePlayHelper.getInstance().checkUnfinishedPurchaseFromGMS("inapp", new GooglePlayHelper.OnCheckUnfinishedPurchaseCallback() {
                    @Override
                    public void OnChecked() {
                        GooglePlayHelper.getInstance().checkUnfinishedPurchaseFromGMS("subs", new GooglePlayHelper.OnCheckUnfinishedPurchaseCallback() {
                            @Override
                            public void OnChecked() {
                                GooglePlayHelper.getInstance().checkUnfinishedPurchaseFromRecord();
                            }
                        });
                    }
                });
                // The MyCard and OneStore checks start right after the first Google Play call,
                // without waiting for its callbacks.
                MyCardHelper.getInstance().checkUnFinishedPurchase();
                OneStoreHelperV5.getInstance().checkUnFinishedPurchase();
                if (isEnableOpenNaverCafeOnEnterGame) {
                    NaverHelper.getInstance().requestNaverCafe(EglsBase.gameActivity, 0, EglsNative.getUserId(), false, false);
                    // The flag is cleared after one request, so the cafe is requested at most once
                    // each time the flag is set.
                    isEnableOpenNaverCafeOnEnterGame = false;
                }
                // If getLastAccount() returns null, this line throws. The catch below absorbs it,
                // and the remaining steps, including requestSdkActivity, do not run.
                if (PlatformManager.getInstance().getLastAccount().isGoogleGamesSignedIn()) {
                    GoogleGamesHelper.getInstance().signInAchievement();
                } else {
                    GoogleGamesHelper.getInstance().signOutAchievement();
                }

            }
            PlatformManager.getInstance().requestSdkActivity("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        EglsBase.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * onPause notifies the float menu before EglsBase. onResume notifies the float menu and the
     * payment helper, in that order, before EglsBase.
     */
    public static void onPause() {
        EglsFloatMenuManager.getInstance().onPause();
        EglsBase.onPause();
    }

    public static void onResume() {
        EglsFloatMenuManager.getInstance().onResume();
        EglsPaymentHelper.getInstance().onResume();
        EglsBase.onResume();
    }

    public static void onNewIntent(Intent intent) {
        // The activity's intent is replaced only when both the game activity and the intent exist.
        // The manager is still told about the intent even when it is null.
        if (EglsBase.gameActivity != null && intent != null) {
            EglsBase.gameActivity.setIntent(intent);
        }
        PlatformManager.getInstance().onNewIntent(intent);
    }

    /**
     * Tears down in a fixed order: native layer, platform manager, float menu, payment helper, and
     * EglsBase last.
     */
    public static void onDestroy() {
        EglsNative.release();
        PlatformManager.getInstance().release();
        EglsFloatMenuManager.getInstance().onDestroy();
        EglsPaymentHelper.getInstance().onDestroy();
        EglsBase.onDestroy();
    }
}
