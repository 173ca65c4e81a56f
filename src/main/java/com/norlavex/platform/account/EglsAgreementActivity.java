/*
 * Shows the agreement text from Settings.agreementText in a scrollable text view, with a close
 * button that finishes the activity. initData reads the isHideRootBG extra and initViews inflates
 * the layout and binds the views. changeUI applies both, so it has to run after the other two;
 * otherwise it would meet null views and the default flag.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.support.base.Settings;

public class EglsAgreementActivity extends EglsBaseActivity implements OnClickListener {
	private ConstraintLayout clAgreementRoot; //背景根节点
	private ConstraintSet rootConstraintSet = new ConstraintSet(); //约束集(把背景根控件布局属性集合在一起，方便设置)
	private ImageView ivAgreementFrame; //协议边框
	private ImageButton ibAgreementClose; //关闭按钮
	private TextView tvAgreementContent; //协议内容

	private boolean isHideRootBg = false; //是否影藏背景根节点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing extra defaults to false, which keeps the layout's root background. The
		// channel-bind screen passes true when it opens this one.
		isHideRootBg = intent.getBooleanExtra("isHideRootBG", false);

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.egls_agp_agreement_layout);

		clAgreementRoot = findViewById(R.id.cl_agreement_root);
		ivAgreementFrame = findViewById(R.id.iv_agreement_frame);
		ibAgreementClose = findViewById(R.id.ib_agreement_close);
		ibAgreementClose.setOnClickListener(this);
		tvAgreementContent = findViewById(R.id.tv_agreement_content);
	}

	@Override
	protected void changeUI(View v) {
		if (isHideRootBg)
			clAgreementRoot.setBackgroundColor(Color.TRANSPARENT);
		tvAgreementContent.setText(Settings.agreementText);
		// ScrollingMovementMethod lets the plain TextView scroll long text by touch, without
		// wrapping it in a ScrollView.
		tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ibAgreementClose)) {
			onPressCross(false);
		}
	}

	@Override
	protected void onPressCross(boolean isBackPressed) {
		finish();
	}
}
