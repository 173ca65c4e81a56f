/*
 * Connects a game to the account and payment requests that EglsNative sends. Public methods build
 * an AccountInfo, start a channel sign-in helper or call a native request, and each request stamps
 * requestStartTime. A result arrives as a "com.norlavex.support.RECEIVER" broadcast.
 * PlatformReceiver reads the action, status and message back from EglsNative, and
 * handleResultFromPlatform routes them to handlers that update currentAccount, the account
 * database and lastAccount. Those handlers report to the game's SDKActionHandler, to the
 * OnSimpleActionCallback set by the matching public call, and to the current activity, which the
 * activity lifecycle methods track through activityStack. initSdk must run first: it sets the
 * native parameters, loads the last saved account, registers the receiver and requests the
 * profile.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPaymentHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.components.EglsWatcher;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for sign-in, channel binding, verification codes and purchases sent through
 * EglsNative. Results come back as a broadcast, are routed in
 * handleResultFromPlatform, and go to stored callbacks, the game's SDKActionHandler and the
 * current activity.
 */
public class PlatformManager {
    /**
     * Created lazily by getInstance. Every entry point and many internal calls go through this one
     * object, so all fields below are process-wide state shared by every screen.
     */
    private static PlatformManager instance = null;

    // callback for external method
    private OnSimpleActionCallback initCallback = null;
    private OnSimpleActionCallback accountCallback = null;
    private OnSimpleActionCallback loginCallback = null;
    private OnSimpleActionCallback rebindCallback = null;
    /**
     * Set by sendMobileRegisterCode. It receives 0 with the response message when the mobile
     * register code is sent and 2 when that request fails. It is never cleared, so a later result
     * for the same action reaches it again.
     */
    private OnSimpleActionCallback registerCodeCallback = null;
    /**
     * Set by sendMobileBindCode. It receives 0 or 2 for SEND_MOBILE_AUTH_CODE results and stays
     * set afterwards.
     */
    private OnSimpleActionCallback bindCodeCallback = null;
    /**
     * Mail counterpart of registerCodeCallback, set by sendMailRegisterCode and answered for
     * SEND_MAIL_REGISTER_AUTH_CODE results.
     */
    private OnSimpleActionCallback mailRegisterCallback = null;
    /**
     * Mail counterpart of bindCodeCallback, set by sendMailBindCode and answered for
     * SEND_MAIL_AUTH_CODE results.
     */
    private OnSimpleActionCallback mailBindCallback = null;
    /**
     * Set by queryAccount. The QUERY_ACCOUNT branch calls it only when autoLoginPending is false,
     * then sets it to null, so one query produces one answer.
     */
    private OnSimpleActionCallback accountQueryCallback = null;
    /**
     * Set by changePassword. It gets 0 or 2 for each CHANGE_PASSWORD result and is not cleared
     * afterwards.
     */
    private OnSimpleActionCallback changePasswordCallback = null;
    /**
     * Set by sendPasswordResetCaptcha and answered by the CAPTCHA_SEND_FOR_PASSWORD_RESET branch
     * with 0 or 2.
     */
    private OnSimpleActionCallback captchaCallback = null;
    /**
     * Set by resetPassword and answered by the RESET_PASSWORD branch with 0 or 2.
     */
    private OnSimpleActionCallback resetPasswordCallback = null;

    /**
     * Tracked screens, with the most recently started or resumed one on top. Lifecycle methods
     * push, reorder and remove entries, and getTopActivity reads the top entry when a purchase
     * ends.
     */
    private Stack<EglsBaseActivity> activityStack = new Stack<>();
    /**
     * Every result forwarded through handleResultFromHelper goes to this activity. It is set on
     * create, start, resume and activity result, and set to null when startedCount drops to zero.
     * While it is null, results reach only the game handler and the callbacks.
     */
    private EglsBaseActivity currentActivity = null;
    /**
     * Only initWebView assigns it, so it stays null unless web mode ran during init. loadWebUrl
     * dereferences it.
     */
    private EglsWebView webView;
    /**
     * When true, requestProfile asks for profile "0", and a successful profile sets
     * Settings.passportHost to a fixed sandbox host instead of the host the native layer returns.
     */
    public boolean sandboxMode = false;
    /**
     * handleTokenFailure sets it to true. A login success and a channel bind success set it to
     * false. It is read only through isInited.
     */
    private boolean inited = false;
    /**
     * Guard for requestProfile so that only one profile request is outstanding. It is cleared when
     * any REQUEST_POLICY result arrives, whether that result is a success, a failure or an
     * incomplete state.
     */
    private boolean policyRequesting = false;
    /**
     * The login entry points copy their isAuto or isQuickLogin argument into it, and the
     * register-and-login methods force it to true. While it is true, the account query that ends a
     * login saves the account and calls onHandleLogin. Each reported outcome clears it.
     */
    private boolean autoLoginPending = false;
    /**
     * -1 means the default Settings.eglsPlatformServer. A value of 0 or more, set through
     * setServerIndex, is sent instead by requestProfile, but sandbox mode takes priority over
     * both.
     */
    private int serverIndex = -1;
    /**
     * Each native request method overwrites this. The router logs the current time minus this
     * value, so when requests overlap the figure is measured from the most recent one.
     */
    private long requestStartTime = 0;
    /**
     * Counts onStartActivity calls minus onStopActivity calls. onResumeActivity does not change
     * it. When it reaches 0, currentActivity is cleared.
     */
    private int startedCount = 0;
    /**
     * Created and registered in initSdk; release unregisters it and resets it to null.
     */
    private PlatformReceiver receiver = null;
    /**
     * Holds the login or bind in progress. handleLoginRequest and the bind and register entry
     * points replace it. Channel callbacks write tokens and a nickname into it, and the result
     * handlers copy server values into it before it is saved.
     */
    private AccountInfo currentAccount = null;
    /**
     * The saved account. It is loaded from the database's last row at init and replaced by
     * saveAccount. Bind, code-sending and role methods do nothing while it is null.
     */
    private AccountInfo lastAccount = null;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private PlatformManager() {
    }

    /**
     * Because the method is synchronized, the null check and the creation happen together, so
     * threads calling at the same time all receive the same object.
     */
    public static synchronized PlatformManager getInstance() {
        if (null == instance) {
            instance = new PlatformManager();
        }
        return instance;
    }

