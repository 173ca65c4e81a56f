/*
 * initData reads the last account from PlatformManager, and changeUI fills the nickname and uid at
 * once. It then asks the platform for the account details and, on a 0 result, replaces the uid and
 * fills the masked mobile and mail from the JSON reply. Without a stored account the screen
 * finishes before showing anything.
 */
package com.norlavex.platform.usercenter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in account: nickname and player id from the stored account, and the bound
 * mobile and mail as the platform reports them in an account query. Close or back leaves.
 */
public class EglsUserCenterActivity extends EglsBaseActivity implements View.OnClickListener {
    private ImageButton ibUserCenterClose;
    private TextView tvUserCenterNickname;
    private TextView tvUserCenterUid;
    private TextView tvUserCenterMobile;
    private TextView tvUserCenterMail;

    /**
     * It is null when no account has been stored; changeUI then finishes the screen.
     */
    private AccountInfo account = null;

    @Override
    protected void initData() {
        account = PlatformManager.getInstance().getLastAccount();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_usercenter_layout);
        ibUserCenterClose = findViewById(R.id.ib_usercenter_close);
        ibUserCenterClose.setOnClickListener(this);
        tvUserCenterNickname = findViewById(R.id.tv_usercenter_nickname);
        tvUserCenterUid = findViewById(R.id.tv_usercenter_uid);
        tvUserCenterMobile = findViewById(R.id.tv_usercenter_mobile);
        tvUserCenterMail = findViewById(R.id.tv_usercenter_mail);
    }

    @Override
    protected void changeUI(View view) {
        if (account == null) {
            finish();
            return;
        }
        String nickname = account.getNickname();
        // An account without a nickname shows its user account passed through AppUtil.deCode
        // instead.
        if (FormatUtil.isEmpty(nickname)) {
            nickname = AppUtil.deCode(account.getUserAccount());
        }
        tvUserCenterNickname.setText(nickname);
        tvUserCenterUid.setText(account.getEglsUid());

        showProgress();
        PlatformManager.getInstance().queryAccount(new OnSimpleActionCallback() {
            @Override
            public void onAction(int resultCode, String message) {
                // The progress indicator is hidden for every result, failures included, before any
                // other check.
                hideProgress();
                // A screen that is closing is left alone, and a nonzero result keeps the mobile
                // and mail fields as the layout gives them.
                if (isFinishing() || resultCode != 0) {
                    return;
                }
                try {
                    // A malformed message throws here, before any view changes, so a bad reply
                    // leaves the screen as it was; optString itself never throws for a missing
                    // key.
                    JSONObject json = new JSONObject(message);
                    // A reply without eglsUid keeps the uid from the stored account.
                    tvUserCenterUid.setText(json.optString("eglsUid", account.getEglsUid()));
                    String mobile = json.optString("bindMobile", "");
                    // A missing or empty bindMobile shows the unbound text; otherwise the number
                    // goes through FormatUtil.hidePhoneNumber rather than being shown whole, and
                    // mail below follows the same rule with hideEmail.
                    tvUserCenterMobile.setText(FormatUtil.isEmpty(mobile) ? getString(R.string.egls_agp_usercenter_unbound) : FormatUtil.hidePhoneNumber(mobile));
                    String mail = json.optString("bindEmail", "");
                    tvUserCenterMail.setText(FormatUtil.isEmpty(mail) ? getString(R.string.egls_agp_usercenter_unbound) : FormatUtil.hideEmail(mail));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibUserCenterClose)) {
            onPressCross(false);
        }
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        finish();
    }
}
