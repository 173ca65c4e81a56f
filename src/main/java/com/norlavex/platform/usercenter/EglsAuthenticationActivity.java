/*
 * Collects a name and an identity card number and checks that both are non-empty after trimming.
 * It then sends them with PlatformManager.requestIdentityCardVerify while a progress indicator
 * shows. The result comes back through handleResultFromHelper, which hides the progress, shows the
 * platform's message and finishes only on success. On failure the form stays open for another try.
 */
package com.norlavex.platform.usercenter;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * Real-name verification: the player's name and identity card number go to the platform; the
 * screen closes when it accepts them and shows its message otherwise.
 */
public class EglsAuthenticationActivity extends EglsBaseActivity implements View.OnClickListener {
    private LinearLayout llAuthenticationRoot;
    private ImageButton ibAuthenticationClose;
    private EditText etAuthenticationName;
    private EditText etAuthenticationIdCard;
    private Button btnAuthenticationConfirm;

    /**
     * This is read from the extra isHideRootBG; when true, changeUI sets the root layout's
     * background to transparent.
     */
    private boolean isHideRootBg = false;

    @Override
    protected void initData() {
        isHideRootBg = getIntent().getBooleanExtra("isHideRootBG", false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_authentication_layout);
        llAuthenticationRoot = findViewById(R.id.ll_authentication_root);
        ibAuthenticationClose = findViewById(R.id.ib_authentication_close);
        ibAuthenticationClose.setOnClickListener(this);
        etAuthenticationName = findViewById(R.id.et_authentication_name);
        etAuthenticationIdCard = findViewById(R.id.et_authentication_idcard);
        btnAuthenticationConfirm = findViewById(R.id.btn_authentication_confirm);
        btnAuthenticationConfirm.setOnClickListener(this);
    }

    @Override
    protected void changeUI(View view) {
        if (isHideRootBg) {
            llAuthenticationRoot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
        // Any result whose action is not REAL_NAME_AUTHENTICATION returns here and leaves the
        // progress indicator showing.
        if (requestAction != Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
            return;
        }
        hideProgress();
        LogUtil.toast(this, message);
        // Both must hold: requestState 1 with a SUCCESS response (ordinal 0) closes the screen;
        // any other combination keeps it open after the message toast.
        if (requestState == 1 && responseStatus == Action.Response.SUCCESS.ordinal()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibAuthenticationClose)) {
            onPressCross(false);
        } else if (v.equals(btnAuthenticationConfirm)) {
            String name = etAuthenticationName.getText().toString().trim();
            String idCard = etAuthenticationIdCard.getText().toString().trim();
            // The name is checked first, so with both fields empty only the name tip shows; input
            // made only of spaces has already been trimmed to empty text.
            if (FormatUtil.isEmpty(name)) {
                LogUtil.toast(this, getString(R.string.egls_agp_authentication_tip_name));
            } else if (FormatUtil.isEmpty(idCard)) {
                LogUtil.toast(this, getString(R.string.egls_agp_authentication_tip_idcard));
            } else {
                showProgress();
                PlatformManager.getInstance().requestIdentityCardVerify(name, idCard);
            }
        }
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        // Closes without telling the platform anything; a request already sent is not cancelled
        // here.
        finish();
    }
}
