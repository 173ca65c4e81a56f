/*
 * Shows Settings.policyText in a scrollable text view, with a close button that finishes the
 * activity.
 */
package com.norlavex.platform.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.support.base.Settings;

public class EglsPolicyActivity extends EglsBaseActivity implements View.OnClickListener {
    /** 关闭 */
    private ImageButton ibPolicyClose;
    private TextView tvPolicyContent;

    @Override
    protected void changeUI(View view) {
        // The text is read once here; this class has no method that reloads it afterwards.
        tvPolicyContent.setText(Settings.policyText);
        // The scrolling movement method lets a long policy scroll inside the TextView itself.
        tvPolicyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_policy_layout);

        ibPolicyClose = findViewById(R.id.ib_policy_close);
        // The listener is attached as soon as the view is found, not in changeUI, so the close
        // button works right after the layout is inflated.
        ibPolicyClose.setOnClickListener(this);
        tvPolicyContent = findViewById(R.id.tv_policy_content);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibPolicyClose)) {
            onPressCross(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        // Finishes whether fromBackKey is true or false, so the back key and the close button
        // behave the same.
        finish();
    }
}
