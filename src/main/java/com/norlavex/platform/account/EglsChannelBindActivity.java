/*
 * Lets a user who already has a local user record bind that account through a third-party sign-in
 * button or through a form of account, verification code and password. CN publishment accepts a
 * phone number or an email in the form; other publishments accept an email only. The screen has
 * two states held in action: the base state shows sign-in buttons filtered by publishment and by
 * the enable flags in EglsSdkFacade, and the form state shows the inputs. changeUI swaps them, and
 * the cross steps back from the form before it closes. Requests go through PlatformManager, and
 * their outcomes arrive in handleResultFromHelper, which shows the server message, resets the code
 * timer when a send fails, and on a successful bind sets a result code and closes.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.components.BannerManager;
import com.norlavex.platform.components.EglsSdkFacade;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class EglsChannelBindActivity extends EglsBaseActivity implements OnClickListener {
	//控制
	private int action = -1;
	/**
	 * Starts checked and is set back to checked each time the form is shown. The confirm handler
	 * refuses to bind while it is false.
	 */
	private boolean isAgreementChecked = true;

	private LinearLayout llChannelBindRoot; //根背景Layout
	private TextView tvGuestBindTitle; //邦定标题
	private TextView tvGuestBindTip; //邦定提示
	private ImageButton ibGuestBindClose; //关闭按钮
	//base UI
	private ImageButton ibGuestBindEgls; //邦定eglsid按钮
	private ImageButton ibGuestBindWeChat; //邦定微信按钮
	private ImageButton ibGuestBindQQ; //邦定qq按钮
	private ImageButton ibGuestBindGoogle; //邦定Google按钮
	private ImageButton ibGuestBindFacebook; //邦定facebook按钮
	private ImageButton ibGuestBindCR; //邦定cr按钮
	//Egls Bind
	private ImageView ivGuestBindInput1; //邦定eglsid-1
	private EditText etGuestBindInput1; //邦定输入框
	private ImageView ivGuestBindInput2; //邦定eglsid-2
	private EditText etGuestBindInput2; //邦定输入框
	private EglsAutoScaleMinSizeTextView asmstvGuestBindGetVerifyCode; //邦定获取验证码按钮
	private ImageView ivGuestBindInput3; //邦定eglsid-3
	private EditText etGuestBindInput3; //邦定输入框
	private Button btnGuestBindConfirm; //邦定确认按钮
	private LinearLayout llGuestBindAgreement; //邦定协议
	private ImageButton ibGuestBindCheck; //邦定协议选中按钮
	private TextView tvGuestBindAgreement2; //邦定协议内容
	/**
	 * Created once in initData, and the same timer is reused for every code request.
	 */
	private VerifyViewCDT mVerifyViewCDT; //VerifyViewCDT

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once when EglsNative reports no user record. The return only skips the rest of
		// this method.
		if (!EglsNative.isHaveUserRecord()) {
			finish();
			return;
		}
	}

	@Override
	protected void initData() {
		BannerManager.getInstance().clear();

		action = Action.UI.GUEST_BIND_BASE.ordinal();

		// Length is the configured interval in seconds turned into milliseconds, ticking once a
		// second; for example, an interval of 60 gives 60000 ms, counting down by whole seconds.
		mVerifyViewCDT = new VerifyViewCDT(EglsSdkFacade.verifyIntervalTime*1000, 1000L);
	}

	@Override
	protected void initViews() {
		// Both layouts must contain every id looked up below; a missing one would give null, and
		// the setOnClickListener calls would throw.
		if (EglsBase.isCNPublishment()) {
			setContentView(R.layout.egls_agp_channelbind_cn_layout);
		} else {
			setContentView(R.layout.egls_agp_channelbind_layout);
		}

		llChannelBindRoot = findViewById(R.id.ll_channelbind_root);

		tvGuestBindTitle = findViewById(R.id.tv_guestbind_title);
		tvGuestBindTip = findViewById(R.id.tv_guestbind_tip);
		ibGuestBindClose = findViewById(R.id.ib_guestbind_close);
		ibGuestBindClose.setOnClickListener(this);
		//Base UI
		ibGuestBindEgls = findViewById(R.id.ib_guestbind_egls);
		ibGuestBindEgls.setOnClickListener(this);
		ibGuestBindWeChat = findViewById(R.id.ib_guestbind_wechat);
		ibGuestBindWeChat.setOnClickListener(this);
		ibGuestBindQQ = findViewById(R.id.ib_guestbind_qq);
		ibGuestBindQQ.setOnClickListener(this);
		ibGuestBindGoogle = findViewById(R.id.ib_guestbind_google);
		ibGuestBindGoogle.setOnClickListener(this);
		ibGuestBindFacebook = findViewById(R.id.ib_guestbind_facebook);
		ibGuestBindFacebook.setOnClickListener(this);
		ibGuestBindCR = findViewById(R.id.ib_guestbind_cr);
		ibGuestBindCR.setOnClickListener(this);
		//Egls Bind Mobile UI

		ivGuestBindInput1 = findViewById(R.id.iv_guestbind_input1);
		etGuestBindInput1 = findViewById(R.id.et_guestbind_input1);

		// The icon watcher is added only for CN publishment, where the first field can take either
		// a phone number or an email.
		if (EglsBase.isCNPublishment()) {
			etGuestBindInput1.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					//如果有图标控件，则处理图标控件
					if (s != null) {
						// ivGuestBindInput2 is assigned only after this watcher is added, so this
						// check skips text changes that arrive before both image views are bound.
						// A phone number or an email each sets a matching pair of icons; any other
						// text changes only the first icon and leaves the second as it was last
						// set.
						if (ivGuestBindInput2 != null) {
							if (FormatUtil.isPhoneNumber(s.toString())) {
								ivGuestBindInput1.setImageResource(R.drawable.kr_117_1);
								ivGuestBindInput2.setImageResource(R.drawable.kr_112_1);
							} else if (FormatUtil.isEmail(s.toString())) {
								ivGuestBindInput1.setImageResource(R.drawable.kr_114_1);
								ivGuestBindInput2.setImageResource(R.drawable.kr_118_1);
							} else {
								ivGuestBindInput1.setImageResource(R.drawable.kr_115_1);
							}
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		ivGuestBindInput2 = findViewById(R.id.iv_guestbind_input2);
		etGuestBindInput2 = findViewById(R.id.et_guestbind_input2);
		asmstvGuestBindGetVerifyCode = findViewById(R.id.asmstv_guestbind_getverifycode);
		asmstvGuestBindGetVerifyCode.setOnClickListener(this);
		ivGuestBindInput3 = findViewById(R.id.iv_guestbind_input3);
		etGuestBindInput3 = findViewById(R.id.et_guestbind_input3);
		btnGuestBindConfirm = findViewById(R.id.btn_guestbind_confirm);
		btnGuestBindConfirm.setOnClickListener(this);
		llGuestBindAgreement = findViewById(R.id.ll_guestbind_agreement);
		ibGuestBindCheck = findViewById(R.id.ib_guestbind_check);
		ibGuestBindCheck.setOnClickListener(this);
		tvGuestBindAgreement2 = findViewById(R.id.tv_guestbind_agreement2);
		tvGuestBindAgreement2.setOnClickListener(this);
	}

	@Override
	protected void changeUI(View v) {
		// Shows one group and hides the other. Any action value other than these two states leaves
		// visibility as it is.
		if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
			setGuestBindUI4Egls(View.GONE);
			setGuestBindUI4Base(View.VISIBLE);
		} else if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
			setGuestBindUI4Base(View.GONE);
			setGuestBindUI4Egls(View.VISIBLE);
		}
	}

	@Override
	protected void handleResultFromHelper(int state, int request, int response, String data) {
		// Progress is hidden for every result before any branch runs, so no outcome leaves it
		// showing.
		hideProgress();

		if (request == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
			if (response == Action.Response.SUCCESS.ordinal()) {
				//发送成功，并打印服务器提示语
				LogUtil.toast(this, data);
			} else {
				//重置倒计时，重新设置连接可用并恢复字体和背景
				mVerifyViewCDT.onFinish();
				// Cancel after the manual onFinish, so that no later onTick disables the button
				// again and puts the countdown text back.
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, data);
			}
		} else if (request == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
			if (response == Action.Response.SUCCESS.ordinal()) {
				//发送成功，并打印服务器提示语
				LogUtil.toast(this, data);
			} else {
				//重置倒计时，重新设置连接可用并恢复字体和背景
				mVerifyViewCDT.onFinish();
				// Same reset as the mobile branch, here for a failed mail code.
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, data);
			}
		} else if (request == Action.Request.BIND_MOBILE.ordinal() ||
				request == Action.Request.BIND_MAIL.ordinal()) {
			// On success, the activity result code is set to the Action.Step ordinal for mobile or
			// mail before the screen closes.
			if (response == Action.Response.SUCCESS.ordinal()) {
				if (request == Action.Request.BIND_MOBILE.ordinal()) {
					setResult(Action.Step.BIND_MOBILE_SUCCESS.ordinal());
				} else if (request == Action.Request.BIND_MAIL.ordinal()) {
					setResult(Action.Step.BIND_EMAIL_SUCCESS.ordinal());
				}
				closeSelf();
			} else if (response == Action.Response.AUTH_CODE_WRONG.ordinal()) {
				//验证码错误
				hideProgress();
				// For a wrong code, the code field gets focus and is emptied with the cursor at 0,
				// ready for a new code. The SDK action handler, if one exists, gets status 2 with
				// the server message.
				etGuestBindInput2.setFocusable(true);
				etGuestBindInput2.requestFocus();
				etGuestBindInput2.setText("");
				etGuestBindInput2.setSelection(0);
				LogUtil.toast(this, data);
				if (EglsBase.isHaveSDKActionHandler()) {
					EglsBase.getSDKActionHandler().onHandleChannelBind(2, null, null, data);
				}
			} else if (response == Action.Response.ACCOUNT_REPEAT.ordinal()) {
				//账号重复
				hideProgress();
				//toast
				LogUtil.toast(this, data);
				// A repeated account, and any other bind failure below, reports to the handler as
				// status 2 with the message, just as a wrong code does, but leaves the fields
				// untouched.
				if (EglsBase.isHaveSDKActionHandler()) {
					EglsBase.getSDKActionHandler().onHandleChannelBind(2, null, null, data);
				}
			} else {
				hideProgress();
				LogUtil.toast(this, data);
				if (EglsBase.isHaveSDKActionHandler()) {
					EglsBase.getSDKActionHandler().onHandleChannelBind(2, null, null, data);
				}
			}
		} else {
			// Any other request shows its message and closes the screen only on success; other
			// responses do nothing here.
			if (response == Action.Response.SUCCESS.ordinal()) {
				LogUtil.toast(this, data);
				closeSelf();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ibGuestBindClose)) {
			onPressCross(false);
		} else if (v.equals(ibGuestBindEgls)) {
			// Switching to the form is local only; no request is sent until get-code or confirm is
			// pressed.
			action = Action.UI.GUEST_BIND_EGLS.ordinal();
			changeUI(v);
		} else if (v.equals(ibGuestBindWeChat)) {
			// Each third-party button passes this activity to the matching PlatformManager login
			// method, and the screen stays open meanwhile.
			PlatformManager.getInstance().loginWithWeChat(EglsChannelBindActivity.this);
		} else if (v.equals(ibGuestBindQQ)) {
			PlatformManager.getInstance().loginWithTencent(EglsChannelBindActivity.this);
		} else if (v.equals(ibGuestBindGoogle)) {
			PlatformManager.getInstance().loginWithGoogle(EglsChannelBindActivity.this);
		} else if (v.equals(ibGuestBindFacebook)) {
			PlatformManager.getInstance().loginWithFacebook(EglsChannelBindActivity.this);
		} else if (v.equals(ibGuestBindCR)) {
			PlatformManager.getInstance().loginWithCrunchyroll(EglsChannelBindActivity.this);
		} else if (ibGuestBindCheck.equals(v)) {
			// Toggles the flag and swaps the check image between two drawables to match it.
			if (isAgreementChecked) {
				isAgreementChecked = false;
				ibGuestBindCheck.setImageResource(R.drawable.kr_39);
			} else {
				isAgreementChecked = true;
				ibGuestBindCheck.setImageResource(R.drawable.kr_40);
			}
		} else if (tvGuestBindAgreement2.equals(v)) {
			Intent intent = new Intent(EglsChannelBindActivity.this, EglsAgreementActivity.class);
			// Opens the agreement screen with its root background made transparent.
			intent.putExtra("isHideRootBG", true);
			startActivity(intent);
		} else if (asmstvGuestBindGetVerifyCode.equals(v)) {
			// Taps are ignored while the countdown runs. Empty or badly formed input only shows a
			// toast. Otherwise the timer starts before the request is sent, and
			// handleResultFromHelper unlocks the button again if sending fails.
			String inputData = etGuestBindInput1.getText().toString();
			//启动时间
			if (!mVerifyViewCDT.isStarted()) {
				//check inputData
				if (TextUtils.isEmpty(inputData)) {
					// The message differs by publishment because CN accepts a phone number or an
					// email, while the others accept an email only.
					if (EglsBase.isCNPublishment()) {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
					} else {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
					}
				} else {
					boolean isPhoneNum = FormatUtil.isPhoneNumber(inputData);
					boolean isEmailAddr = FormatUtil.isEmail(inputData);
					// In CN, a phone number takes priority over an email when choosing which code
					// request to send. For example, input that passes isEmail but not
					// isPhoneNumber goes to requestMailVerifyForBind in both branches.
					if (EglsBase.isCNPublishment()) {
						if (!isPhoneNum && !isEmailAddr) {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
						} else {
							mVerifyViewCDT.start();
							if (isPhoneNum) {
								PlatformManager.getInstance().requestMobileVerifyForBind(inputData);
							} else if (isEmailAddr) {
								PlatformManager.getInstance().requestMailVerifyForBind(inputData);
							}
						}
					} else {
						if (!isEmailAddr) {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
						} else {
							mVerifyViewCDT.start();
							PlatformManager.getInstance().requestMailVerifyForBind(inputData);
						}
					}
				}
			}
		} else if (btnGuestBindConfirm.equals(v)) {
			// Checks run in a fixed order and stop at the first failure: empty account, account
			// format by publishment, code, password, then agreement. Only after all pass is
			// progress shown and one bind request sent.
			String account = etGuestBindInput1.getText().toString();
			String code = etGuestBindInput2.getText().toString();
			String password = etGuestBindInput3.getText().toString();
			//check account
			if (TextUtils.isEmpty(account)) {
				if (EglsBase.isCNPublishment()) {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
				} else {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
				}
				return;
			}
			boolean isPhoneNum = FormatUtil.isPhoneNumber(account);
			boolean isEmailAddr = FormatUtil.isEmail(account);
			if (EglsBase.isCNPublishment()) {
				if (!isPhoneNum && !isEmailAddr) {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
					return;
				}
			} else {
				if (!isEmailAddr) {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
					return;
				}
			}
			//check code
			if (TextUtils.isEmpty(code)) {
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
				return;
			}
			//check password
			if (TextUtils.isEmpty(password)) {
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
				return;
			}
			//check agreement
			if (!isAgreementChecked) {
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_27));
				return;
			}

			showProgress();

			// Uses the same phone-over-email priority as the code request.
			if (isPhoneNum) {
				PlatformManager.getInstance().bindMobileAccount(account, code, password);
			} else if (isEmailAddr) {
				PlatformManager.getInstance().bindMailAccount(account, code, password);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPressCross(boolean isBackPressed) {
		// In the form, the cross only returns to the base buttons. From the base state, it reports
		// status 1 with "cancel" to the SDK action handler, if present, and then closes.
		if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
			action = Action.UI.GUEST_BIND_BASE.ordinal();
			changeUI(ibGuestBindClose);
		} else if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
			if (EglsBase.isHaveSDKActionHandler()) {
				EglsBase.getSDKActionHandler().onHandleChannelBind(1, null, null, "cancel");
			}
			closeSelf();
		}
	}

	/**
	 * Cancels the timer before finishing, so no onTick or onFinish touches the views of a closed
	 * activity.
	 */
	private void closeSelf() {
		mVerifyViewCDT.cancel();
		finish();
	}

	private void setGuestBindUI4Base(int visibility) {
		tvGuestBindTitle.setVisibility(visibility);
		tvGuestBindTip.setVisibility(visibility);
		// CN shows ibGuestBindEgls plus WeChat and QQ, KR shows only Google and Facebook, and
		// other publishments show ibGuestBindEgls, Google, Facebook and CR. Each third-party
		// button also needs its enable flag. Buttons skipped here keep their layout visibility,
		// whether showing or hiding.
		if (EglsBase.isCNPublishment()) {
			ibGuestBindEgls.setVisibility(visibility);
			if (EglsSdkFacade.isEnableWeChatSignIn) {
				ibGuestBindWeChat.setVisibility(visibility);
			}
			if (EglsSdkFacade.isEnableQQSignIn) {
				ibGuestBindQQ.setVisibility(visibility);
			}
		} else if (EglsBase.isKRPublishment()) {
			if (EglsSdkFacade.isEnableGoogleSignIn) {
				ibGuestBindGoogle.setVisibility(visibility);
			}
			if (EglsSdkFacade.isEnableFacebookSignIn) {
				ibGuestBindFacebook.setVisibility(visibility);
			}
		} else {
			ibGuestBindEgls.setVisibility(visibility);
			if (EglsSdkFacade.isEnableGoogleSignIn) {
				ibGuestBindGoogle.setVisibility(visibility);
			}
			if (EglsSdkFacade.isEnableFacebookSignIn) {
				ibGuestBindFacebook.setVisibility(visibility);
			}
			if (EglsSdkFacade.isEnableCRSignIn) {
				ibGuestBindCR.setVisibility(visibility);
			}
		}
	}

	private void setGuestBindUI4Egls(int visibility) {
		ivGuestBindInput1.setVisibility(visibility);
		etGuestBindInput1.setVisibility(visibility);
		ivGuestBindInput2.setVisibility(visibility);
		etGuestBindInput2.setVisibility(visibility);
		asmstvGuestBindGetVerifyCode.setVisibility(visibility);
		ivGuestBindInput3.setVisibility(visibility);
		etGuestBindInput3.setVisibility(visibility);
		btnGuestBindConfirm.setVisibility(visibility);
		llGuestBindAgreement.setVisibility(visibility);

		// The agreement label depends on the publisher; when neither publisher check passes, the
		// layout's text stays.
		if (EglsSdkFacade.isEglsPublisher()) {
			tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
		} else if (EglsSdkFacade.isELivePublisher()) {
			tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
		}

		// Each time the form opens, the agreement is checked again and its image reset to match.
		isAgreementChecked = true;
		ibGuestBindCheck.setImageResource(R.drawable.kr_40);
	}

	//短信验证码CDT
	private class VerifyViewCDT extends CountDownTimer {
		/**
		 * Set true by the first onTick and false by onFinish; onClick reads it to ignore get-code
		 * taps during a countdown.
		 */
		private boolean isStarted = false;
		public boolean isStarted() {
			return isStarted;
		}

		public VerifyViewCDT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//设置验证码按钮为可使用
			asmstvGuestBindGetVerifyCode.setClickable(true);
			asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
			asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_newaccount_text_3));
			//变更起始标记，表示已经结束了
			isStarted = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The null check skips any tick that comes before the button has been bound.
			if (asmstvGuestBindGetVerifyCode != null) {
				//变更起始标记，表示已经开始了
				isStarted = true;
				//设置验证码按钮为不可用
				asmstvGuestBindGetVerifyCode.setClickable(false);
				asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
				// The label is the seconds left, in whole seconds, between two resource strings;
				// for example, 42500 ms left shows 42.
				asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_sys_tip_34)+(millisUntilFinished/1000)+getString(R.string.egls_agp_sys_tip_35));
			}
		}
	}
}
