/*
 * Shows the terms screen whose acceptance opens the sign-in screen, in one of two layouts chosen
 * by EglsBase.isKRPublishment() and EglsSdkFacade.isEnableCRSignIn. The acceptance state is kept
 * in the static flags EglsSdkFacade.isCheckedAgreement and isCheckedPolicy, so it outlives this
 * activity and is read back into the toggle icons each time changeUI runs. Accepting goes through
 * goIndex, which opens EglsSignInActivity and reports true to the SDK action handler. Refusing or
 * closing goes through onPressCross, which reports false. The public refreshAgreement and
 * refreshOperationPolicy methods push text from Settings into a screen that is already built.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsSdkFacade;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;

public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {
    /** 关闭 */
    private ImageButton ibCheckRulesClose;
    /** 隐私声明 */
    private Group gCheckRules;
    /**
     * Scrollable body of the standard layout; changeUI and refreshAgreement both fill it from
     * Settings.agreementText.
     */
    private TextView tvCheckRulesAgreement;
    /** 不同意 */
    private Button btnCheckRulesDisagree;
    /** 同意 */
    private Button btnCheckRulesAgree;
    // KR CR
    private Group gCheckRulesKR;
    /** KR用户协议 */
    private ImageButton ibCheckRulesAgreementKR;
    /**
     * Scrollable agreement body of the KR layout, filled from Settings.agreementText.
     */
    private TextView tvCheckRulesAgreementKR;
    /** KR运营策略 */
    private ImageButton ibCheckRulesPolicyKR;
    /**
     * Scrollable policy body of the KR layout, filled from Settings.policyText;
     * refreshOperationPolicy is the only method that updates it later.
     */
    private TextView tvCheckRulesPolicyKR;
    /** KR页脚提示 */
    private TextView tvCheckRulesFooterKR;

    /**
     * Runs once acceptance is complete. It starts EglsSignInActivity before finishing, so the
     * sign-in screen replaces this one. It logs event_terms_agree with no extra data and, if a
     * handler is registered, tells the SDK action handler that the terms were accepted.
     */
    private void goIndex() {
        startActivity(new Intent(this, EglsSignInActivity.class));
        EglsTracker.getInstance().trackEventCustom("event_terms_agree", null);
        if (EglsBase.isHaveSDKActionHandler()) {
            EglsBase.getSDKActionHandler().onHandleAgreement(true);
        }
        finish();
    }

    @Override
    protected void changeUI(View view) {
        // Dereferences the fields assigned in initViews, so those must be set first. The close
        // button is wired in both layouts; every other listener is attached only for the group
        // that is made visible.
        ibCheckRulesClose.setOnClickListener(this);
        if (!EglsBase.isKRPublishment() && !EglsSdkFacade.isEnableCRSignIn) {
            gCheckRules.setVisibility(View.VISIBLE);
            tvCheckRulesAgreement.setText(Settings.agreementText);
            tvCheckRulesAgreement.setMovementMethod(ScrollingMovementMethod.getInstance());
            btnCheckRulesDisagree.setOnClickListener(this);
            btnCheckRulesAgree.setOnClickListener(this);
        } else {
            // Taken when isKRPublishment() is true or CR sign-in is enabled. Each toggle icon is
            // drawn from its static flag. For example, with isCheckedAgreement true and
            // isCheckedPolicy false, a reopened screen shows kr_40 for the agreement and kr_74 for
            // the policy.
            gCheckRulesKR.setVisibility(View.VISIBLE);
            ibCheckRulesAgreementKR.setOnClickListener(this);
            ibCheckRulesAgreementKR.setImageResource(EglsSdkFacade.isCheckedAgreement ? R.drawable.kr_40 : R.drawable.kr_74);
            tvCheckRulesAgreementKR.setText(Settings.agreementText);
            tvCheckRulesAgreementKR.setMovementMethod(ScrollingMovementMethod.getInstance());
            ibCheckRulesPolicyKR.setOnClickListener(this);
            ibCheckRulesPolicyKR.setImageResource(EglsSdkFacade.isCheckedPolicy ? R.drawable.kr_40 : R.drawable.kr_74);
            tvCheckRulesPolicyKR.setText(Settings.policyText);
            tvCheckRulesPolicyKR.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The footer is hidden only when CR sign-in is enabled, so in this branch it shows
            // only in the isKRPublishment() case.
            if (EglsSdkFacade.isEnableCRSignIn) {
                tvCheckRulesFooterKR.setVisibility(View.GONE);
            } else {
                tvCheckRulesFooterKR.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_checkrules_layout);

        ibCheckRulesClose = findViewById(R.id.ib_checkrules_close);
        gCheckRules = findViewById(R.id.g_checkrules);
        tvCheckRulesAgreement = findViewById(R.id.tv_checkrules_agreement);
        btnCheckRulesDisagree = findViewById(R.id.btn_checkrules_disagree);
        btnCheckRulesAgree = findViewById(R.id.btn_checkrules_agree);
        gCheckRulesKR = findViewById(R.id.g_checkrules_kr);
        ibCheckRulesAgreementKR = findViewById(R.id.ib_checkrules_agreement_kr);
        tvCheckRulesAgreementKR = findViewById(R.id.tv_checkrules_agreement_kr);
        ibCheckRulesPolicyKR = findViewById(R.id.ib_checkrules_policy_kr);
        tvCheckRulesPolicyKR = findViewById(R.id.tv_checkrules_policy_kr);
        tvCheckRulesFooterKR = findViewById(R.id.tv_checkrules_footer_kr);
    }

    @Override
    public void onClick(View v) {
        // Views from both layouts are matched here, but only views that changeUI gave a listener
        // can arrive, so in practice only the visible layout's buttons reach this method.
        if (v.equals(ibCheckRulesClose)) {
            onPressCross(false);
        } else if (v.equals(btnCheckRulesAgree)) {
            EglsSdkFacade.isCheckedAgreement = true;
            goIndex();
        } else if (v.equals(btnCheckRulesDisagree)) {
            // Declining clears only the agreement flag; onPressCross(false) then reports the
            // refusal and finishes.
            EglsSdkFacade.isCheckedAgreement = false;
            onPressCross(false);
        } else if (v.equals(ibCheckRulesAgreementKR)) {
            // Each tap flips the flag and swaps the icon to match: kr_40 while the flag is true,
            // kr_74 while it is false.
            if (EglsSdkFacade.isCheckedAgreement) {
                EglsSdkFacade.isCheckedAgreement = false;
                ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_74);
            } else {
                EglsSdkFacade.isCheckedAgreement = true;
                ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_40);
            }
            // There is no confirm button in this layout. For example, with the policy already
            // checked, checking the agreement calls goIndex at once.
            if (EglsSdkFacade.isCheckedAgreement && EglsSdkFacade.isCheckedPolicy) {
                goIndex();
            }
        } else if (v.equals(ibCheckRulesPolicyKR)) {
            if (EglsSdkFacade.isCheckedPolicy) {
                EglsSdkFacade.isCheckedPolicy = false;
                ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_74);
            } else {
                EglsSdkFacade.isCheckedPolicy = true;
                ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_40);
            }
            // Same completion check as the agreement toggle, so whichever box is checked second
            // triggers goIndex.
            if (EglsSdkFacade.isCheckedAgreement && EglsSdkFacade.isCheckedPolicy) {
                goIndex();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        // In the KR/CR layout a half-finished choice is not kept. If only one flag is true, both
        // are cleared, so the next screen starts with both unchecked; when both are true they stay
        // set.
        if (EglsBase.isKRPublishment() || EglsSdkFacade.isEnableCRSignIn) {
            if (!EglsSdkFacade.isCheckedAgreement || !EglsSdkFacade.isCheckedPolicy) {
                EglsSdkFacade.isCheckedAgreement = false;
                EglsSdkFacade.isCheckedPolicy = false;
            }
        }
        // With fromBackKey true, only the flag reset above happens. The activity stays open
        // and the handler is not told of the refusal.
        if (!fromBackKey) {
            // The handler is told false only when one is registered; finish runs either way.
            if (EglsBase.isHaveSDKActionHandler()) {
                EglsBase.getSDKActionHandler().onHandleAgreement(false);
            }
            finish();
        }
    }

    public void refreshAgreement() {
        // Uses the same condition as changeUI, so the text goes to whichever body is on screen.
        // The null checks skip the update when initViews has not yet assigned the view.
        if (!EglsBase.isKRPublishment() && !EglsSdkFacade.isEnableCRSignIn) {
            if (tvCheckRulesAgreement != null) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreement.setText(Settings.agreementText);
            }
        } else {
            if (tvCheckRulesAgreementKR != null) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreementKR.setText(Settings.agreementText);
            }
        }
    }

    public void refreshOperationPolicy() {
        // The policy text exists only in the KR layout, so nothing changes while the standard
        // layout is in use.
        if ((EglsBase.isKRPublishment() || EglsSdkFacade.isEnableCRSignIn) && tvCheckRulesPolicyKR != null) {
            EglsTester.printDebug("EglsCheckRulesActivity -> refreshOperationPolicy()");
            tvCheckRulesPolicyKR.setText(Settings.policyText);
        }
    }
}