    /**
     * Handlers receive channel-bind code 1 for cancel, 2 for error and 0 for success (see
     * handleChannelBindSuccess). Login callbacks use the same codes.
     */
    private void handleChannelBindCancel(int requestState, int requestAction, int responseStatus, String responseMessage) {
        // Every handler logs its four arguments both to the debug output and to EglsWatcher, so a
        // result can be matched to its request in either trace.
        EglsTester.printDebug("handleChannelBindCancel(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        EglsWatcher.getInstance().appendText("handleChannelBindCancel(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        if (EglsBase.isHaveSDKActionHandler()) {
            // A cancel passes a null type and nickname. Only handleChannelBindSuccess passes the
            // bound account's type and nickname.
            EglsBase.getSDKActionHandler().onHandleChannelBind(1, null, null, responseMessage);
        }

        // The activity receives the raw action, status and message so that it can update its own
        // UI. Most handlers in this class end with this same guarded forwarding.
        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleChannelBindError(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleChannelBindError(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        EglsWatcher.getInstance().appendText("handleChannelBindError(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        if (EglsBase.isHaveSDKActionHandler()) {
            // Error code 2 carries the message unchanged. For ACCOUNT_REPEAT, the bind branches
            // pass a localized tip in place of the server message.
            EglsBase.getSDKActionHandler().onHandleChannelBind(2, null, null, responseMessage);
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    // isBind: true binds the channel account to the signed-in account, false signs in with it
    private void handleLoginRequest(Activity activity, final boolean isBind, AccountInfo accountInfo) {
        EglsTester.printDebug("handleLoginRequest(" + isBind + "):accountType = " + accountInfo.getAccountType());
        // currentAccount is replaced before any helper starts, because the channel callbacks write
        // into currentAccount and the result handlers read it later. A second login started before
        // the first one finishes overwrites it.
        currentAccount = accountInfo;
        String accountType = currentAccount.getAccountType();
        // accountType must be non-null. "0" is a guest login, "1" is an account login, and "2"
        // through "6" each start a channel helper. Any other code returns without sending a
        // request or calling a handler.
        if (accountType.equals("0")) {
            currentAccount.setNickname(activity.getString(R.string.egls_agp_text_guest));
            // The guest id is the device serial number followed by the device unique number, which
            // is the same string given to EglsNative.setMac at init.
            requestGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        } else if (accountType.equals("1")) {
            // Only the sign-in screen checks for a missing password. When the login starts from
            // any other screen, an empty password is sent as it is.
            if (isSignInActivity()) {
                // An empty stored password ends the login here. The screen shows a tip, hides its
                // progress, is told the password changed and switches to its account sign-in UI.
                // No game handler or callback hears about this attempt.
                if (currentAccount.getUserPassword() == null || currentAccount.getUserPassword().length() == 0) {
                    LogUtil.toast(activity, activity.getString(R.string.egls_agp_sys_tip_9));
                    currentActivity.hideProgress();
                    ((EglsSignInActivity) currentActivity).setPasswordChanged(true);
                    ((EglsSignInActivity) currentActivity).setAction(Action.UI.SIGN_IN_EGLS.ordinal());
                    return;
                }
                ((EglsSignInActivity) currentActivity).setPasswordChanged(false);
            }
            // The stored account and password go through AppUtil.deCode before they are sent. The
            // decoded account also becomes the nickname.
            currentAccount.setNickname(AppUtil.deCode(currentAccount.getUserAccount()));
            requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
        } else if (accountType.equals("4")) {
            // This channel's helper returns a single data string. The success callback stores it
            // as the channel token, with an empty channel uid.
            WeChatSocialHelper.getInstance().requestLogin(activity, new WeChatSocialHelper.WeChatSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("WeChatSignInCallback -> onCancel()");
                    // In both bind mode and login mode, a cancel or error reports requestState 1,
                    // status FAIL and the LOGIN action, so the activity sees the login action even
                    // while a bind is failing.
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + errCode);
                    EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + message);
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "" + errCode);
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "" + errCode);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data = ******");
                    // The user account is blanked on success in every channel callback, so the
                    // channel token and uid are the credentials this account carries forward.
                    currentAccount.setChannelToken(data);
                    currentAccount.setChannelUid("");
                    currentAccount.setUserAccount("", false);
                    if (isBind) {
                        // The argument order differs between the two calls: requestChannelBind
                        // takes token then channel id, while requestChannelAuth takes channel id
                        // then token.
                        requestChannelBind("" + Action.Request.BIND_THIRD_WE_CHAT.ordinal(), data, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), "", data, "");
                    }
                }
            });
        } else if (accountType.equals("5")) {
            // For this channel, openId becomes the channel uid, and the nickname comes from the
            // helper.
            TencentHelper.getInstance().requestLogin(activity, new TencentHelper.TencentSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("TencentSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("TencentSignInCallback -> onError()");
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String openId, String token, String nickname) {
                    // The uid-like openId is logged in plain text while the token is masked, as in
                    // the other channel callbacks.
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + openId);
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():token = ******");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(openId);
                    currentAccount.setNickname(nickname);
                    currentAccount.setUserAccount("", false);
                    if (isBind) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_QQ.ordinal(), token, openId);
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_QQ.ordinal(), openId, token, "");
                    }
                }
            });
        } else if (accountType.equals("2")) {
            // For this channel and the next, the helper returns token, uid and nickname in that
            // order, and the callbacks store them the same way before binding or authenticating.
            GoogleSignInHelper.getInstance().requestLogin(activity, new GoogleSignInHelper.GoogleSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("GoogleSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("GoogleSignInCallback -> onError()");
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String token, String uid, String nickname) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + uid);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():data = ******");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickname(nickname);
                    currentAccount.setUserAccount("", false);
                    if (isBind) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_GOOGLE.ordinal(), token, uid);
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), uid, token, "");
                    }
                }
            });
        } else if (accountType.equals("3")) {
            // Same flow as the helper above: a cancel or an error maps to code 1 or 2 depending on
            // isBind, and a success sends the credentials on.
            FacebookHelper.getInstance().requestLogin(activity, new FacebookHelper.FacebookSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("FacebookSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("FacebookSignInCallback -> onError()");
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String token, String uid, String nickname) {
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + uid);
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token = ******");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickname(nickname);
                    currentAccount.setUserAccount("", false);
                    if (isBind) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_FACEBOOK.ordinal(), token, uid);
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), uid, token, "");
                    }
                }
            });
        } else if (accountType.equals("6")) {
            // All five conditions must hold to reuse the stored credentials: the helper has no
            // pending logout, this is a login rather than a bind, and the channel uid, token and
            // ext are all non-empty. For example, a saved row with an empty extra_4 makes the
            // helper sign in again.
            if (!CrunchyRollHelper.getInstance().isNeedLogout() && !isBind && !FormatUtil.isEmpty(currentAccount.getChannelUid())
                    && !FormatUtil.isEmpty(currentAccount.getChannelToken()) && !FormatUtil.isEmpty(currentAccount.getChannelExt())) {
                // reuse the stored channel credentials
                String channelUid = currentAccount.getChannelUid();
                String channelToken = currentAccount.getChannelToken();
                String channelExt = currentAccount.getChannelExt();
                requestChannelAuth("" + Action.Request.LOGIN_THIRD_CR.ordinal(), channelUid, channelToken, channelExt);
            } else {
                // The helper receives EglsNative.getPassportUrl(), which is the same value a
                // successful profile result copies into Settings.passportHost outside sandbox
                // mode.
                CrunchyRollHelper.getInstance().requestLogin(activity, EglsNative.getPassportUrl(), new CrunchyRollHelper.CRSignInCallback() {
                    @Override
                    public void onCancel() {
                        EglsTester.printDebug("CRSignInCallback -> onCancel()");
                        if (isBind) {
                            handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        } else {
                            handleLoginCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        }
                    }

                    @Override
                    public void onError() {
                        EglsTester.printDebug("CRSignInCallback -> onError()");
                        if (isBind) {
                            handleChannelBindError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        } else {
                            handleLoginError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        }
                    }

                    @Override
                    public void onSuccess(String token, String uid, String channelExt) {
                        EglsTester.printDebug("CRSignInCallback -> onSuccess()");
                        currentAccount.setChannelToken(token);
                        currentAccount.setChannelUid(uid);
                        // This channel always gets the fixed nickname shown. channelExt is kept on
                        // the account so that a later login can take the stored-credential path
                        // above.
                        currentAccount.setNickname("Crunchyroll Player");
                        currentAccount.setUserAccount("", false);
                        currentAccount.setChannelExt(channelExt);
                        if (isBind) {
                            requestChannelBind("" + Action.Request.BIND_THIRD_CR.ordinal(), token, uid);
                        } else {
                            requestChannelAuth("" + Action.Request.LOGIN_THIRD_CR.ordinal(), uid, token, channelExt);
                        }
                    }
                });
            }
        }
    }

    private void handleChannelBindSuccess(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleChannelBindSuccess(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        EglsWatcher.getInstance().appendText("handleChannelBindSuccess(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        // The type and nickname are read before the database step, so the game receives the bound
        // account's own values.
        String type = currentAccount.getAccountType();
        String name = currentAccount.getNickname();
        EglsTester.printDebug("handleChannelBindSuccess():bindAccountType = " + type);
        EglsTester.printDebug("handleChannelBindSuccess():bindNickname = " + name);

        // The last saved row supplies the Egls identity. The login type, Egls account, uid and
        // token are copied into currentAccount, so the bound account keeps the identity that is
        // already signed in.
        AccountDatabase accountDatabase = new AccountDatabase(EglsBase.gameActivity);

        Cursor cursor = accountDatabase.queryLastAccount();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                currentAccount.setLoginType(loginType);
                String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                currentAccount.setEglsAccount(eglsAccount);
                String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                currentAccount.setEglsUid(eglsUid);
                String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                currentAccount.setEglsToken(eglsToken);

                // For mobile and mail binds, the user account that was typed in is also recorded
                // as the bound mobile or mail.
                if (requestAction == Action.Request.BIND_MOBILE.ordinal()) {
                    currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
                } else if (requestAction == Action.Request.BIND_MAIL.ordinal()) {
                    currentAccount.setBindMail(currentAccount.getUserAccount(), true);
                }

                // Only a guest row is replaced. Its row is deleted, currentAccount is inserted in
                // its place and becomes lastAccount, so the next init loads the bound account.
                // When the last row has any other type, the database and lastAccount stay as they
                // were.
                if (accountType.equals("0")) {
                    accountDatabase.beginUpdate();
                    accountDatabase.deleteAccount(eglsAccount);
                    // deleteWhere removes any other row with the same Egls account, which
                    // currentAccount now shares with the deleted row.
                    accountDatabase.deleteWhere("egls_account", currentAccount.getEglsAccount());
                    accountDatabase.insertAccount(currentAccount);

                    PlatformManager.getInstance().saveAccount(currentAccount);

                    EglsTester.printDebug("handleChannelBindSuccess():guest account has changed");
                    EglsWatcher.getInstance().appendText("handleChannelBindSuccess():guest account has changed");
                } else {
                    EglsTester.printDebug("handleChannelBindSuccess():channel account has added");
                    EglsWatcher.getInstance().appendText("handleChannelBindSuccess():channel account has added");
                }
            }
            // The cursor is closed only when one was returned, and the database is closed in
            // either case before the game is notified.
            cursor.close();
        }

        accountDatabase.close();

        if (EglsBase.isHaveSDKActionHandler()) {
            // Success is code 0, together with the bound channel's type and nickname captured
            // above.
            EglsBase.getSDKActionHandler().onHandleChannelBind(0, type, name, responseMessage);
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleTokenFailure(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleTokenFailure(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        // Note that a rejected login marks the manager as inited, while the success paths set this
        // flag to false.
        PlatformManager.getInstance().setInited(true);

        // Account and guest logins reset nothing. A channel login marks its helper as needing
        // logout. For type "6" this also turns off the stored-credential path in
        // handleLoginRequest on the next attempt.
        if (requestAction == Action.Request.LOGIN_QUICK.ordinal() || requestAction == Action.Request.LOGIN.ordinal()) {
            // do nothing...
        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        }

        if (EglsBase.isHaveSDKActionHandler()) {
            // For a rejected login, the game hears only onHandleTokenFailure and not
            // onHandleLogin. The composed tip reaches the activity as the message.
            EglsBase.getSDKActionHandler().onHandleTokenFailure();
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleLoginSuccess(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleLoginSuccess(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        // The inited flag is cleared on every successful login, before the account query is sent.
        setInited(false);

        // getUserNewSign is parsed as an int. "0" logs a completed-registration event tagged
        // "guest", any other number logs nothing, and an empty value skips the parse. A
        // non-numeric value would throw from parseInt.
        String isNew = EglsNative.getUserNewSign();
        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
            FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
        }

        // The login is not reported yet. The account query fetches the uid, passport, mobile and
        // mail, and the QUERY_ACCOUNT branch finishes the login.
        String token = EglsNative.getUserToken();
        requestAccountQuery(token);
    }

    private void handleLoginCancel(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleLoginCancel(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        // Maps the request action back to the account type codes used in handleLoginRequest.
        // Actions not listed here give a null type.
        String loginType = null;
        if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
            loginType = "0";
        } else if (requestAction == Action.Request.LOGIN.ordinal()) {
            loginType = "1";
        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            loginType = "2";
        } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            loginType = "3";
        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            loginType = "4";
        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            loginType = "5";
        } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            loginType = "6";
        }

        if (EglsBase.isHaveSDKActionHandler()) {
            // Cancel is code 1, with null token, uid and nickname. Only the mapped login type and
            // the message are passed to the game.
            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, loginType, null, responseMessage);
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleLoginError(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleLoginError(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");
        // Same action-to-type mapping as handleLoginCancel. Unknown actions give a null type.
        String loginType = null;
        if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
            loginType = "0";
        } else if (requestAction == Action.Request.LOGIN.ordinal()) {
            loginType = "1";
        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            loginType = "2";
        } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            loginType = "3";
        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            loginType = "4";
        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            loginType = "5";
        } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            loginType = "6";
        }

        if (EglsBase.isHaveSDKActionHandler()) {
            // Error is code 2 with the same null fields. The router also calls this with status -1
            // and a fixed tip when an auto login request does not complete.
            EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, loginType, null, responseMessage);
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleRegisterVerifySuccess(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleRegisterVerifySuccess(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");

        // Mobile and mail register codes have separate callbacks. An action for one never touches
        // the other's callback, and a null callback is skipped.
        if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if (registerCodeCallback != null) {
                registerCodeCallback.onAction(0, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if (mailRegisterCallback != null) {
                mailRegisterCallback.onAction(0, responseMessage);
            }
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleRegisterVerifyError(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleRegisterVerifyError(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");

        // Failure uses code 2 with the server message, and the mapping between action and callback
        // is the same as for success.
        if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if (registerCodeCallback != null) {
                registerCodeCallback.onAction(2, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if (mailRegisterCallback != null) {
                mailRegisterCallback.onAction(2, responseMessage);
            }
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleBindVerifySuccess(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleBindVerifySuccess(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");

        // Bind codes use bindCodeCallback and mailBindCallback, which are kept apart from the
        // register-code callbacks even though the result codes are the same.
        if (requestAction == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (bindCodeCallback != null) {
                bindCodeCallback.onAction(0, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (mailBindCallback != null) {
                mailBindCallback.onAction(0, responseMessage);
            }
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleBindVerifyError(int requestState, int requestAction, int responseStatus, String responseMessage) {
        EglsTester.printDebug("handleBindVerifyError(" + requestState + "," + requestAction + "," + responseStatus + "," + responseMessage + ")");

        // Failure of a bind code send reports 2 to the matching callback. The activity is told in
        // either case.
        if (requestAction == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (bindCodeCallback != null) {
                bindCodeCallback.onAction(2, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (mailBindCallback != null) {
                mailBindCallback.onAction(2, responseMessage);
            }
        }

        if (currentActivity != null)
            currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
    }

    private void handleResultFromPlatform(int requestState, int requestAction, int responseStatus, String responseMessage) {
        // Every native result passes through here. A message is appended to the log only when it
        // is non-empty.
        EglsTester.printDebug("handleResultFromPlatfrom(" + requestState + "," + requestAction + "," + responseStatus + (FormatUtil.isEmpty(responseMessage) ? "" : "," + responseMessage) + ")");
        EglsWatcher.getInstance().appendText("handleResultFromPlatfrom(" + requestState + "," + requestAction + "," + responseStatus + (FormatUtil.isEmpty(responseMessage) ? "" : "," + responseMessage) + ")");
        // The elapsed time is measured from the most recent request stamp, not necessarily from
        // the request that produced this result.
        EglsWatcher.getInstance().appendText("consuming time -> " + (System.currentTimeMillis() - requestStartTime) + "ms\n");

        // States 0 and 2 skip all response parsing. State 0 is also what the receiver uses when
        // the broadcast carries no "state" extra.
        if (requestState == 2 || requestState == 0) { // request did not complete
            // An incomplete profile request clears the guard, reports profile code 2 and may try
            // again straight away.
            if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {
                policyRequesting = false;
                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onHandleProfile(2, null);
                }

                // The retry happens only while Settings.passportHost is empty. Once any host is
                // set, a failed profile request is not repeated.
                if (FormatUtil.isEmpty(Settings.passportHost)) {
                    PlatformManager.getInstance().requestProfile();
                }
            } else {
                // For every other action, the message becomes a fixed tip and the status forwarded
                // is -1, which is not any Action.Response ordinal.
                String errorMessage = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_5);
                // Only an auto login reports this failure to the game. The flag is cleared so that
                // no later branch reports the same login again.
                if (autoLoginPending) {
                    handleLoginError(requestState, requestAction, -1, errorMessage);
                    autoLoginPending = false;
                }

                if (currentActivity != null)
                    currentActivity.handleResultFromHelper(requestState, requestAction, -1, errorMessage);
            }

            return;
        }

        // A REQUEST_POLICY result always clears the guard first, so a later requestProfile call
        // can be sent whatever the outcome.
        if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {
            policyRequesting = false;
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                // In sandbox mode, the fixed host is also pushed back into the native layer.
                // Otherwise the native layer's host is copied into Settings.
                if (sandboxMode) {
                    Settings.passportHost = "sandbox.passport.example";
                    EglsNative.setPassportUrl(Settings.passportHost);
                } else {
                    Settings.passportHost = EglsNative.getPassportUrl();
                }
                // The host is saved to shared preferences under "egls_passport_host".
                FileUtil.setSPString(EglsBase.gameActivity, "egls_passport_host", Settings.passportHost);
                Settings.clientVersionStatus = EglsNative.getClientVersionStatus();

                Settings.agreementUri = EglsNative.getAgreementURI();
                // Worked cases: an agreement URI containing "egls" gives 0, one containing "elive"
                // but not "egls" gives 1, and anything else gives 0. An empty URI leaves
                // gamePublisher unchanged.
                if (!TextUtils.isEmpty(Settings.agreementUri)) {
                    if (Settings.agreementUri.contains("egls")) {
                        Settings.gamePublisher = 0;
                    } else if (Settings.agreementUri.contains("elive")) {
                        Settings.gamePublisher = 1;
                    } else {
                        Settings.gamePublisher = 0;
                    }
                }
                // Both documents load asynchronously over http from the passport host. Each
                // callback stores its text and sends a broadcast, which the receiver turns into a
                // refresh of an open EglsCheckRulesActivity.
                StringUtil.uriToString("http://" + Settings.passportHost + Settings.agreementUri, new StringUtil.OnLoadStringCallback() {
                    @Override
                    public void onLoaded(String text) {
                        Settings.agreementText = text;

                        Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                        EglsBase.gameActivity.sendBroadcast(intent);
                    }
                });
                Settings.policyUri = EglsNative.getPolicyURI();
                StringUtil.uriToString("http://" + Settings.passportHost + Settings.policyUri, new StringUtil.OnLoadStringCallback() {
                    @Override
                    public void onLoaded(String text) {
                        Settings.policyText = text;

                        Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                        EglsBase.gameActivity.sendBroadcast(intent);
                    }
                });

                // An SDK activity request with an empty token follows every successful profile.
                requestSdkActivity("");

                // The portal URL is stored here and used by the QUERY_ACCOUNT branch, which loads
                // it after an auto login in web mode.
                if (EglsPlatform.isWebMode) {
                    Settings.portalURL = EglsNative.getPortalURL();
                }

                // Profile success is code 0. onHandleInit fires here only in init mode 0. In mode
                // 1 it fires from the init thread just after the profile request is sent, without
                // waiting for this result.
                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onHandleProfile(0, null);
                }

                if (Settings.sdkInitMode == 0) {
                    if (EglsBase.isHaveSDKActionHandler()) {
                        EglsBase.getSDKActionHandler().onHandleInit(0, "");
                    }
                }
            } else {
                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onHandleProfile(2, null);
                }

                if (FormatUtil.isEmpty(Settings.passportHost)) {
                    PlatformManager.getInstance().requestProfile();
                }
            }
        } else if (requestAction == Action.Request.SDK_ACTIVITY.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {

            }
        } else if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                // This is the last step of a login started with autoLoginPending set. Login, guest
                // or channel auth succeeds, handleLoginSuccess sends the account query, and this
                // branch stores the account and reports the login to the game.
                if (autoLoginPending) {
                    // Each value is read from EglsNative, which holds the queried account. The
                    // bound mobile and mail are taken as the server returned them.
                    String token = EglsNative.getUserToken();
                    currentAccount.setEglsToken(token);

                    String eglsUid = EglsNative.getUserId();
                    currentAccount.setEglsUid(eglsUid);

                    String eglsAccount = EglsNative.getUserPassport();
                    currentAccount.setEglsAccount(eglsAccount);

                    String mobile = EglsNative.getUserMobile();
                    currentAccount.setBindMobile(mobile, true);

                    String mail = EglsNative.getUserMail();
                    currentAccount.setBindMail(mail, true);

                    // The row for this Egls account is deleted before the insert, so repeated
                    // logins with one Egls account leave a single row for it.
                    AccountDatabase accountDb = new AccountDatabase(EglsBase.gameActivity);
                    accountDb.beginUpdate();

                    accountDb.deleteAccount(currentAccount.getEglsAccount());
                    accountDb.insertAccount(currentAccount);
                    accountDb.close();

                    // saveAccount makes currentAccount the lastAccount and, for type "1", saves
                    // the Egls account to shared preferences.
                    saveAccount(currentAccount);

                    // Both analytics helpers are keyed by the Egls uid. The second also receives
                    // the account type.
                    AppsFlyerHelper.getInstance().setCustomerUserId(currentAccount.getEglsUid());
                    TalkingDataHelper.getInstance().setAccount(currentAccount.getAccountType(), currentAccount.getEglsUid());

                    // In web mode, the portal page is loaded with the new token and uid as query
                    // parameters. This requires the web view that initWebView created at init.
                    if (EglsPlatform.isWebMode) {
                        getInstance().loadWebUrl(Settings.portalURL + "?eglsticket=" + currentAccount.getEglsToken() + "&eglsaccount=" + currentAccount.getEglsUid() + "&userToken=123456");
                    }

                    if (EglsBase.isHaveSDKActionHandler()) {
                        // Code 0 carries the token, uid, account type and nickname, all of which
                        // now reflect the server's account data.
                        EglsBase.getSDKActionHandler().onHandleLogin(0, currentAccount.getEglsToken(), currentAccount.getEglsUid(), currentAccount.getAccountType(), currentAccount.getNickname(), responseMessage);
                    }

                    autoLoginPending = false;
                } else if (accountQueryCallback != null) {
                    // Example payload:
                    // {"eglsUid":"...","eglsToken":"...","bindMobile":"...","bindEmail":"..."}. If
                    // a put throws a JSONException, the callback gets 2 with "{}".
                    JSONObject json = new JSONObject();
                    try {
                        json.put("eglsUid", EglsNative.getUserId());
                        json.put("eglsToken", EglsNative.getUserToken());
                        json.put("bindMobile", EglsNative.getUserMobile());
                        json.put("bindEmail", EglsNative.getUserMail());

                        accountQueryCallback.onAction(0, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        accountQueryCallback.onAction(2, "{}");
                    }
                    // The callback is cleared after use, so a later query needs a new queryAccount
                    // call.
                    accountQueryCallback = null;
                }

                if (currentActivity != null)
                    currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);

            } else {
                if (autoLoginPending) {
                    if (EglsBase.isHaveSDKActionHandler()) {
                        // A failed query during an auto login is reported as a login error that
                        // carries currentAccount's type, and the flag is then cleared.
                        EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, currentAccount.getAccountType(), null, responseMessage);
                    }
                    autoLoginPending = false;
                } else if (accountQueryCallback != null) {
                    // A caller that is not auto-logging in gets 2 with an empty JSON object, and
                    // the callback is cleared.
                    accountQueryCallback.onAction(2, "{}");
                    accountQueryCallback = null;
                }

                if (currentActivity != null)
                    currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) { // quick login
            // Every login action has three outcomes. SUCCESS goes to handleLoginSuccess.
            // LOGIN_FAIL builds a tip from sys_tip_3, the channel's name string and sys_tip_4,
            // then goes to handleTokenFailure. Any other status goes to handleLoginError with the
            // server message.
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_guest);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN.ordinal()) { // account login
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.AUTHENTICATION_FAIL.ordinal()) { // authentication fail
                // AUTHENTICATION_FAIL takes the same path as the final else branch, with the
                // server message unchanged.
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_egls);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // login fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                // The native library keeps the WeChat access token and openId of the channel
                // account, and the user info request is sent with them.
                String accessToken = "", openId = "";
                try {
                    accessToken = EglsNative.getChannelAccessToken();
                    openId = EglsNative.getChannelOpenId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                    @Override
                    public void onResponse(String nickname, int errCode, String errMessage) {
                        // The login completes only after the user-info call returns. Its nickname
                        // replaces any earlier one, and the account type is set again to "4"
                        // before the success path runs.
                        currentAccount.setNickname(nickname);
                        currentAccount.setAccountType("4");

                        handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
                    }
                });
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_wechat);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                // The remaining channel logins need no extra step and go straight to
                // handleLoginSuccess on success.
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_qq);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_google);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_facebook);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                handleLoginSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_3) + EglsBase.gameActivity.getString(R.string.egls_agp_text_cr);
                tip += EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_4);

                handleTokenFailure(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                handleRegisterVerifySuccess(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleRegisterVerifyError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                handleRegisterVerifySuccess(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleRegisterVerifyError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                handleBindVerifySuccess(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleBindVerifyError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                handleBindVerifySuccess(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleBindVerifyError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.REGISTER_MOBILE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                // After a successful registration, the client logs in straight away with the same
                // decoded credentials. The LOGIN result then runs the normal success path, and
                // because registerMobileAndLogin set autoLoginPending, the account is saved and
                // reported.
                currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
                currentAccount.setAccountType("1");

                requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
            } else {
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.REGISTER_MAIL.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                // Mail registration does the same, recording the mail as the bound address before
                // logging in.
                currentAccount.setBindMail(currentAccount.getUserAccount(), true);
                currentAccount.setAccountType("1");

                requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
            } else {
                handleLoginError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_MOBILE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                // Any status other than SUCCESS ends in handleChannelBindError with the server
                // message.
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (requestAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_MAIL.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) {
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (requestAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                // Same channel values as WeChat login. Bind success is reported only after the
                // nickname request returns.
                String accessToken = "", openId = "";
                try {
                    accessToken = EglsNative.getChannelAccessToken();
                    openId = EglsNative.getChannelOpenId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                    @Override
                    public void onResponse(String nickname, int errCode, String errMessage) {
                        // The inited flag is cleared only once the nickname has arrived, just
                        // before the bind is reported.
                        setInited(false);
                        currentAccount.setNickname(nickname);

                        handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
                    }
                });
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_60);
                handleChannelBindError(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_THIRD_QQ.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                // Unlike the channel handled above, the other channel binds report success at
                // once, using the nickname stored during sign-in.
                setInited(false);
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_66);
                handleChannelBindError(requestState, requestAction, responseStatus, tip);
            } else { // fail
                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                setInited(false);
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_31);
                handleChannelBindError(requestState, requestAction, responseStatus, tip);

            } else { // fail

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                setInited(false);
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_32);
                handleChannelBindError(requestState, requestAction, responseStatus, tip);
            } else { // fail

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.BIND_THIRD_CR.ordinal()) {
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                setInited(false);
                handleChannelBindSuccess(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.LOGIN_FAIL.ordinal()) {

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            } else if (responseStatus == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                String tip = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_77);
                handleChannelBindError(requestState, requestAction, responseStatus, tip);
            } else { // fail

                handleChannelBindError(requestState, requestAction, responseStatus, responseMessage);
            }
        } else if (requestAction == Action.Request.CHANGE_PASSWORD.ordinal()) {
            // Either outcome goes to the callback, which stays set, and the activity is told
            // afterwards.
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                if (changePasswordCallback != null) {
                    changePasswordCallback.onAction(0, responseMessage);
                }
            } else {
                if (changePasswordCallback != null) {
                    changePasswordCallback.onAction(2, responseMessage);
                }
            }

            if (currentActivity != null)
                currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
        } else if (requestAction == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
            // The captcha result is handled the same way as password change, with 0 for success
            // and 2 for any other status.
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                if (captchaCallback != null) {
                    captchaCallback.onAction(0, responseMessage);
                }
            } else {
                if (captchaCallback != null) {
                    captchaCallback.onAction(2, responseMessage);
                }
            }

            if (currentActivity != null)
                currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
        } else if (requestAction == Action.Request.RESET_PASSWORD.ordinal()) {
            // The reset result likewise goes to resetPasswordCallback and then to the activity.
            if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                if (resetPasswordCallback != null) {
                    resetPasswordCallback.onAction(0, responseMessage);
                }
            } else {
                if (resetPasswordCallback != null) {
                    resetPasswordCallback.onAction(2, responseMessage);
                }
            }

            if (currentActivity != null)
                currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
        } else if (requestAction == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
            // This branch runs only while an activity is showing. With no current activity, the
            // result and the follow-up query are both skipped. On success the account is queried
            // again, which requires a non-null lastAccount.
            if (currentActivity != null) {
                if (responseStatus == Action.Response.SUCCESS.ordinal()) { // success
                    currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
                    String token = PlatformManager.getInstance().getLastAccount().getEglsToken();
                    requestAccountQuery(token);
                } else {
                    currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
                }
            }
        } else {
            // Actions without a branch of their own are forwarded only to the current activity.
            if (currentActivity != null)
                currentActivity.handleResultFromHelper(requestState, requestAction, responseStatus, responseMessage);
        }
    }

    /**
     * Registered in initSdk for the four actions in its filter. Because it is an inner class, it
     * calls the manager's private router directly.
     */
    private class PlatformReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and intents without an action are ignored before any string comparison.
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals("com.norlavex.support.RECEIVER")) {
                // The broadcast only carries the state. The action, status and message are read
                // from EglsNative, so this broadcast acts as a signal that the latest native
                // result is ready.
                int requestState = intent.getIntExtra("state", 0);
                int requestAction = EglsNative.getPassportRequestAction();
                int responseStatus = EglsNative.getPassportResponse();
                String message = EglsNative.getPassportMessage();

                handleResultFromPlatform(requestState, requestAction, responseStatus, message);
            } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
                // A loaded document refreshes the rules screen only when it is the current
                // activity. Otherwise the stored text is picked up when that screen is built.
                if (currentActivity instanceof EglsCheckRulesActivity) {
                    ((EglsCheckRulesActivity) currentActivity).refreshAgreement();
                }
            } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
                if (currentActivity instanceof EglsCheckRulesActivity) {
                    if (currentActivity instanceof EglsCheckRulesActivity) {
                        ((EglsCheckRulesActivity) currentActivity).refreshOperationPolicy();
                    }
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // getActiveNetworkInfo returns null when no network is active, and the check below
                // handles that case.
                ConnectivityManager manager = (ConnectivityManager) EglsBase.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // wifi
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // mobile

                    }
                }
            }
        }
    }

    private boolean isChannelBindActivity() {
        // instanceof is false for null, so a missing current activity returns false here.
        if (currentActivity instanceof EglsChannelBindActivity) {
            return true;
        }

        return false;
    }

    private boolean isSignInActivity() {
        // handleLoginRequest relies on this check before casting currentActivity to the sign-in
        // screen.
        if (currentActivity != null) {
            if (currentActivity instanceof EglsSignInActivity) {
                return true;
            }
        }

        return false;
    }

    public void setServerIndex(int serverIndex) {
        // A negative value restores the default server. The new value applies to the next
        // requestProfile, which does nothing while another profile request is in flight.
        this.serverIndex = serverIndex;
    }

    public void loginWithWeChat(Activity activity) {
        // Binds this channel to the saved account: isBind is true, so a success runs
        // requestChannelBind and handleChannelBindSuccess. Nothing happens while lastAccount is
        // null, and autoLoginPending is not touched.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("4");
            currentAccount = accountInfo;

            // The helper is marked for logout before the bind request starts.
            WeChatSocialHelper.getInstance().setNeedLogout(true);

            PlatformManager.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void purchaseWithPayStep(Activity activity, int step, String productId, String amount, String cpOrderInfo, String cardId, String password) {
        // The checks run in order and the first failing one stops the purchase. For example, a CP
        // game with empty order info gets the warning even when the card fields are filled.
        if (null == activity) return;

        // The two warning casts require the activity to be an EglsPurchaseActivity.
        if (EglsBase.isCPGame()) {
            if (FormatUtil.isEmpty(cpOrderInfo)) {
                ((EglsPurchaseActivity) activity).showWarningToast();
                return;
            }
        }

        if (FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(amount)) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // Card number and password are checked separately, each with its own tip.
        if (FormatUtil.isEmpty(cardId)) {
            LogUtil.toast(activity, activity.getString(R.string.egls_agp_sys_tip_46));
            return;
        }

        if (FormatUtil.isEmpty(password)) {
            LogUtil.toast(activity, activity.getString(R.string.egls_agp_sys_tip_47));
            return;
        }

        // Steps map to pay types: MOBILE_PAY gives "m", UNICOM_PAY "u", TELECOM_PAY "t" and
        // J_CARD_PAY "j". Any other step is still sent, with an empty type.
        String payType = "";
        if (step == Action.Step.MOBILE_PAY.ordinal()) { // mobile pay
            payType = "m";
        } else if (step == Action.Step.UNICOM_PAY.ordinal()) { // unicom pay
            payType = "u";
        } else if (step == Action.Step.TELECOM_PAY.ordinal()) { // telecom pay
            payType = "t";
        } else if (step == Action.Step.J_CARD_PAY.ordinal()) { // j pay
            payType = "j";
        }

        requestCardPay(productId, amount, cpOrderInfo, payType, cardId, password);
    }

    public void purchaseByAliPay(Activity activity, TradeInfo tradeInfo) {
        // The same guard is used by every purchaseBy method. A missing or unready TradeInfo shows
        // the purchase screen's warning. Otherwise the product id, amount and CP order info go to
        // the matching request method.
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        requestAliPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void initSdk(Activity activity, String appVersion, final SDKActionHandler handler) {
        // A null activity returns before any handler is installed.
        if (null == activity) return;
        // The game's handler is installed first so that the init callbacks below can report to it.
        EglsBase.setSDKActionHandler(handler);

        // onStart and onTry only log. onFinish, onCancel and onError hide the top screen's
        // progress, report code 0, 1 or 2 to the game and then finish the top screen.
        EglsBase.setSDKPurchaseHandler(new SDKPurchaseHandler() {
            @Override
            public void onStart() {
                EglsTester.printDebug("SDKPurchaseHandler -> onStart()");
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onStart()");
            }

            @Override
            public void onFinish(TradeInfo tradeInfo) {
                EglsTester.printDebug("SDKPurchaseHandler -> onFinish():eglsOrderId = " + tradeInfo.getEglsOrderInfo());
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onFinish():eglsOrderId = " + tradeInfo.getEglsOrderInfo());
                EglsTester.printDebug("SDKPurchaseHandler -> onFinish():productId = " + tradeInfo.getProductId());
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onFinish():productId = " + tradeInfo.getProductId());
                EglsTester.printDebug("SDKPurchaseHandler -> onFinish():amount = " + tradeInfo.getAmount());
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onFinish():amount = " + tradeInfo.getAmount());

                // A purchase is tracked only when both the order info and the amount are
                // non-empty. The product id is passed in two argument positions.
                if (!FormatUtil.isEmpty(tradeInfo.getEglsOrderInfo()) && !FormatUtil.isEmpty(tradeInfo.getAmount())) {
                    EglsTracker.getInstance().trackEventPurchase(tradeInfo.getAmount(), tradeInfo.getEglsOrderInfo(),
                            tradeInfo.getProductId(), tradeInfo.getProductId());
                }

                // getTopActivity returns the top of the activity stack, so it is that activity
                // that gets the toast and is finished.
                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().hideProgress();
                    LogUtil.toast(PlatformManager.getInstance().getTopActivity(), PlatformManager.getInstance().getTopActivity().getString(R.string.egls_agp_text_operation_finish));
                }

                // The game hears about the purchase before the top screen is finished.
                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onHandlePurchase(0, tradeInfo);
                }
                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().finish();
                }

                // The channel-bind prompt after a purchase runs once, because the flag is cleared
                // after the first finished purchase. startChannelBindIfNeeded needs a non-null
                // lastAccount.
                if (EglsPlatform.isEnableShowChannelBindAfterPurchase) {
                    PlatformManager.getInstance().startChannelBindIfNeeded();
                    EglsPlatform.isEnableShowChannelBindAfterPurchase = false;
                }
            }

            @Override
            public void onCancel() {
                EglsTester.printDebug("SDKPurchaseHandler -> onHandleCancel()");
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onHandleCancel()");

                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().hideProgress();
                }

                if (EglsBase.isHaveSDKActionHandler()) {
                    // Cancel is code 1 with a null TradeInfo, and error below is code 2, also with
                    // null.
                    EglsBase.getSDKActionHandler().onHandlePurchase(1, null);
                }
                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().finish();
                }
            }

            @Override
            public void onError() {
                EglsTester.printDebug("SDKNotifyHandler -> onHandleError()");
                EglsWatcher.getInstance().appendText("SDKNotifyHandler -> onHandleError()");

                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().hideProgress();
                }

                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onHandlePurchase(2, null);
                }
                if (null != PlatformManager.getInstance().getTopActivity()) {
                    PlatformManager.getInstance().getTopActivity().finish();
                }
            }

            @Override
            public void onTry() {
                EglsTester.printDebug("SDKPurchaseHandler -> onTry()");
                EglsWatcher.getInstance().appendText("SDKPurchaseHandler -> onTry()");
            }
        });

        // initActivity calls back with a process type. Type 0 runs the setup below, type 2 exits
        // the game, and any other type does nothing.
        EglsBase.initActivity(activity, 86868, Constants.SdkType.EGLS.ordinal(), "4.8.6", appVersion, new BaseInitProcessListener() {
            @Override
            public void onInitProcess(int processType) {
                switch (processType) {
                    case 0:
                        // The setup order is payment helper, banner, placeholder texts, sign-in
                        // flags, native parameters, ad id thread, last account, receiver and then
                        // web view.
                        EglsPaymentHelper.getInstance().initActivity(activity);

                        BannerManager.getInstance().init();

                        // Both documents show the loading text until the profile result loads
                        // them.
                        Settings.agreementText = EglsBase.gameActivity.getString(R.string.egls_agp_text_loading);
                        Settings.policyText = EglsBase.gameActivity.getString(R.string.egls_agp_text_loading);

                        // CN publishment turns on the WeChat and QQ sign-in flags and turns off
                        // Google and Facebook. Other builds do the reverse. The Crunchyroll flag
                        // is not changed here.
                        if (EglsBase.isCNPublishment()) {
                            EglsPlatform.isEnableWeChatSignIn = true;
                            EglsPlatform.isEnableQQSignIn = true;

                            EglsPlatform.isEnableGoogleSignIn = false;
                            EglsPlatform.isEnableFacebookSignIn = false;
                        } else {
                            EglsPlatform.isEnableWeChatSignIn = false;
                            EglsPlatform.isEnableQQSignIn = false;

                            EglsPlatform.isEnableGoogleSignIn = true;
                            EglsPlatform.isEnableFacebookSignIn = true;
                        }

                        // set platform's parameters
                        EglsNative.initApplication(EglsBase.getApplication());
                        EglsNative.setPackage(Settings.packageName);
                        EglsNative.setDevice(AppUtil.getModelName());
                        EglsNative.setPlatformVersion(AppUtil.getPlatformVersion());
                        // The MAC value is the same serial-plus-unique string that
                        // requestGuestLogin sends as the guest id.
                        EglsNative.setMac(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
                        EglsNative.setAppId(Settings.eglsAppId);
                        EglsNative.setAliAppId(Settings.alipayAppId);
                        EglsNative.setWeChatAppId(Settings.wxAppId);
                        EglsNative.setQQAppId(Settings.qqAppId);
                        EglsNative.setGoogleClientId(Settings.googleClientId);
                        EglsNative.setOneStoreAppId(Settings.oneStoreAppId);
                        EglsNative.setClientVersion(appVersion);
                        EglsNative.setBrand(Settings.deviceBrand);
                        EglsNative.setChip(Settings.deviceCoreModel);
                        EglsNative.setUdid(AppUtil.getUniqueNumber(EglsBase.gameActivity));
                        EglsNative.setLocale(Settings.locale);
                        EglsNative.setSdkVersion(Settings.useSdkVersion);
                        // The root check result is sent as the string "true" or "false".
                        EglsNative.setPlatformIsRoot(AppUtil.isRootSystem() + "");
                        EglsNative.setPayAppId(Settings.packageName);
                        // Native logging is switched off only when LogUtil is disabled. Otherwise
                        // the native default is left alone.
                        if (!LogUtil.isEnable()) {
                            EglsNative.setEnableLog("false");
                        }

                        // The ad id lookup runs on a new thread, and the profile request is sent
                        // from its finally block. That means the request goes out whether the
                        // lookup succeeds or throws, because the return in catch does not skip
                        // finally.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Settings.adid = AdIdProvider.getInstance(EglsBase.gameActivity).getAdId();
                                    EglsTester.printDebug("Runnable -> run():AAID = " + Settings.adid);
                                    EglsNative.setAdid(Settings.adid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed lookup sends an empty ad id, so the native layer
                                    // always receives some value.
                                    EglsNative.setAdid("");
                                    return;
                                } finally {
                                    PlatformManager.getInstance().requestProfile();
                                    // In init mode 1, the game is told that init succeeded as soon
                                    // as the profile request is sent, from this background thread.
                                    if (Settings.sdkInitMode == 1) {
                                        if (EglsBase.isHaveSDKActionHandler()) {
                                            EglsBase.getSDKActionHandler().onHandleInit(0, "");
                                        }
                                    }
                                }
                            }
                        }).start();

                        // The account database is opened on the init callback's thread and closed
                        // once the last row has been read.
                        AccountDatabase accountDb = new AccountDatabase(EglsBase.gameActivity);
                        if (accountDb.hasAccount()) {
                            // lastAccount is created before moveToFirst, so a cursor without a row
                            // still leaves a non-null but empty lastAccount.
                            lastAccount = new AccountInfo();
                            Cursor cursor = accountDb.queryLastAccount();
                            if (cursor.moveToFirst()) {
                                String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                                lastAccount.setAccountType(accountType);

                                String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                                lastAccount.setLoginType(loginType);

                                String account = cursor.getString(cursor.getColumnIndex("user_account"));
                                lastAccount.setUserAccount(account, false);

                                String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                                lastAccount.setEglsAccount(eglsAccount);

                                String password = cursor.getString(cursor.getColumnIndex("user_password"));
                                lastAccount.setUserPassword(password, false);

                                String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                                lastAccount.setEglsUid(eglsUid);

                                String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
                                lastAccount.setChannelUid(channelUid);

                                String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                                lastAccount.setEglsToken(eglsToken);

                                String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
                                lastAccount.setChannelToken(channelToken);

                                // Column extra_3 stores the nickname and extra_4 stores the
                                // channel extension value used by the stored-credential path in
                                // handleLoginRequest.
                                String nickname = cursor.getString(cursor.getColumnIndex("extra_3"));
                                lastAccount.setNickname(nickname);

                                String channelExt = cursor.getString(cursor.getColumnIndex("extra_4"));
                                lastAccount.setChannelExt(channelExt);
                            }

                            // The cursor is used before this check. The check only guards the
                            // close.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        accountDb.close();

                        if (EglsBase.isKRPublishment()) {
                            // The flag is only ever raised here. Other publishments keep whatever
                            // value it already had.
                            EglsPlatform.isEnableOpenNaverCafeOnEnterGame = true;
                        }

                        // This receiver is the only path by which native request results reach
                        // handleResultFromPlatform. It is registered here and removed in release.
                        receiver = new PlatformReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.norlavex.support.RECEIVER");
                        intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                        intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        // From Android 13, the flag form of registerReceiver is used.
                        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching
                        // this receiver.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            EglsBase.gameActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            EglsBase.gameActivity.registerReceiver(receiver, intentFilter);
                        }

                        // These values are only logged, to confirm the configuration the native
                        // layer was given.
                        EglsTester.printDebug("continueInit():eglsAppId = " + Settings.eglsAppId);
                        EglsTester.printDebug("continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
                        EglsTester.printDebug("continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
                        EglsTester.printDebug("continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
                        EglsTester.printDebug("continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
                        EglsTester.printDebug("continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);

                        if (EglsPlatform.isWebMode) {
                            // Web mode replaces the game activity's content with an EglsWebView,
                            // which loadWebUrl later uses.
                            initWebView();
                        }
                        break;
                    case 2:
                        // Process type 2 finishes the game activity.
                        PlatformManager.getInstance().exitGame();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void startAdyenPurchase(Activity activity, final String productCode, final String amount, String gameOrderInfo) {
        // A payment session is requested first, and the native pay call runs only after it comes
        // back.
        AdyenHelper.getInstance().requestPurchase(activity, new AdyenHelper.OnRequestPaymentSessionHandler() {

            @Override
            public void onRequestPaymentSession(int errCode, String paymentSession, String logEncKey) {
                // On errCode 0, the native pay call also receives Settings.country and
                // Settings.locale, and the timing stamp starts here rather than when the session
                // request was made.
                if (errCode == 0) {
                    requestStartTime = System.currentTimeMillis();
                    EglsNative.adyenPay(productCode, amount, gameOrderInfo, Settings.country, Settings.locale, paymentSession, logEncKey);
                    EglsWatcher.getInstance().appendText("aydenPay(" + productCode + "," + amount + "," + gameOrderInfo + "," + paymentSession + "," + logEncKey + ")");
                } else {
                    // Any other errCode goes to the purchase handler's onError, which closes the
                    // top screen and reports code 2, provided a purchase handler is installed.
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            }
        });
    }

    public void loginWithAccount(Activity activity, String account, String password, boolean isAuto) {
        // When isAuto is true, the final account query saves the account and reports
        // onHandleLogin. When it is false, the result reaches only the activity and any
        // accountQueryCallback.
        autoLoginPending = isAuto;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        // The credentials are stored with the flag set to true, and handleLoginRequest reads them
        // back through AppUtil.deCode before sending.
        accountInfo.setUserAccount(account, true);
        accountInfo.setUserPassword(password, true);
        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void loginAsGuest(Activity activity, boolean isAuto) {
        // A guest login needs no credentials, because handleLoginRequest builds the guest id from
        // the device numbers.
        autoLoginPending = isAuto;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("0");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void loginWithAccountInfo(Activity activity, boolean isQuickLogin, AccountInfo accountInfo) {
        // The account's own type chooses the path. For example, a saved type "6" account with uid,
        // token and ext may reuse them without opening the helper.
        autoLoginPending = isQuickLogin;
        handleLoginRequest(activity, false, accountInfo);
    }

    public void initApplication(Application application) {
        // Hands the Application to EglsBase, whose getApplication is later passed to
        // EglsNative.initApplication during init.
        EglsBase.initApplication(application);
    }

    public void onNewIntent(Intent intent) {

    }

    public void setRoleInfo(Bundle bundle) {
        // Role data is ignored while lastAccount is null. Missing keys default to "0" for the ids,
        // to "" for the names and to 0 for the numbers.
        if (lastAccount != null) {
            String serverId = bundle.getString("serverId", "0");
            lastAccount.setServerId(serverId);
            // Server id, role id, level and VIP level are also pushed to the native layer. The
            // server name, role name and balance are stored only on the account.
            EglsNative.setUserSubgame(lastAccount.getServerId());

            String serverName = bundle.getString("serverName", "");
            lastAccount.setServerName(serverName);

            String roleId = bundle.getString("roleId", "0");
            lastAccount.setRoleId(roleId);
            EglsNative.setUserRoleId(lastAccount.getRoleId());

            String roleName = bundle.getString("roleName", "");
            lastAccount.setRoleName(roleName);

            int roleLevel = bundle.getInt("roleLevel", 0);
            lastAccount.setRoleLevel(roleLevel);
            // The level and VIP level are sent to the native layer as decimal strings, for example
            // 12 becomes "12".
            EglsNative.setUserLevel(lastAccount.getRoleLevel() + "");

            int roleBalance = bundle.getInt("roleBalance", 0);
            lastAccount.setRoleBalance(roleBalance);

            int vipLevel = bundle.getInt("vipLevel", 0);
            lastAccount.setVipLevel(vipLevel);
            EglsNative.setUserVipLevel(lastAccount.getVipLevel() + "");
        }
    }

    public void saveAccount(AccountInfo accountInfo) {
        // Only type "1" accounts write their Egls account to preferences under "egls_agp_account".
        // lastAccount is replaced in every case, including with null.
        if (accountInfo != null) {
            if (accountInfo.getAccountType().equals("1")) {
                FileUtil.setSPString(EglsBase.gameActivity, "egls_agp_account", accountInfo.getEglsAccount());
            }
        }
        lastAccount = accountInfo;
    }

    public void onCreateActivity(EglsBaseActivity activity) {
        // The activity is pushed and made current, then its initData, initViews and changeUI(null)
        // run in that order. Its later onStart finds it already on top and leaves the stack
        // unchanged.
        if (null == activity) return;
        currentActivity = activity;
        activityStack.push(activity);
        EglsTester.printDebug("onCreate():" + activityStack.peek().getClass().getSimpleName());

        activity.initData();
        activity.initViews();
        activity.changeUI(null);
    }

    public void onActivityResult(EglsBaseActivity activity, int requestCode, int resultCode, Intent data) {
        // The activity becomes current even when its result is not passed on.
        currentActivity = activity;

        // Only results on a sign-in or channel-bind screen reach EglsBase.onActivityResult.
        // Results on other screens stop here.
        if (isSignInActivity() || isChannelBindActivity()) {
            EglsTester.printDebug("onActivityResult():" + activityStack.peek().getClass().getSimpleName());
            EglsBase.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(EglsBaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void queryAccount(OnSimpleActionCallback callback) {
        // The callback is stored before the check. Without a native user record it is answered at
        // once with 2 and "{}", and no request is sent.
        accountQueryCallback = callback;
        if (EglsNative.isHaveUserRecord()) {
            requestAccountQuery(EglsNative.getUserToken());
        } else {
            if (accountQueryCallback != null) {
                accountQueryCallback.onAction(2, "{}");
            }
        }
    }

    public void setThirdPartyNeedLogout(String type) {
        // Worked cases: "2" marks only the Google helper and "6" only the Crunchyroll helper. Any
        // unlisted type, including "0" and "1", marks all five helpers.
        if (type.equals("4")) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("5")) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("2")) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("3")) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("6")) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        } else {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            TencentHelper.getInstance().setNeedLogout(true);
            GoogleSignInHelper.getInstance().setNeedLogout(true);
            FacebookHelper.getInstance().setNeedLogout(true);
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        }
    }

    public void sendMobileRegisterCode(String mobile, OnSimpleActionCallback callback) {
        // The callback is answered from handleRegisterVerifySuccess or handleRegisterVerifyError
        // when the native result arrives.
        registerCodeCallback = callback;
        requestMobileVerifyForRegister(mobile);
    }

    public void requestMobileRebind(String mobile, String code) {
        // No callback is stored for a rebind, so its result reaches only the current activity. The
        // code is logged in plain text.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRebind(mobile, code);

        EglsWatcher.getInstance().appendText("requestEglsMobileRebind(" + mobile + "," + code + ")");
    }

    public void changePassword(String oldPassword, String newPassword, OnSimpleActionCallback callback) {
        // The request is sent only when the native layer has a user record and the saved account
        // is type "1". Otherwise the callback is stored but never called.
        changePasswordCallback = callback;
        if (EglsNative.isHaveUserRecord() && PlatformManager.getInstance().getLastAccount() != null) {
            if (PlatformManager.getInstance().getLastAccount().getAccountType().equals("1")) {
                requestPasswordModify(oldPassword, newPassword);
            }
        }
    }

    public void registerMobileAndLogin(String account, String code, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        accountInfo.setUserAccount(account, true);
        accountInfo.setUserPassword(password, true);
        // currentAccount is set before registering, because the REGISTER_MOBILE branch reads its
        // credentials to log in afterwards.
        currentAccount = accountInfo;

        // Forcing the pending flag means the login that follows registration saves the account and
        // reports onHandleLogin.
        autoLoginPending = true;

        requestMobileRegister(account, password, code);
    }

    public void requestMobileBind(String account, String password, String code, String token) {
        // bindMobileAccount passes an empty token. The password is masked in the log but the code
        // is not.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileBind(account, password, code, token);

        EglsWatcher.getInstance().appendText("requestEglsMobileBind(" + account + ",******," + code + "," + token + ")");
    }

    public void requestGashPay(String productCode, String amount, String gameOrderInfo, String currency, String ip) {
        // purchaseByGash supplies "TWD" and the device IPv4 address for the currency and ip.
        requestStartTime = System.currentTimeMillis();
        EglsNative.gashPay(productCode, amount, gameOrderInfo, currency, ip);

        EglsWatcher.getInstance().appendText("gashPay(" + productCode + "," + amount + "," + gameOrderInfo + "," + currency + "," + ip + ")");
    }

    public void requestCardPay(String productCode, String amount, String gameOrderInfo, String payType, String cardId, String password) {
        // Only the card password is masked in the log. The card id is logged in plain text.
        requestStartTime = System.currentTimeMillis();
        EglsNative.cardPay(productCode, amount, gameOrderInfo, payType, cardId, password);

        EglsWatcher.getInstance().appendText("cardPay(" + productCode + "," + amount + "," + gameOrderInfo + "," + payType + "," + cardId + ",******)");
    }

    public void setInited(boolean isInited) {
        this.inited = isInited;
    }

    public void exitGame() {
        // Finishing the game activity is the only step here. The receiver is not released by this
        // method.
        EglsTester.printDebug("exitGame()");
        if (EglsBase.gameActivity != null) {
            EglsBase.gameActivity.finish();
        }
    }

    public void loginWithTencent(Activity activity) {
        // Bind variant for this channel, with the same preconditions as the other bind methods: a
        // non-null lastAccount, isBind true and the helper marked for logout first.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("5");
            currentAccount = accountInfo;

            TencentHelper.getInstance().setNeedLogout(true);

            PlatformManager.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void purchaseByWeChatPay(Activity activity, TradeInfo tradeInfo) {
        // A ready TradeInfo goes to requestWeChatPay with the product id, amount and CP order
        // info.
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        requestWeChatPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void loginWithLastAccount(Activity activity, boolean isQuickLogin) {
        autoLoginPending = isQuickLogin;
        // lastAccount may be an empty object left by init when the database had no row. Only a
        // null lastAccount falls back to a guest login.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            EglsTester.printDebug("handleLastLoginRequest():last player account type = " + PlatformManager.getInstance().getLastAccount().getAccountType());
            PlatformManager.getInstance().handleLoginRequest(activity, false, PlatformManager.getInstance().getLastAccount());
        } else {
            loginAsGuest(activity, isQuickLogin);
        }
    }

    public void onStartActivity(EglsBaseActivity activity) {
        if (null == activity) return;

        currentActivity = activity;

        // An activity already on the stack is moved to the top. Example: with stack [A,B,C] and C
        // on top, starting A gives search(A)=3 and index 3-3=0. remove(0) leaves [B,C], and push
        // gives [B,C,A]. The int argument selects Vector's positional remove.
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        } else {
            if (!activity.equals(activityStack.peek())) {
                int position = activityStack.search(activity);
                int index = activityStack.size() - position;
                activityStack.remove(index);
                activityStack.push(activity);
            }
        }

        EglsTester.printDebug("onStart():" + activityStack.peek().getClass().getSimpleName());

        // The counter goes up only here, and onStopActivity brings it back down.
        startedCount++;
    }

    public void setInitCallback(OnSimpleActionCallback callback) {
        // Stored for getInitCallback. This class does not call it itself.
        initCallback = callback;
    }

    public void loadWebUrl(String url) {
        // An empty or null URL is ignored. Any other URL needs webView to have been created by
        // initWebView.
        if (!FormatUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void sendMailRegisterCode(String mail, OnSimpleActionCallback callback) {
        // Mail register codes answer through mailRegisterCallback, which is kept apart from the
        // mobile one.
        mailRegisterCallback = callback;
        requestMailVerifyForRegister(mail);
    }

    public void requestMailRebind(String mail, String code) {
        // As with the mobile rebind, no callback is stored, and the mail and code are logged in
        // plain text.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRebind(mail, code);

        EglsWatcher.getInstance().appendText("requestEglsMailRebind(" + mail + "," + code + ")");
    }

    public void resetPassword(String account, String code, OnSimpleActionCallback callback) {
        // The captcha code from sendPasswordResetCaptcha is sent with the account, and the
        // RESET_PASSWORD branch answers the callback.
        resetPasswordCallback = callback;
        requestPasswordReset(account, code);
    }

    public void registerMailAndLogin(String account, String code, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        accountInfo.setUserAccount(account, true);
        accountInfo.setUserPassword(password, true);
        // Mail counterpart of registerMobileAndLogin. The REGISTER_MAIL branch records the mail as
        // bound and then logs in.
        currentAccount = accountInfo;

        autoLoginPending = true;

        requestMailRegister(account, password, code);
    }

    public void requestMailBind(String account, String password, String code, String token) {
        // bindMailAccount passes an empty token. Only the password is masked in the log.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMailBind(account, password, code, token);

        EglsWatcher.getInstance().appendText("requestEglsMailBind(" + account + ",******," + code + "," + token + ")");
    }

    public void requestMyCardPay(String productCode, String amount, String gameOrderInfo, String productName, String payMode, String draft) {
        // purchaseByMyCard passes pay mode "1" and purchaseByMyCardDenomination passes "2". The
        // native call receives "false" as its last argument.
        requestStartTime = System.currentTimeMillis();
        EglsNative.myCardPay(productCode, amount, gameOrderInfo, productName, payMode, "false");

        EglsWatcher.getInstance().appendText("mycardPay(" + productCode + "," + amount + "," + gameOrderInfo + "," + productName + "," + payMode + "," + draft + ")");
    }

    public void initWebView() {
        // The web view becomes the game activity's whole content view, replacing whatever it
        // showed before.
        webView = new EglsWebView(EglsBase.gameActivity);
        EglsBase.gameActivity.setContentView(webView);
    }

    public void loginWithGoogle(Activity activity) {
        // Bind variant for the Google channel, with the same preconditions: a non-null
        // lastAccount, the helper marked for logout and isBind true.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("2");
            currentAccount = accountInfo;

            GoogleSignInHelper.getInstance().setNeedLogout(true);

            PlatformManager.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void purchaseByGooglePay(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // A ready TradeInfo goes to requestGooglePay with the product id, amount and CP order
        // info.
        requestGooglePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void loginWithWeChat(Activity activity, boolean isQuickLogin) {
        // Login variant for this channel, with isBind false. Success goes through
        // requestChannelAuth, the account query and, when isQuickLogin is true, onHandleLogin.
        autoLoginPending = isQuickLogin;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("4");

        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void onResumeActivity(EglsBaseActivity activity) {
        if (null == activity) return;

        currentActivity = activity;

        // Same reordering as onStartActivity, except that startedCount is not changed, so a resume
        // alone never affects when currentActivity is cleared.
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        } else {
            if (!activity.equals(activityStack.peek())) {
                int position = activityStack.search(activity);
                int index = activityStack.size() - position;
                activityStack.remove(index);
                activityStack.push(activity);
            }
        }

        EglsTester.printDebug("onResume():" + activityStack.peek().getClass().getSimpleName());
    }

    public void setAccountCallback(OnSimpleActionCallback callback) {
        // Stored for getAccountCallback. This class does not call it itself.
        accountCallback = callback;
    }

    public void setResourcePackage(String packageName) {
        // Passes the package name to ResUtil as the base package used for resource lookups.
        ResUtil.setFlavorsBasePackage(packageName);
    }

    public void sendPasswordResetCaptcha(String account, OnSimpleActionCallback callback) {
        captchaCallback = callback;
        // An all-digit account such as "12345" is sent the code by "MOBILE", and anything else,
        // such as an account containing '@', by "MAIL". The third argument is the action's ordinal
        // as a string.
        if (FormatUtil.isNumber(account)) {
            requestCaptchaSend(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
        } else {
            requestCaptchaSend(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
        }
    }

    public void requestAccountLogin(String account, String password) {
        requestStartTime = System.currentTimeMillis();
        // The ad source is set before every login request. requestChannelAuth and
        // requestGuestLogin do the same.
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsAccountLogin(account, password);

        EglsWatcher.getInstance().appendText("requestEglsAccountLogin(" + account + ",******)");
    }

    public void bindMobileAccount(String account, String code, String password) {
        // A mobile bind needs a saved account. Its nickname is the decoded mobile, which
        // handleChannelBindSuccess reports to the game.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("1");
            accountInfo.setUserAccount(account, true);
            accountInfo.setUserPassword(password, true);
            accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
            currentAccount = accountInfo;

            requestMobileBind(account, password, code, "");
        }
    }

    public void requestChannelAuth(String type, String channelId, String token, String channelExt) {
        // Note the argument order, with channel id before token. The log masks the token but shows
        // the id and ext.
        requestStartTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestChannelAuth(type, channelId, token, channelExt);

        EglsWatcher.getInstance().appendText("requestChannelAuth(" + type + "," + channelId + ",******," + channelExt + ")");
    }

    public WebView getWebView() {
        // May return null, because webView exists only after initWebView.
        return webView;
    }

    public void loginWithFacebook(Activity activity) {
        // Bind variant for the Facebook channel, with the same preconditions as the other bind
        // methods.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("3");
            currentAccount = accountInfo;

            FacebookHelper.getInstance().setNeedLogout(true);

            PlatformManager.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void purchaseByMyCard(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // Pay mode "1" goes to the native MyCard call. The denomination variant sends "2".
        requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "1", "false");

    }

    public void loginWithQQ(Activity activity, boolean isQuickLogin) {
        // Login variant for the QQ channel, with the pending flag copied from isQuickLogin.
        autoLoginPending = isQuickLogin;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("5");

        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void onPauseActivity(EglsBaseActivity activity) {
        if (null == activity) return;

        // Stack.search counts from the top starting at 1, so size minus that position is the index
        // from the bottom. Example: [A,B,C] with search(A)=3 gives index 0. The activity must
        // already be on the stack for elementAt to succeed.
        int position = activityStack.search(activity);
        int index = activityStack.size() - position;

        EglsTester.printDebug("onPause():" + activityStack.elementAt(index).getClass().getSimpleName());

        // overridePendingTransition(0, 0) turns off the transition animation for this screen
        // change.
        activity.overridePendingTransition(0, 0);
    }

    public void setLoginCallback(OnSimpleActionCallback callback) {
        // Stored for getLoginCallback. This class does not call it itself.
        loginCallback = callback;
    }

    public void sendMobileBindCode(String mobile, OnSimpleActionCallback callback) {
        // The callback is stored even when no request is sent because lastAccount is null.
        bindCodeCallback = callback;
        if (PlatformManager.getInstance().getLastAccount() != null) {
            requestMobileVerifyForBind(mobile);
        }
    }

    public void requestPasswordReset(String account, String code) {
        // The account and the code are both logged in plain text.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordReset(account, code);

        EglsWatcher.getInstance().appendText("requestEglsPasswordReset(" + account + "," + code + ")");
    }

    public void bindMailAccount(String account, String code, String password) {
        // Mail counterpart of bindMobileAccount. The decoded mail becomes the nickname reported on
        // success.
        if (PlatformManager.getInstance().getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("1");
            accountInfo.setUserAccount(account, true);
            accountInfo.setUserPassword(password, true);
            accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
            currentAccount = accountInfo;

            requestMailBind(account, password, code, "");
        }
    }

    public boolean isOverVersion(String version) {
        boolean result = true;
        // split takes a regex, so the character class "[.]" matches a literal dot. A bare "."
        // would match every character. The version needs at least two numeric parts.
        String[] strings = version.split("[.]");

        int major = Integer.parseInt(strings[0]);
        int minor = Integer.parseInt(strings[1]);
        // The result is true when the version is at most 4.8. Examples: "4.8" gives true, "3.12"
        // gives true, "4.9" gives false and "5.0" gives false.
        if (4 < major || (4 == major && 8 < minor)) {
            result = false;
        }

        EglsTester.printDebug("isOverVersion(" + version + "):result = " + result);
        return result;
    }

    public AccountInfo getLastAccount() {
        return lastAccount;
    }

    /**
     * Bind variant for Crunchyroll. Setting the logout flag first means the stored-credential path
     * in handleLoginRequest is skipped even apart from isBind.
     */
    public void loginWithCrunchyroll(Activity activity) {
        // Nothing happens without a saved account. autoLoginPending is left as it was.
        if (getLastAccount() != null) {
            AccountInfo account = new AccountInfo();
            account.setAccountType("6");
            currentAccount = account;

            CrunchyRollHelper.getInstance().setNeedLogout(true);

            PlatformManager.getInstance().handleLoginRequest(activity, true, account);
        }
    }

    public void purchaseByOneStore(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // A ready TradeInfo goes to requestOneStorePay with the product id, amount and CP order
        // info.
        requestOneStorePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void loginWithGoogleAccount(Activity activity, boolean isQuickLogin) {
        // Login variant for the Google channel, with isBind false.
        autoLoginPending = isQuickLogin;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("2");

        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void onStopActivity(EglsBaseActivity activity) {
        if (null == activity) return;

        // The counter is decremented before the lookup. When it reaches 0, results stop being
        // forwarded to any activity until the next start, resume, create or activity result.
        startedCount--;

        // The same index calculation as onPauseActivity, which also requires the activity to be on
        // the stack.
        int position = activityStack.search(activity);
        int index = activityStack.size() - position;
        EglsTester.printDebug("onStop():" + activityStack.elementAt(index).getClass().getSimpleName());
        if (startedCount == 0) {
            currentActivity = null;
        }
    }

    public void setRebindCallback(OnSimpleActionCallback callback) {
        // Stored for getRebindCallback. This class does not call it itself.
        rebindCallback = callback;
    }

    public void requestMobileVerifyForRegister(String mobile) {
        // Usually reached through sendMobileRegisterCode. When called directly, no callback is set
        // for the result.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForRegister(mobile);

        EglsWatcher.getInstance().appendText("requestEglsMobileVerifyForRegister(" + mobile + ")");
    }

    public void sendMailBindCode(String mail, OnSimpleActionCallback callback) {
        // The callback is stored first, and the code is requested only while a saved account
        // exists.
        mailBindCallback = callback;
        if (PlatformManager.getInstance().getLastAccount() != null) {
            requestMailVerifyForBind(mail);
        }
    }

    public void requestPasswordModify(String oldPassword, String newPassword) {
        // Both passwords are masked in the log. The change is sent without checking the account
        // type, unlike in changePassword.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordModify(oldPassword, newPassword);

        EglsWatcher.getInstance().appendText("requestEglsPasswordModify(******,******)");
    }

    public void requestMobileRegister(String account, String password, String code) {
        // The REGISTER_MOBILE branch logs in with currentAccount's credentials, so callers should
        // set currentAccount first, as registerMobileAndLogin does.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRegister(account, password, code);

        EglsWatcher.getInstance().appendText("requestEglsMobileRegister(" + account + ",******," + code + ")");
    }

    public AccountInfo getCurrentAccount() {
        // Returns the account of the latest login or bind attempt, which may not have been saved
        // yet.
        return currentAccount;
    }

    public void purchaseByGash(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // The currency is fixed to "TWD", and the device's IPv4 address is sent as the ip.
        requestGashPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), "TWD", AppUtil.getDeviceIPv4());

    }

    public void loginWithFacebookAccount(Activity activity, boolean isQuickLogin) {
        // Login variant for the Facebook channel, with isBind false.
        autoLoginPending = isQuickLogin;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("3");

        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void onDestroyActivity(EglsBaseActivity activity) {
        if (null == activity) return;

        // The same index calculation as onPauseActivity. remove(int) then drops that position from
        // the stack.
        int position = activityStack.search(activity);
        int index = activityStack.size() - position;
        EglsTester.printDebug("onDestroy():" + activityStack.elementAt(index).getClass().getSimpleName());
        activityStack.remove(index);
    }

    public void requestMobileVerifyForBind(String mobile) {
        // Usually reached through sendMobileBindCode, which checks for a saved account before
        // calling this.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForBind(mobile);

        EglsWatcher.getInstance().appendText("requestEglsMobileVerifyForBind(" + mobile + ")");
    }

    public void requestIdentityCardVerify(String name, String idCard) {
        requestStartTime = System.currentTimeMillis();
        // The native call takes the id card before the name, the reverse of this method's
        // parameters. Both are logged in plain text.
        EglsNative.requestIdentityCardVerify(idCard, name);

        EglsWatcher.getInstance().appendText("requestEglsIdentityCardVerify(" + name + "," + idCard + ")");
    }

    public void requestMailRegister(String account, String password, String code) {
        // The REGISTER_MAIL branch then logs in with currentAccount's credentials.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRegister(account, password, code);

        EglsWatcher.getInstance().appendText("requestEglsMailRegister(" + account + ",******," + code + ")");

    }

    public List<String> getNecPermissions() {
        // Returns EglsBase's permission list itself, so changes a caller makes to it are visible
        // to EglsBase.
        return EglsBase.necPermList;
    }

    public void purchaseByAdyen(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // Adyen purchases go through startAdyenPurchase, which first requests a payment session.
        startAdyenPurchase(activity, tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void loginWithCrunchyroll(Activity activity, boolean isQuickLogin) {
        // Login variant for the Crunchyroll channel. Unlike the bind method, it does not mark the
        // helper for logout, so stored credentials may be reused.
        autoLoginPending = isQuickLogin;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("6");

        PlatformManager.getInstance().handleLoginRequest(activity, false, accountInfo);
    }

    public void requestMailVerifyForRegister(String mail) {
        // Usually reached through sendMailRegisterCode, which sets the callback that the result
        // answers.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForRegister(mail);

        EglsWatcher.getInstance().appendText("requestEglsMailVerifyForRegister(" + mail + ")");
    }

    public void requestChannelBind(String type, String token, String channelId) {
        requestStartTime = System.currentTimeMillis();
        // The parameters are reordered for the native call to channel id and then token, and the
        // ext is always empty for a bind.
        EglsNative.requestChannelBind(type, channelId, token, "");

        EglsWatcher.getInstance().appendText("requestChannelBind(" + type + ",******," + channelId + ")");
    }

    public void release() {
        EglsTester.printDebug("release()");
        // The null check and reset let release be called more than once. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (receiver != null) {
            // It must run while the game activity that registered the receiver is still available.
            EglsBase.gameActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void purchaseByMyCardDenomination(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // Pay mode "2" distinguishes the denomination purchase from purchaseByMyCard's "1".
        requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "2", "false");
    }

    public void requestMailVerifyForBind(String mail) {
        // Usually reached through sendMailBindCode, which checks for a saved account first.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForBind(mail);

        EglsWatcher.getInstance().appendText("requestEglsMailVerifyForBind(" + mail + ")");
    }

    public void requestCaptchaSend(String account, String via, String callback) {
        requestStartTime = System.currentTimeMillis();
        // The third argument is passed straight to the native layer. sendPasswordResetCaptcha
        // passes the action ordinal as a string.
        EglsNative.requestEglsCaptchaSend(account, via, callback);

        EglsWatcher.getInstance().appendText("requestEglsCaptchaSend(" + account + "," + via + "," + callback + ")");
    }

    public OnSimpleActionCallback getInitCallback() {
        // Returns the callback stored by setInitCallback, or null if none was set.
        return initCallback;
    }

    public void purchaseByEcPay(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // A ready TradeInfo goes to requestEcPay with the product id, amount and CP order info.
        requestEcPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void requestGuestLogin(String account) {
        // The guest id from handleLoginRequest is logged in plain text.
        requestStartTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsGuestLogin(account);

        EglsWatcher.getInstance().appendText("requestEglsGuestLogin(" + account + ")");
    }

    public void requestAliPay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Like the other pay requests, this stamps the timing and logs the arguments after the
        // native call.
        EglsNative.aliPay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("aliPay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public OnSimpleActionCallback getAccountCallback() {
        // Returns the callback from setAccountCallback, or null.
        return accountCallback;
    }

    public void purchaseByEbPay(Activity activity, TradeInfo tradeInfo) {
        if (null == activity) return;

        if (null == tradeInfo || !tradeInfo.isTradeInfoReady()) {
            ((EglsPurchaseActivity) activity).showWarningToast();
            return;
        }

        // A ready TradeInfo goes to requestEbPay with the product id, amount and CP order info.
        requestEbPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
    }

    public void requestCaptchaValidate(String captcha) {
        requestStartTime = System.currentTimeMillis();
        // The captcha is logged in plain text.
        EglsNative.requestEglsCaptchaValidate(captcha);

        EglsWatcher.getInstance().appendText("requestEglsCaptchaValidate(" + captcha + ")");
    }

    public void requestWeChatPay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Called by purchaseByWeChatPay after its TradeInfo check.
        EglsNative.wxPay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("wxPay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public OnSimpleActionCallback getLoginCallback() {
        // Returns the callback from setLoginCallback, or null.
        return loginCallback;
    }

    public void requestAccountQuery(String token) {
        // A login success sends this before the login is reported, and the QUERY_ACCOUNT branch
        // then decides between finishing the login and answering accountQueryCallback.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsAccountQuery();

        EglsWatcher.getInstance().appendText("requestEglsAccountQuery(******)");
    }

    public void requestGooglePay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Called by purchaseByGooglePay after its TradeInfo check.
        EglsNative.googlePay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("googlePay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public OnSimpleActionCallback getRebindCallback() {
        // Returns the callback from setRebindCallback, or null.
        return rebindCallback;
    }

    public void requestSdkActivity(String token) {
        // The profile success path sends this with an empty token.
        requestStartTime = System.currentTimeMillis();
        EglsNative.requestEglsSdkActivity(token);

        EglsWatcher.getInstance().appendText("requestEglsSdkActivity(" + token + ")");
    }

    public void requestOneStorePay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Called by purchaseByOneStore after its TradeInfo check.
        EglsNative.oneStorePay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("oneStorePay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public EglsBaseActivity getTopActivity() {
        if (!activityStack.empty()) {
            // peek is the top of the Stack, the activity started or brought forward last. The
            // purchase handler hides progress on this activity, shows its toast from it and
            // finishes it.
            return activityStack.peek();
        } else {
            // An empty stack gives null, which the purchase handler checks before each use.
            return null;
        }
    }

    public void requestEcPay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Called by purchaseByEcPay after its TradeInfo check.
        EglsNative.ecPay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("ecPay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public void requestProfile() {
        // A call made while a profile request is outstanding returns without sending anything. The
        // guard is cleared only by a REQUEST_POLICY result.
        if (!policyRequesting) {
            policyRequesting = true;
            requestStartTime = System.currentTimeMillis();
            // Choice of profile: sandbox sends "0", a negative serverIndex sends
            // Settings.eglsPlatformServer, and otherwise serverIndex is sent. Example: with
            // sandbox off and serverIndex 3, "3" is sent.
            if (sandboxMode) {
                // sandbox
                EglsNative.requestEglsSdkProfile("0");
            } else {
                if (serverIndex < 0) {
                    // normal
                    EglsNative.requestEglsSdkProfile(Settings.eglsPlatformServer + "");
                } else {
                    // specific server
                    EglsNative.requestEglsSdkProfile(serverIndex + "");
                }
            }

            EglsWatcher.getInstance().appendText("requestEglsSdkProfile(" + Settings.eglsPlatformServer + ")");
        }
    }

    public void requestEbPay(String productCode, String amount, String gameOrderInfo) {
        requestStartTime = System.currentTimeMillis();
        // Called by purchaseByEbPay after its TradeInfo check.
        EglsNative.ebPay(productCode, amount, gameOrderInfo);

        EglsWatcher.getInstance().appendText("ebPay(" + productCode + "," + amount + "," + gameOrderInfo + ")");
    }

    public void startChannelBindIfNeeded() {
        // lastAccount must be non-null. The bind screen is started from the game activity only
        // when the account reports that it needs a channel bind.
        if (PlatformManager.getInstance().getLastAccount().isNeedChannelBind()) {
            Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    public boolean isInited() {
        // Reflects the last setInited call: true after a token failure, false after a login or
        // channel bind success.
        return inited;
    }
}
