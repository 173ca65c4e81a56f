/*
 * Runs password recovery: a chooser screen, then a form that sends a verification code to an email
 * address or phone number and submits that code to request a reset. The int field action holds an
 * Action.UI ordinal that decides which view set changeUI shows. The chooser buttons and
 * onPressCross move it between RETRIEVE_BASE and the two verify modes. Requests go out through
 * PlatformManager and their results come back in handleResultFromHelper; a successful reset also
 * blanks the locally stored password for the account in AccountDatabase. VerifyViewCDT locks the
 * send-code label for the resend interval.
 */
package com.norlavex.platform.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsSdkFacade;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class EglsRetrieveActivity extends EglsBaseActivity implements View.OnClickListener {
    // Common
    /** 关闭 */
    private ImageButton ibRetrieveClose;
    /** 标题 */
    private TextView tvRetrieveTitle;
    /** 提示 */
    private TextView tvRetrieveTip;
    /** 通过手机修改密码 */
    private ImageView btnRetrieveMobile;
    /** 手机号码图标提示 */
    private ImageView ivRetrieveMobile;
    /** 手机方式文字提示 */
    private EglsAutoScaleMinSizeTextView asmstvRetrieveMobile;
    /** 通过邮箱修改密码 */
    private ImageView btnRetrieveEmail;
    /** 邮箱图标提示 */
    private ImageView ivRetrieveEmail;
    /** 邮箱方式文字提示 */
    private EglsAutoScaleMinSizeTextView asmstvRetrieveEmail;
    // 账号信息
    /** 图标提示 */
    private ImageView ivRetrieveAccount;
    /** 输入手机号或邮箱 */
    private EditText etRetrieveAccount;
    /** 图标提示 */
    private ImageView ivRetrieveVerify;
    /** 请输入验证码 */
    private EditText etRetrieveVerify;
    /** 获取验证码 */
    private EglsAutoScaleMinSizeTextView asmstvRetrieveVerify;
    /** 确定 */
    private Button btnRetrieveConfirm;

    /**
     * Ordinal of the current Action.UI mode; the constructor sets 0 and initData replaces it with
     * RETRIEVE_BASE.
     */
    private int action;
    /**
     * Account text read from the input on each confirm or send-code tap; after a successful reset,
     * handleResultFromHelper uses it to find the local record.
     */
    private String userAccount;

    // 验证码发送倒计时
    private VerifyViewCDT mVerifyViewCDT;

    public EglsRetrieveActivity() {
        action = 0;
        userAccount = "";
    }

    /**
     * Cancelling the timer before finish stops further ticks from updating the send-code label
     * after the screen closes. This needs initData to have created the timer.
     */
    private void closeSelf() {
        mVerifyViewCDT.cancel();
        finish();
    }

    /**
     * The mobile chooser button is shown only when isCNPublishment() is true. Otherwise it stays
     * GONE even when visibility is VISIBLE, while its icon and label still follow the argument.
     */
    private void setRetrieveUI4Base(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        tvRetrieveTip.setVisibility(visibility);
        if (EglsBase.isCNPublishment()) {
            btnRetrieveMobile.setVisibility(visibility);
        } else {
            btnRetrieveMobile.setVisibility(View.GONE);
        }
        ivRetrieveMobile.setVisibility(visibility);
        asmstvRetrieveMobile.setVisibility(visibility);
        btnRetrieveEmail.setVisibility(visibility);
        ivRetrieveEmail.setVisibility(visibility);
        asmstvRetrieveEmail.setVisibility(visibility);
    }

    /**
     * Uses the same views as setRetrieveUI4Mobile and differs only in the icon images. Those icons
     * are set even when hiding, so whichever of the two runs last decides them.
     */
    private void setRetrieveUI4Email(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        ivRetrieveAccount.setVisibility(visibility);
        ivRetrieveAccount.setImageResource(R.drawable.kr_114_1);
        etRetrieveAccount.setVisibility(visibility);
        ivRetrieveVerify.setVisibility(visibility);
        ivRetrieveVerify.setImageResource(R.drawable.kr_118_1);
        etRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
    }

    private void setRetrieveUI4Mobile(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        ivRetrieveAccount.setVisibility(visibility);
        ivRetrieveAccount.setImageResource(R.drawable.kr_117_1);
        etRetrieveAccount.setVisibility(visibility);
        ivRetrieveVerify.setVisibility(visibility);
        ivRetrieveVerify.setImageResource(R.drawable.kr_112_1);
        etRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
    }

    @Override
    protected void changeUI(View view) {
        // Order matters because the view sets overlap: tvRetrieveTitle is in all three, and the
        // account and code views are in both verify sets. The set being shown must be applied
        // last, or the hiding call would remove it. The last call also fixes the icons: in mobile
        // mode, the email call's kr_114_1 and kr_118_1 are overwritten with kr_117_1 and kr_112_1.
        if (action == Action.UI.RETRIEVE_BASE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.VISIBLE);
        } else if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Mobile(View.VISIBLE);
        } else if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Email(View.VISIBLE);
        }
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestID, int responseID, String content) {
        // The send-code result is shown only as a toast, whatever responseID is; the countdown was
        // already started when the request went out.
        if (requestID == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
            LogUtil.toast(this, content);
        } else if (requestID == Action.Request.RESET_PASSWORD.ordinal()) {
            if (responseID == Action.Response.SUCCESS.ordinal()) {
                // The account is looked up in user_account, then extra_1, then extra_2, with the
                // name passed through AppUtil.enCode. The first table whose query returns a row is
                // kept, and the later lookups are skipped because tableName is no longer null.
                String tableName = null;

                // 查找账号所在的表，清除本地保存的密码
                AccountDatabase adbHelper = new AccountDatabase(this);
                if (null == tableName) {
                    Cursor c = adbHelper.query("user_account", AppUtil.enCode(userAccount));
                    if (null != c && c.moveToFirst()) {
                        tableName = "user_account";
                    }
                    // Each cursor is closed whether or not it had a row.
                    if (null != c) {
                        c.close();
                    }
                }
                if (null == tableName) {
                    Cursor c = adbHelper.query("extra_1", AppUtil.enCode(userAccount));
                    if (null != c && c.moveToFirst()) {
                        tableName = "extra_1";
                    }
                    if (null != c) {
                        c.close();
                    }
                }
                if (null == tableName) {
                    Cursor c = adbHelper.query("extra_2", AppUtil.enCode(userAccount));
                    if (null != c && c.moveToFirst()) {
                        tableName = "extra_2";
                    }
                    if (null != c) {
                        c.close();
                    }
                }
                // Writes an empty string to user_password for the matching row, so the old
                // password is no longer kept locally. The database is closed right after the
                // update.
                ContentValues cv = new ContentValues();
                cv.put("user_password", "");
                adbHelper.update(cv, tableName, new String[]{AppUtil.enCode(userAccount)});
                adbHelper.close();

                // On success the progress is hidden and the screen closed.
                hideProgress();
                LogUtil.toast(this, content);
                closeSelf();
            } else {
                // On failure the screen stays open, so the input can be corrected and confirmed
                // again.
                hideProgress();
                LogUtil.toast(this, content);
            }
        }
    }

    @Override
    protected void initData() {
        // Starts on the chooser. The timer lasts EglsSdkFacade.verifyIntervalTime seconds,
        // converted to milliseconds, with one tick per second; for example, a value of 60 runs
        // 60000 ms.
        action = Action.UI.RETRIEVE_BASE.ordinal();
        mVerifyViewCDT = new VerifyViewCDT(EglsSdkFacade.verifyIntervalTime * 1000, 1000L);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_retrieve_layout);

        ibRetrieveClose = findViewById(R.id.ib_retrieve_close);
        // Only the close, chooser, send-code and confirm views get this listener; the other views
        // are for display only.
        ibRetrieveClose.setOnClickListener(this);
        tvRetrieveTitle = findViewById(R.id.tv_retrieve_title);
        tvRetrieveTip = findViewById(R.id.tv_retrieve_tip);
        btnRetrieveMobile = findViewById(R.id.btn_retrieve_mobile);
        btnRetrieveMobile.setOnClickListener(this);
        ivRetrieveMobile = findViewById(R.id.iv_retrieve_mobile);
        asmstvRetrieveMobile = findViewById(R.id.asmstv_retrieve_mobile);
        btnRetrieveEmail = findViewById(R.id.btn_retrieve_email);
        btnRetrieveEmail.setOnClickListener(this);
        ivRetrieveEmail = findViewById(R.id.iv_retrieve_email);
        asmstvRetrieveEmail = findViewById(R.id.asmstv_retrieve_email);
        ivRetrieveAccount = findViewById(R.id.iv_retrieve_account);
        etRetrieveAccount = findViewById(R.id.et_retrieve_account);
        ivRetrieveVerify = findViewById(R.id.iv_retrieve_verify);
        etRetrieveVerify = findViewById(R.id.et_retrieve_verify);
        asmstvRetrieveVerify = findViewById(R.id.asmstv_retrieve_verify);
        asmstvRetrieveVerify.setOnClickListener(this);
        btnRetrieveConfirm = findViewById(R.id.btn_retrieve_confirm);
        btnRetrieveConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnRetrieveConfirm)) {
            // Checks run in order: empty account, empty code, then the format for the current
            // mode. The first failure shows its toast and nothing is sent. In RETRIEVE_BASE mode
            // neither mode branch matches, so a tap passes the empty checks and does nothing.
            userAccount = etRetrieveAccount.getText().toString();
            String verifyNumber = etRetrieveVerify.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
            } else if (TextUtils.isEmpty(verifyNumber)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
            } else {
                if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                    if (FormatUtil.isEmail(userAccount)) {
                        PlatformManager.getInstance().requestPasswordReset(userAccount, verifyNumber);
                        // The progress shown here is hidden in handleResultFromHelper when the
                        // reset result arrives.
                        showProgress();
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                    }
                }
                if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        PlatformManager.getInstance().requestPasswordReset(userAccount, verifyNumber);
                        showProgress();
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                    }
                }
            }
        } else if (v.equals(asmstvRetrieveVerify)) {
            // Only the account is needed to send a code. The countdown starts before the request,
            // so the label is locked even if the send fails. The request carries "MAIL" or
            // "MOBILE" and the CAPTCHA_SEND_FOR_PASSWORD_RESET ordinal as text, the same ordinal
            // that handleResultFromHelper checks.
            userAccount = etRetrieveAccount.getText().toString();
            if (!TextUtils.isEmpty(userAccount)) {
                if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                    if (FormatUtil.isEmail(userAccount)) {
                        mVerifyViewCDT.start();
                        PlatformManager.getInstance().requestCaptchaSend(userAccount, "MAIL", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                    }
                }
                if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        mVerifyViewCDT.start();
                        PlatformManager.getInstance().requestCaptchaSend(userAccount, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                    }
                }
            } else {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
            }
        } else if (v.equals(btnRetrieveEmail)) {
            // Choosing a method only switches the mode and redraws; the input fields keep any text
            // they already held.
            action = Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal();
            changeUI(v);
        } else if (v.equals(btnRetrieveMobile)) {
            action = Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal();
            changeUI(v);
        } else if (v.equals(ibRetrieveClose)) {
            onPressCross(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        // Closing from a verify form returns to the chooser instead of finishing; only the chooser
        // closes the screen. fromBackKey is not consulted, so the back key and the close button
        // behave alike.
        if (action == Action.UI.RETRIEVE_BASE.ordinal()) {
            closeSelf();
        } else if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            action = Action.UI.RETRIEVE_BASE.ordinal();
            // ibRetrieveClose only supplies a View argument; changeUI ignores it and reads action.
            changeUI(ibRetrieveClose);
        } else if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            action = Action.UI.RETRIEVE_BASE.ordinal();
            changeUI(ibRetrieveClose);
        }
    }

    /**
     * Countdown for the send-code label. Each tick disables the label and shows the seconds left.
     * Integer division drops the fraction, so 59400 ms remaining reads as 59. onFinish restores
     * the clickable label, its background and its original text.
     */
    private class VerifyViewCDT extends CountDownTimer {
        /**
         * True from the first tick until onFinish, and read through isStarted().
         */
        private boolean isStarted = false;

        public VerifyViewCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted() {
            return isStarted;
        }

        @Override
        public void onFinish() {
            asmstvRetrieveVerify.setClickable(true);
            asmstvRetrieveVerify.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            asmstvRetrieveVerify.setText(getString(R.string.egls_agp_newaccount_text_3));
            isStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips a tick that arrives before initViews has assigned the label.
            if (asmstvRetrieveVerify != null) {
                isStarted = true;
                asmstvRetrieveVerify.setClickable(false);
                asmstvRetrieveVerify.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                asmstvRetrieveVerify.setText(getString(R.string.egls_agp_sys_tip_34) + (millisUntilFinished / 1000L) + getString(R.string.egls_agp_sys_tip_35));
            }
        }
    }
}
