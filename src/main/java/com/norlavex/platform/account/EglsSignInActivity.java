/*
 * Runs the sign-in screen as a stack of page codes, where the top code decides which group of
 * views is shown. initData picks the starting page from the saved last account and the agreement
 * flags, loads the saved-account list, or sends the user to EglsCheckRulesActivity and finishes.
 * initViews inflates the layout and wires every control to onClick, but only once isNeedCheckRules
 * has been cleared. onClick pushes pages and redraws through changeUI, or starts login,
 * registration and verification-code requests on PlatformManager. handleResultFromHelper receives
 * each request's outcome and hides the progress, shows a toast, redraws or closes the screen.
 * onPressCross pops pages, or reports a cancelled login and closes on the first page.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.adapter.PlayerListAdapter;
import com.norlavex.platform.components.BannerManager;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsFloatMenuManager;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * One activity serves every sign-in page, so views are shared between pages and a single click
 * handler branches on the tapped view. Which page is active lives only in pageActionStack.
 */
public class EglsSignInActivity extends EglsBaseActivity implements View.OnClickListener{

	//AGP 通用信息
	private ImageButton ibSignInClose, ibSignInEgls, ibSignInGoogle, ibSignInFacebook, ibSignInCR, ibSignInWeChat, ibSignInQQ, ibSignInGuest;
	/**
	 * These controls are reused across pages with different labels and visibility. For example,
	 * btnSignInChannel and btnSignInRegister are relabelled by the player-info page and reset by
	 * the base page.
	 */
	private Button btnSignInGoogle, btnSignInFacebook, btnSignInChannel, btnSignInRegister, btnSignInForget, btnSignInAdd, btnSignInGuestKR;
	private ImageView ivSignInConfirm, ivSignInGuest, ivSignInAdd, ivSignInLineLeft, ivSignInLineRight, ivSignInLineKR, ivSignInHead;
	private TextView tvSignInConfirm, tvSignInHyphen1, tvSignInHyphen2, tvSignInTip, tvSignInOR, tvSignInNickName, tvSignInWarningKR;

	//不同类型登录流程
	private ListView lvSignInList;
	/**
	 * Input rows reused by the login and register pages: row 1 holds the account, phone or email,
	 * row 2 the verification code, and row 3 the password, as read in onClick.
	 */
	private EditText etSignInInput1, etSignInInput2, etSignInInput3;
	/**
	 * Button that requests a verification code. VerifyViewCDT drives its label, background and
	 * clickability while the countdown runs.
	 */
	private EglsAutoScaleMinSizeTextView asmstvSignInGetVerifyCode;
	private ImageView ivSignInInput1, ivSignInInput2, ivSignInInput3;
	private LinearLayout llSignInAgreement, llSigninRoot;
	private ImageButton ibSignInCheck;
	private TextView tvSignInAgreement2;

	private ConstraintLayout clSignInFrame;
	//验证码倒计时
	private VerifyViewCDT mVerifyViewCDT = null;
	//玩家信息
	private ArrayList<AccountInfo> eglsAgpPlayerList = null;

	/**
	 * Set only on the paths that open the rules screen and finish this activity.
	 */
	private Intent checkRulesIntent = null;

	/**
	 * Set true when a login returns AUTHENTICATION_FAIL, or from outside through
	 * setPasswordChanged. While true, changeUI keeps the root visible and setSignInUI4Egls
	 * prefills the account field. closeSelf clears it.
	 */
	private boolean isPasswordChanged = false;
	/**
	 * Toggled by the check button and reset to true each time the register-verify page is drawn.
	 * Registration is refused while it is false.
	 */
	private boolean isAgreementChecked = true;
	/**
	 * Starts true and is cleared by initData once a last account exists or the agreement (and, for
	 * KR, the policy) is accepted. While true, initViews inflates nothing and changeUI does
	 * nothing.
	 */
	private boolean isNeedCheckRules = true;

	/**
	 * Holds Action.UI ordinals; the top entry is the current page. Size 1 means the first page,
	 * where back closes the screen. Stack.peek throws EmptyStackException on an empty stack, so
	 * callers of peek need at least one entry.
	 */
	private Stack<Integer> pageActionStack = new Stack<>();

	/**
	 * 关闭当前窗口
	 */
	private void closeSelf() {
		// Clearing the inited flag makes the isInited checks in onCreate and changeUI see the next
		// opening as uninitialised. That lets auto or fast login run again, and the root stays
		// hidden while it does.
		isPasswordChanged = false;
		PlatformManager.getInstance().setInited(false);
		finish();
	}
	//倒计时器
	private class VerifyViewCDT extends CountDownTimer {
		/**
		 * Becomes true on the first tick and false in onFinish. onClick ignores taps on the
		 * verify-code button while it is true, so a second request cannot start mid-countdown.
		 */
		private boolean isStarted = false;
		public VerifyViewCDT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		public boolean isStarted() {
			return isStarted;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			if (asmstvSignInGetVerifyCode != null) {
				isStarted = true;
				asmstvSignInGetVerifyCode.setClickable(false);
				asmstvSignInGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
				// The remaining seconds use integer division and sit between two resource strings.
				// For example, 59500 ms left shows 59.
				asmstvSignInGetVerifyCode.setText(getString(R.string.egls_agp_sys_tip_34)
						+ millisUntilFinished/1000L
						+ getString(R.string.egls_agp_sys_tip_35));
			}
		}

		@Override
		public void onFinish() {
			// Besides the timer's own end, handleResultFromHelper calls this directly when sending
			// a code fails, to restore the button at once. It reads the view without a null check,
			// so the layout must already be inflated.
			asmstvSignInGetVerifyCode.setClickable(true);
			asmstvSignInGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
			asmstvSignInGetVerifyCode.setText(getString(R.string.egls_agp_newaccount_text_3));
			isStarted = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//自动登录或快捷登录
		if (PlatformManager.getInstance().getLastAccount() != null) {
			if (EglsPlatform.isFastLogin()) {
				if (!PlatformManager.getInstance().isInited()) {
					showProgress();
					PlatformManager.getInstance().loginWithLastAccount(this, true);
				}
			} else if (EglsPlatform.isAutoLogin()) {
				if (!PlatformManager.getInstance().isInited()) {
					showProgress();
					PlatformManager.getInstance().loginWithLastAccount(this, true);
				}
			}
		} else if(!isNeedCheckRules) {
			EglsTracker.getInstance().trackEventCustom("event_one_call_login", null);
			if (EglsPlatform.isFastLogin()) {
				if (!PlatformManager.getInstance().isInited()) {
					showProgress();
					PlatformManager.getInstance().loginAsGuest(this, true);
				}
			}
		}
	}

	@Override
	protected void initViews() {

		// When rules still need checking, no layout is inflated and every view field stays null.
		// changeUI guards on the same flag for that reason.
		if(!isNeedCheckRules) {
			BannerManager.getInstance().hideBanner();

			// Every id given a listener below must exist in both layouts. findViewById returns
			// null for a missing id, and the setOnClickListener call on it would then throw.
			if (EglsBase.isCNPublishment()) {
				setContentView(R.layout.egls_agp_signin_cn_layout);
			} else {
				setContentView(R.layout.egls_agp_signin_layout);
			}
			//AGP Framework Views
            llSigninRoot = findViewById(R.id.ll_signin_root);
            clSignInFrame = findViewById(R.id.cl_signin_frame);
            ibSignInClose = findViewById(R.id.ib_signin_close);
            ibSignInClose.setOnClickListener(this);
            ivSignInConfirm = findViewById(R.id.iv_signin_confirm);
            ivSignInConfirm.setOnClickListener(this);
            ivSignInGuest = findViewById(R.id.iv_signin_guest);
            tvSignInConfirm = findViewById(R.id.tv_signin_confirm);
            btnSignInChannel = findViewById(R.id.btn_signin_channel);
            btnSignInChannel.setOnClickListener(this);
            tvSignInHyphen1 = findViewById(R.id.tv_signin_hyphen1);
            btnSignInRegister = findViewById(R.id.btn_signin_register);
            btnSignInRegister.setOnClickListener(this);
            tvSignInHyphen2 = findViewById(R.id.tv_signin_hyphen2);
            btnSignInForget = findViewById(R.id.btn_signin_forget);
            btnSignInForget.setOnClickListener(this);
            btnSignInGoogle = findViewById(R.id.btn_signin_google);
            btnSignInGoogle.setOnClickListener(this);
            btnSignInFacebook = findViewById(R.id.btn_signin_facebook);
            btnSignInFacebook.setOnClickListener(this);
            tvSignInTip = findViewById(R.id.tv_signin_tip);
            ibSignInGuest = findViewById(R.id.ib_signin_guest);
            ibSignInGuest.setOnClickListener(this);
            ibSignInEgls = findViewById(R.id.ib_signin_egls);
            ibSignInEgls.setOnClickListener(this);
            ibSignInGoogle = findViewById(R.id.ib_signin_google);
            ibSignInGoogle.setOnClickListener(this);
            ibSignInFacebook = findViewById(R.id.ib_signin_facebook);
            ibSignInFacebook.setOnClickListener(this);
            ibSignInCR = findViewById(R.id.ib_signin_cr);
            ibSignInCR.setOnClickListener(this);
            //指定 Action 的子Actions Views
            lvSignInList = findViewById(R.id.lv_signin_list);
            btnSignInAdd = findViewById(R.id.btn_signin_add);
            btnSignInAdd.setOnClickListener(this);
            ivSignInAdd = findViewById(R.id.iv_signin_add);
            ivSignInInput1 = findViewById(R.id.iv_signin_input1);
            etSignInInput1 = findViewById(R.id.et_signin_input1);
			// In the CN layout the row icons follow what is typed: a phone number and an email
			// each set their own pair of icons for rows 1 and 2, and other text changes only the
			// row-1 icon. ivSignInInput2 is looked up after this watcher is attached, hence the
			// null check.
			if (EglsBase.isCNPublishment()) {
				etSignInInput1.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s != null && ivSignInInput2 != null) {
							if (FormatUtil.isPhoneNumber(s.toString())) {
								ivSignInInput1.setImageResource(R.drawable.kr_117_1);
								ivSignInInput2.setImageResource(R.drawable.kr_112_1);
							} else if (FormatUtil.isEmail(s.toString())) {
								ivSignInInput1.setImageResource(R.drawable.kr_114_1);
								ivSignInInput2.setImageResource(R.drawable.kr_118_1);
							} else {
								ivSignInInput1.setImageResource(R.drawable.kr_115_1);
							}
						}
					}
					@Override
					public void afterTextChanged(Editable s) {}
				});
			}
            ivSignInInput2 = findViewById(R.id.iv_signin_input2);
            etSignInInput2 = findViewById(R.id.et_signin_input2);
            asmstvSignInGetVerifyCode = findViewById(R.id.asmstv_signin_getverifycode);
            asmstvSignInGetVerifyCode.setOnClickListener(this);
            ivSignInInput3 = findViewById(R.id.iv_signin_input3);
            etSignInInput3 = findViewById(R.id.et_signin_input3);
            llSignInAgreement = findViewById(R.id.ll_signin_agreement);
            ibSignInCheck = findViewById(R.id.ib_signin_check);
            ibSignInCheck.setOnClickListener(this);
            tvSignInAgreement2 = findViewById(R.id.tv_signin_agreement2);
            tvSignInAgreement2.setOnClickListener(this);
            ivSignInHead = findViewById(R.id.iv_signin_head);
            tvSignInNickName = findViewById(R.id.tv_signin_nickname);
            ibSignInWeChat = findViewById(R.id.ib_signin_wechat);
            ibSignInWeChat.setOnClickListener(this);
            ibSignInQQ = findViewById(R.id.ib_signin_qq);
            ibSignInQQ.setOnClickListener(this);
            ivSignInLineLeft = findViewById(R.id.iv_signin_line_left);
            ivSignInLineRight = findViewById(R.id.iv_signin_line_right);
            tvSignInOR = findViewById(R.id.tv_signin_or);
            btnSignInGuestKR = findViewById(R.id.btn_signin_guest_kr);
            btnSignInGuestKR.setOnClickListener(this);
            ivSignInLineKR = findViewById(R.id.iv_signin_line_kr);
            tvSignInWarningKR = findViewById(R.id.tv_signin_warning_kr);
		}
	}

	@Override
	protected void initData() {
		//倒计时器
		mVerifyViewCDT = new VerifyViewCDT(EglsPlatform.verifyIntervalTime*1000, 1000L);
		//判断是否有 last 账号信息
		if (PlatformManager.getInstance().getLastAccount() != null) {
			isNeedCheckRules = false;
			if(EglsBase.isKRPublishment()){
				pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
			}else{
				pageActionStack.push(Action.UI.SIGN_IN_PLAYER_INFO.ordinal());
				//从数据库获取玩家账号列表
				Cursor cursor = new AccountDatabase(EglsBase.gameActivity).queryAccounts();
				if (cursor != null && cursor.moveToFirst()) {
					eglsAgpPlayerList = new ArrayList<>();
					do {
						AccountInfo agpPlayerListCellModel = new AccountInfo();
						agpPlayerListCellModel.setAccountType(cursor.getString(cursor.getColumnIndex("account_type")));
						agpPlayerListCellModel.setLoginType(cursor.getString(cursor.getColumnIndex("login_type")));
						agpPlayerListCellModel.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")), false);
						agpPlayerListCellModel.setEglsAccount(cursor.getString(cursor.getColumnIndex("egls_account")));
						agpPlayerListCellModel.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")), false);
						agpPlayerListCellModel.setEglsUid(cursor.getString(cursor.getColumnIndex("egls_uid")));
						agpPlayerListCellModel.setChannelUid(cursor.getString(cursor.getColumnIndex("channel_uid")));
						agpPlayerListCellModel.setEglsToken(cursor.getString(cursor.getColumnIndex("egls_token")));
						agpPlayerListCellModel.setChannelToken(cursor.getString(cursor.getColumnIndex("channel_token")));
						agpPlayerListCellModel.setNickname(cursor.getString(cursor.getColumnIndex("extra_3")));
						agpPlayerListCellModel.setChannelExt(cursor.getString(cursor.getColumnIndex("extra_4")));
						eglsAgpPlayerList.add(agpPlayerListCellModel);
					} while (cursor.moveToNext());
				}
				// The cursor is closed whether or not it had rows.
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			// With no last account, KR needs both the agreement and the policy accepted, while
			// other markets need only the agreement. If they are not accepted, the rules screen
			// opens and this one finishes, with nothing pushed onto the stack.
			if(EglsBase.isKRPublishment()) {
				if (EglsPlatform.isCheckedAgreement && EglsPlatform.isCheckedPolicy){
					isNeedCheckRules = false;
					pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
				}else{
					isNeedCheckRules = true;
					checkRulesIntent = new Intent(this, EglsCheckRulesActivity.class);
					startActivity(checkRulesIntent);
					finish();
				}
			}else{
				if (EglsPlatform.isCheckedAgreement){
					isNeedCheckRules = false;
					pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
				}else{
					isNeedCheckRules = true;
					checkRulesIntent = new Intent(this, EglsCheckRulesActivity.class);
					startActivity(checkRulesIntent);
					finish();
				}
			}
		}
    }

	@Override
	protected void changeUI(View view) {
		if(!isNeedCheckRules){
			// The root stays hidden while a silent login may be running: not yet inited and no
			// password failure. Under fast login it is always hidden, and under auto login only
			// when a last account exists. With neither mode set, the root keeps its current
			// visibility. After init or a password failure it is shown.
			if (!PlatformManager.getInstance().isInited()
					&& !isPasswordChanged) {
				if (EglsPlatform.isFastLogin()) {
					llSigninRoot.setVisibility(View.GONE);
				} else if (EglsPlatform.isAutoLogin()) {
					if(PlatformManager.getInstance().getLastAccount() != null){
						llSigninRoot.setVisibility(View.GONE);
					}
				}
			} else {
				llSigninRoot.setVisibility(View.VISIBLE);
			}

			// Each page hides the other groups first and shows its own last. The groups share
			// views such as ivSignInConfirm, tvSignInConfirm and the input rows, so a later GONE
			// call would otherwise hide a view the active page needs. A top code matching none of
			// the branches leaves the views as they are.
			if(pageActionStack.size() > 0){
				//基础界面
				if(pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()){
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4Base(View.VISIBLE);
					//Egls 账号登录
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()){
					setSignInUI4Base(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4Egls(View.VISIBLE);
					//Egls 注册
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal()){
					setSignInUI4Base(View.GONE);
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4RegisterVerify(View.VISIBLE);
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_INFO.ordinal()){

					setSignInUI4Base(View.GONE);
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4RegisterInfo(View.VISIBLE);
					//上次登录账号信息
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()){
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4Base(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4PlayerInfo(View.VISIBLE);
					//渠道选择
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_CHANNEL_SELECT.ordinal()){
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4Base(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4PlayerList(View.GONE);
					setSignInUI4ChannelSelect(View.VISIBLE);
					//玩家账号选择页面
				}else if(pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_LIST.ordinal()){
					setSignInUI4Egls(View.GONE);
					setSignInUI4RegisterVerify(View.GONE);
					setSignInUI4RegisterInfo(View.GONE);
					setSignInUI4Base(View.GONE);
					setSignInUI4PlayerInfo(View.GONE);
					setSignInUI4ChannelSelect(View.GONE);
					setSignInUI4PlayerList(View.VISIBLE);
				}
			}
		}
	}

	private void setHeadImage() {
		// Each account-type code string gets its own head drawable. A type outside the listed
		// codes leaves the previous image in place.
		if (PlatformManager.getInstance().getLastAccount() != null) {
			String type = PlatformManager.getInstance().getLastAccount().getAccountType();
			if("0".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_76);
			}else if("1".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_75);
			}else if("4".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_111);
			}else if("5".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_102);
			}else if("2".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_70_1);
			}else if("3".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_69);
			}else if("6".equals(type)){
				ivSignInHead.setImageResource(R.drawable.kr_136);
			}
		}
	}

	private void setNickName() {
		// An empty nickname falls back to the decoded user account. An email or phone value is
		// then masked before display, the same rule handleResultFromHelper uses for the banner
		// name.
		if (PlatformManager.getInstance().getLastAccount() != null) {
			String nickName = PlatformManager.getInstance().getLastAccount().getNickname();
			if(FormatUtil.isEmpty(nickName)){
				nickName = AppUtil.deCode(PlatformManager.getInstance().getLastAccount().getUserAccount());
			}

			if(FormatUtil.isEmail(nickName)){
				nickName = FormatUtil.hideEmail(nickName);
			}else if(FormatUtil.isPhoneNumber(nickName)){
				nickName = FormatUtil.hidePhoneNumber(nickName);
			}

			tvSignInNickName.setText(nickName);
		}
    }

    //设置 Account 基础视图
	private void setSignInUI4Base(int value) {
		//KR市场
		if(EglsBase.isKRPublishment()){
			if(EglsPlatform.isEnableGoogleSignIn){
				btnSignInGoogle.setVisibility(value);
			}
			if(EglsPlatform.isEnableFacebookSignIn){
				btnSignInFacebook.setVisibility(value);
			}
			if(EglsPlatform.isEnableGuestSignIn){
				btnSignInGuestKR.setVisibility(value);
			}else{
				btnSignInGuestKR.setVisibility(View.INVISIBLE);
			}
			ivSignInLineKR.setVisibility(value);
			tvSignInWarningKR.setVisibility(value);

			// The text-link row below the confirm button is always removed on KR, whatever value
			// is passed.
			btnSignInChannel.setVisibility(View.GONE);
			tvSignInHyphen1.setVisibility(View.GONE);
			btnSignInRegister.setVisibility(View.GONE);
			tvSignInHyphen2.setVisibility(View.GONE);
			btnSignInForget.setVisibility(View.GONE);
			//中国市场
		} else if(EglsBase.isCNPublishment()) {

			// The CN base page shows the egls and enabled WeChat and QQ icons with an "or"
			// divider, plus the guest confirm button. The text links are always hidden.
			tvSignInTip.setVisibility(value);
			ibSignInEgls.setVisibility(value);
			if(EglsPlatform.isEnableWeChatSignIn){
				ibSignInWeChat.setVisibility(value);
			}
			if(EglsPlatform.isEnableQQSignIn){
				ibSignInQQ.setVisibility(value);
			}
			ivSignInLineLeft.setVisibility(value);
			ivSignInLineRight.setVisibility(value);
			tvSignInOR.setVisibility(value);
			ivSignInConfirm.setVisibility(value);
			// The label is set even when value is GONE. Because changeUI calls the shown page's
			// method last, its label is the one that ends up on tvSignInConfirm.
			tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
			ivSignInGuest.setVisibility(value);
			tvSignInConfirm.setVisibility(View.VISIBLE);

			btnSignInChannel.setVisibility(View.GONE);
			tvSignInHyphen1.setVisibility(View.GONE);
			btnSignInRegister.setVisibility(View.GONE);
			tvSignInHyphen2.setVisibility(View.GONE);
			btnSignInForget.setVisibility(View.GONE);

			//其他市场
		} else {
			// In other markets the base page offers the guest confirm, the enabled Google and
			// Facebook buttons, and a channel link. The register link appears only when CR sign-in
			// is enabled, and onClick then uses it to start that login.
			if(EglsPlatform.isEnableGoogleSignIn){
				btnSignInGoogle.setVisibility(value);
			}
			if(EglsPlatform.isEnableFacebookSignIn){
				btnSignInFacebook.setVisibility(value);
			}
			ivSignInConfirm.setVisibility(value);
			tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
			ivSignInGuest.setVisibility(value);
			tvSignInConfirm.setVisibility(View.VISIBLE);
			
			btnSignInChannel.setVisibility(value);
			btnSignInChannel.setText(getString(R.string.egls_agp_index_text_2));
			if(EglsPlatform.isEnableCRSignIn){
				tvSignInHyphen1.setVisibility(value);
				btnSignInRegister.setVisibility(value);
				btnSignInRegister.setText(getString(R.string.egls_agp_index_text_6));
			}else{
				btnSignInRegister.setVisibility(View.GONE);
			}
			tvSignInHyphen2.setVisibility(View.GONE);
			btnSignInForget.setVisibility(View.GONE);
		}
	}

	//设置 channel select
	private void setSignInUI4ChannelSelect(int value) {
		// This page is drawn only when a last account exists. The guest icon is not touched for a
		// guest account, since that user is already a guest.
		if(PlatformManager.getInstance().getLastAccount() != null){
			tvSignInTip.setVisibility(value);
			if(!PlatformManager.getInstance().getLastAccount().isGuest()){
				ibSignInGuest.setVisibility(value);
			}
			ibSignInEgls.setVisibility(value);
			if(EglsBase.isCNPublishment()){
				if(EglsPlatform.isEnableWeChatSignIn){
					ibSignInWeChat.setVisibility(value);
				}
				if(EglsPlatform.isEnableQQSignIn){
					ibSignInQQ.setVisibility(value);
				}
			}else if(EglsBase.isKRPublishment()){
				if(EglsPlatform.isEnableGoogleSignIn){
					ibSignInGoogle.setVisibility(value);
				}
				if(EglsPlatform.isEnableFacebookSignIn){
					ibSignInFacebook.setVisibility(value);
				}
			}else{
				if(EglsPlatform.isEnableGoogleSignIn){
					ibSignInGoogle.setVisibility(value);
				}
				if(EglsPlatform.isEnableFacebookSignIn){
					ibSignInFacebook.setVisibility(value);
				}
				if(EglsPlatform.isEnableCRSignIn){
					ibSignInCR.setVisibility(value);
				}
			}
		}
	}

	//设置 Account Egls 登录视图
	private void setSignInUI4Egls(int value) {

		// Called with GONE on every page switch too, so any switch clears the password field and
		// resets the account field.
		ivSignInInput1.setVisibility(value);
		etSignInInput1.setVisibility(value);
		// After a password failure, the account field is prefilled with the decoded current
		// account and the cursor is placed at its end, so only the password needs retyping.
		// getCurrentAccount must not be null in this state.
		if(isPasswordChanged){
			etSignInInput1.setText(AppUtil.deCode(PlatformManager.getInstance().getCurrentAccount().getUserAccount()));
			etSignInInput1.setFocusable(true);
			etSignInInput1.requestFocus();
			etSignInInput1.setSelection(etSignInInput1.getText().toString().length());
		}else{
			etSignInInput1.setText("");
		}

		ivSignInInput2.setVisibility(View.GONE);
		etSignInInput2.setVisibility(View.GONE);
		asmstvSignInGetVerifyCode.setVisibility(View.GONE);
		ivSignInInput3.setVisibility(value);
		etSignInInput3.setVisibility(value);
		etSignInInput3.setText("");
		ivSignInConfirm.setVisibility(value);
		tvSignInConfirm.setText(getString(R.string.egls_agp_accountLogin_text_1));

		if(PlatformManager.getInstance().getLastAccount() != null){
			btnSignInChannel.setVisibility(View.GONE);
			tvSignInHyphen1.setVisibility(View.GONE);
			btnSignInRegister.setVisibility(value);
			tvSignInHyphen2.setVisibility(value);
			btnSignInForget.setVisibility(value);
		}else{
			btnSignInChannel.setVisibility(View.GONE);
			tvSignInHyphen1.setVisibility(View.GONE);
			btnSignInRegister.setVisibility(value);
			tvSignInHyphen2.setVisibility(value);
			btnSignInForget.setVisibility(value);
		}
	}

	//设置 player info 视图
	private void setSignInUI4PlayerInfo(int value) {
		//头像
		setHeadImage();
		ivSignInHead.setVisibility(value);
		//昵称
		setNickName();
		tvSignInNickName.setVisibility(value);
		ivSignInConfirm.setVisibility(value);
		tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));

		btnSignInChannel.setVisibility(value);
		// On this page the channel and register links are relabelled. onClick then sends the
		// channel link to the channel-select page and the register link to the register-verify
		// page.
		btnSignInChannel.setText(R.string.egls_agp_loggedin_text_2);
		tvSignInHyphen1.setVisibility(value);
		btnSignInRegister.setVisibility(value);
		btnSignInRegister.setText(R.string.egls_agp_loggedin_text_3);
	}

	//设置 player list 视图
	private void setSignInUI4PlayerList(int value) {
		// Nothing is shown when no saved accounts were loaded. The adapter and item listener are
		// rebuilt on each call, including hides, over the same list instance.
		if (eglsAgpPlayerList != null) {
			lvSignInList.setVisibility(value);
			lvSignInList.setAdapter(new PlayerListAdapter(EglsSignInActivity.this, eglsAgpPlayerList));
			lvSignInList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row starts a login with that saved account's stored info. The
					// outcome comes back through handleResultFromHelper.
					if (eglsAgpPlayerList != null) {
						Intent intent = new Intent();
						intent.putExtra("position", position);
						if (eglsAgpPlayerList.get(position) != null) {
							showProgress();
							PlatformManager.getInstance().loginWithAccountInfo(EglsSignInActivity.this, true, eglsAgpPlayerList.get(position));
						}
					}
				}
			});
			btnSignInAdd.setVisibility(value);
			ivSignInAdd.setVisibility(value);
		}
	}

	//设置 register info 视图
	private void setSignInUI4RegisterInfo(int value) {
		// This page keeps only the password row and the confirm button. Rows 1 and 2 are forced
		// GONE regardless of value.
		ivSignInInput1.setVisibility(View.GONE);
		etSignInInput1.setVisibility(View.GONE);
		ivSignInInput2.setVisibility(View.GONE);
		etSignInInput2.setVisibility(View.GONE);
		asmstvSignInGetVerifyCode.setVisibility(View.GONE);
		ivSignInInput3.setVisibility(value);
		etSignInInput3.setVisibility(value);
		etSignInInput3.setText("");
		ivSignInConfirm.setVisibility(value);
		tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));
	}

	//设置 register verify 视图
	private void setSignInUI4RegisterVerify(int value) {
		// The account and code fields are cleared each time this runs, but the password field is
		// left as typed.
		ivSignInInput1.setVisibility(value);
		etSignInInput1.setVisibility(value);
		etSignInInput1.setText("");
		ivSignInInput2.setVisibility(value);
		etSignInInput2.setVisibility(value);
		etSignInInput2.setText("");
		asmstvSignInGetVerifyCode.setVisibility(value);
		ivSignInInput3.setVisibility(value);
		etSignInInput3.setVisibility(value);
		ivSignInConfirm.setVisibility(value);
		tvSignInConfirm.setText(getString(R.string.egls_agp_register_text_4));
		llSignInAgreement.setVisibility(value);
		//Egls agreement
		if(EglsPlatform.isEglsPublisher()){
			tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
			//ELive agreement
		}else if(EglsPlatform.isELivePublisher()){
			tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
		}
		// The checkbox resets to checked on every draw, matching the default of
		// isAgreementChecked.
		isAgreementChecked = true;
		ibSignInCheck.setImageResource(R.drawable.kr_40);
	}


	//From 使用者点击点击控件的回调
	@Override
	public void onClick(View v) {

		// The close button takes the same path as the back key: pop one page, or close on the
		// first page.
		if (v.equals(ibSignInClose)) {//右上方的关闭 -> 返回按钮

			onPressCross(false);

		} else if (v.equals(ibSignInEgls)) {//点击 egls 登陆按钮

			// The egls button opens the saved-account list when one was loaded, and the
			// account/password page otherwise.
			if (eglsAgpPlayerList != null) {
				pageActionStack.push(Action.UI.SIGN_IN_PLAYER_LIST.ordinal());
			} else {
				pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
			}
			changeUI(v);

		} else if (v.equals(btnSignInChannel)) { //点击其他渠道

			// From the base page this link opens egls login. From the player-info page it opens
			// channel select. On any other page nothing is pushed, but the page is still redrawn.
			if(pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()){
				pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
			}else if(pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()){
				pageActionStack.push(Action.UI.SIGN_IN_CHANNEL_SELECT.ordinal());
			}
			changeUI(v);

		} else if (v.equals(btnSignInRegister)) {//点击 cr 注册

			// On the base page this button is the CR link labelled by setSignInUI4Base, so it
			// starts CR login directly. On the other pages it opens the register-verify page.
			if(pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()){
				PlatformManager.getInstance().setThirdPartyNeedLogout("6");
				PlatformManager.getInstance().loginWithCrunchyroll(this,true);
			}else{
				pageActionStack.push(Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal());
				changeUI(v);
			}

		} else if (v.equals(btnSignInForget)) {//忘记密码

			Intent intent = new Intent(this, EglsRetrieveActivity.class);
			startActivity(intent);

		} else if (v.equals(ibSignInCheck)) {//勾选用户协议

			// Only flips the flag and its icon. The flag is checked when registration is
			// confirmed.
			if(isAgreementChecked){
				isAgreementChecked = false;
				ibSignInCheck.setImageResource(R.drawable.kr_39);
			}else{
				isAgreementChecked = true;
				ibSignInCheck.setImageResource(R.drawable.kr_40);
			}

		} else if (v.equals(tvSignInAgreement2)) {//用户点击打开用户协议

			Intent intent = new Intent(this, EglsAgreementActivity.class);
			intent.putExtra("isHideRootBG", true);
			startActivity(intent);

		} else if (v.equals(asmstvSignInGetVerifyCode)) {//点击获取验证码

			// Taps are ignored while the countdown runs. CN accepts a phone number or an email,
			// and other markets accept only an email. The timer starts before the request is sent,
			// and a send failure in handleResultFromHelper stops it again.
			if(!mVerifyViewCDT.isStarted()){

				String login = etSignInInput1.getText().toString();
				if (TextUtils.isEmpty(login)) {
					if(EglsBase.isCNPublishment()){
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_73));
					}else{
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_18));
					}
				} else {
					boolean isPhone = FormatUtil.isPhoneNumber(login);
					boolean isMail = FormatUtil.isEmail(login);

					if(EglsBase.isCNPublishment()){
						if(!isPhone && !isMail){
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
						}else{
							mVerifyViewCDT.start();
							if(isPhone){
								PlatformManager.getInstance().requestMobileVerifyForRegister(login);
							}else if(isMail){
								PlatformManager.getInstance().requestMailVerifyForRegister(login);
							}
						}
					}else{
						if(!isMail){
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
						}else{
							mVerifyViewCDT.start();
							PlatformManager.getInstance().requestMailVerifyForRegister(login);
						}
					}
				}
			}

		} else if (v.equals(btnSignInAdd)) {//添加 egls 账号

			pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
			changeUI(v);

		} else if (v.equals(ivSignInConfirm) ) {//确定登陆

			// What confirm does depends on the top page. Base logs in as guest, player info logs
			// in with the last account, egls login uses account and password, and register verify
			// registers. On any other top page, confirm does nothing.
			if(pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()){
				showProgress();
				//游客登录
				PlatformManager.getInstance().loginAsGuest(this,true);
			}else if(pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()){
				showProgress();
				PlatformManager.getInstance().loginWithLastAccount(this,true);
			}else if(pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()){
				String account = etSignInInput1.getText().toString();
				String password = etSignInInput3.getText().toString();

				if (FormatUtil.isEmpty(account)) {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_1));
				} else {
					// When FormatUtil.splitWithSpace returns more than one piece, the pieces are
					// joined with nothing between them and trimmed. The result is written back to
					// the field, so the user sees the account that is actually sent.
					String[] pieces = FormatUtil.splitWithSpace(account);
					if (pieces.length>1) {
						String tempAccount = "";
						for (int i = 0; i < pieces.length;i++) {
							tempAccount += pieces[i];
						}
						account = tempAccount.trim();
						etSignInInput1.setText(account);
					}


					if (password == null || password.equals("")) {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
					} else {
						showProgress();
						PlatformManager.getInstance().loginWithAccount(this, account, password, true);
					}
				}
			}else if(pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal()){

				// Checks run in order: account empty, account format, code, password, then
				// agreement. The first failure shows a toast and stops, and a bad format returns
				// at once.
				String login = etSignInInput1.getText().toString();
				String verify = etSignInInput2.getText().toString();
				String password = etSignInInput3.getText().toString();
				if (TextUtils.isEmpty(login)) {
					if(EglsBase.isCNPublishment()){
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_73));
					}else{
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_18));
					}
				} else {
					boolean isPhone = FormatUtil.isPhoneNumber(login);
					boolean isMail = FormatUtil.isEmail(login);
					if(EglsBase.isCNPublishment()){
						if(!isPhone && !isMail){
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
							return;
						}
					}else{
						if(!isMail){
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
							return;
						}
					}

					if (TextUtils.isEmpty(verify)) {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
					} else if (TextUtils.isEmpty(password)) {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
					} else if (!isAgreementChecked) {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_27));
					} else {
						showProgress();
						// The phone check wins when a value passes both tests. Outside CN only an
						// email gets this far, so registration goes through the mail path.
						if(isPhone){
							PlatformManager.getInstance().registerMobileAndLogin(login, verify, password);
						}else if(isMail){
							PlatformManager.getInstance().registerMailAndLogin(login, verify, password);
						}
					}
				}
			}

		} else if (v.equals(ibSignInGuest) || v.equals(btnSignInGuestKR)) {//游客登陆

			showProgress();
			PlatformManager.getInstance().loginAsGuest(this,true);

		} else if (v.equals(ibSignInWeChat)) {//微信登陆

			showProgress();
			// Each third-party login records its own code through setThirdPartyNeedLogout before
			// starting. The CR link and CR icon record the same code.
			PlatformManager.getInstance().setThirdPartyNeedLogout("4");
			PlatformManager.getInstance().loginWithWeChat(this,true);

		} else if (v.equals(ibSignInQQ)) {//QQ 登陆

			showProgress();
			PlatformManager.getInstance().setThirdPartyNeedLogout("5");
			PlatformManager.getInstance().loginWithQQ(this,true);

		} else if (v.equals(btnSignInGoogle) || v.equals(ibSignInGoogle)) {//谷歌登陆

			showProgress();
			PlatformManager.getInstance().setThirdPartyNeedLogout("2");
			PlatformManager.getInstance().loginWithGoogleAccount(this,true);

		} else if (v.equals(btnSignInFacebook) || v.equals(ibSignInFacebook)) {//脸书登陆

			showProgress();
			PlatformManager.getInstance().setThirdPartyNeedLogout("3");
			PlatformManager.getInstance().loginWithFacebookAccount(this,true);

		} else if (v.equals(ibSignInCR)) {//cr 登陆

			showProgress();
			PlatformManager.getInstance().setThirdPartyNeedLogout("6");
			PlatformManager.getInstance().loginWithCrunchyroll(this,true);

		}
	}



	//从原生获取关闭得回调
	@Override
    protected void onPressCross(boolean fromBackKey) {

		// On the first page, an SDK action handler, if one is set, is told through onHandleLogin
		// that login ended without an account before the screen closes. On deeper pages the top is
		// popped and the page below is redrawn.
		if(pageActionStack.size() == 1){
			if(EglsBase.isHaveSDKActionHandler()){
				EglsBase.getSDKActionHandler().onHandleLogin(1,null,null,null,null,"");
			}
			closeSelf();
		}else{
			pageActionStack.pop();
			changeUI(ibSignInClose);
		}
	}

	//请求结果回调
	@Override
	protected void handleResultFromHelper(int requestState, int requestAction, int responseAction, String msg) {
		// Every result is logged with its state, request, response and message before it is
		// handled.
		LogUtil.debug(EglsSignInActivity.class.getSimpleName()+" -> "+"handleResultFromHelper():"+"state = " + requestState);
		LogUtil.debug(EglsSignInActivity.class.getSimpleName()+" -> "+"handleResultFromHelper():"+"requestAction = " + requestAction);
		LogUtil.debug(EglsSignInActivity.class.getSimpleName()+" -> "+"handleResultFromHelper():"+"responseAction = " + responseAction);
		LogUtil.debug(EglsSignInActivity.class.getSimpleName()+" -> "+"handleResultFromHelper():"+"message = " + msg);
		//查询用户 Egls 玩家信息
		if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
			// A successful account query ends sign-in: an optional identity check, the banner, the
			// float menu, a toast, then this screen closes.
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				//这里需要判断是否处于实名认证地区
				if(FormatUtil.isEmpty(EglsNative.getUserIdentityNumber())){
					//如果政府监管开启，且地区在中国，这里需要自动跳转到实名认证的界面
					if(EglsBase.isCNPublishment() && EglsPlatform.isGovernment()){
						Intent intent = new Intent(this, EglsAuthenticationActivity.class);
						intent.putExtra("isHideRootBG", false);
						startActivity(intent);
					}
				}
				hideProgress();
				// getLastAccount must be non-null once the query succeeds. The banner name uses
				// the same fallback and masking as setNickName.
				String name = PlatformManager.getInstance().getLastAccount().getNickname();
				if(FormatUtil.isEmpty(name)){
					name = AppUtil.deCode(PlatformManager.getInstance().getLastAccount().getUserAccount());
				}
				//账号类型 msisdn/email
				if(FormatUtil.isEmail(name)){
					name = FormatUtil.hideEmail(name);
				}else if(FormatUtil.isPhoneNumber(name)){
					name = FormatUtil.hidePhoneNumber(name);
				}
				String info = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_72) + name;
				// The banner shows unless the app meta sets isEnableShowBanner to false. Under
				// fast login it is also skipped on the app's first run.
				if(AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("isEnableShowBanner", true)){
					if(EglsPlatform.isFastLogin()){
						if(!AppUtil.isFirstRun()){
							BannerManager.getInstance().showBanner(info, EglsPlatform.isEnableBannerSwitch);
						}
					}else{
						BannerManager.getInstance().showBanner(info, EglsPlatform.isEnableBannerSwitch);
					}
				}
				EglsFloatMenuManager.getInstance().show();
				LogUtil.toast(this, msg);
				closeSelf();
			} else {
			    //autologin or fastlogin
				if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				} else {//cachelogin or ordinaryLogin
					hideProgress();
					LogUtil.toast(this, msg);
				}
				
			}
		} else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
			// Success needs no handling here. On failure, auto or fast login closes the hidden
			// screen, while other modes redraw the current page.
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else {
				if(EglsPlatform.isFastLogin() || EglsPlatform.isAutoLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
					changeUI(null);
				}
			}
		} else if (requestAction == Action.Request.LOGIN.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
				// A wrong password pushes the egls login page unless it is already on top.
				// isPasswordChanged is then set, so changeUI shows the root and setSignInUI4Egls
				// prefills the account.
				if(pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()){
					LogUtil.toast(this, msg);
				}else{
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_9));
					pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
				}
				isPasswordChanged = true;
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				// A login failure keeps the current page and redraws it with the root shown.
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				// Other responses close the screen under auto or fast login. Otherwise they only
				// hide the progress and show the message.
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
			// WeChat, QQ, Google and Facebook results share one pattern. Success does nothing
			// here, LOGIN_FAIL redraws the current page, and other failures close the screen under
			// auto or fast login or otherwise only show the message.
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			}
			// Unlike the other providers this is a separate if, so a SUCCESS response also enters
			// the else branch below. It hides the progress and toasts msg, and under auto or fast
			// login also closes the screen.
			if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				hideProgress();
				LogUtil.toast(this, msg);
				changeUI(null);
			} else {
				if(EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()){
					hideProgress();
					LogUtil.toast(this, msg);
					closeSelf();
				}else{
					hideProgress();
					LogUtil.toast(this, msg);
				}
			}
		} else if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				LogUtil.toast(this, msg);
			} else {
				// Calling onFinish directly restores the button and clears isStarted, and cancel
				// stops the remaining ticks. Together they let the user ask for a code again at
				// once.
				mVerifyViewCDT.onFinish();
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, msg);
			}
		} else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				LogUtil.toast(this, msg);
			} else {
				mVerifyViewCDT.onFinish();
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, msg);
			}
		} else if (requestAction == Action.Request.REGISTER_MOBILE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
				// A wrong code clears and focuses only the code field. The account and password
				// stay as typed, so just the code needs re-entering.
				hideProgress();
				etSignInInput2.setFocusable(true);
				etSignInInput2.requestFocus();
				etSignInInput2.setText("");
				etSignInInput2.setSelection(0);
				LogUtil.toast(this, msg);
			} else {
				hideProgress();
				LogUtil.toast(this, msg);
			}
		} else if (requestAction == Action.Request.REGISTER_MAIL.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {

			} else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
				hideProgress();
				etSignInInput2.setFocusable(true);
				etSignInInput2.requestFocus();
				etSignInInput2.setText("");
				etSignInInput2.setSelection(0);
				LogUtil.toast(this, msg);
			} else {
				hideProgress();
				LogUtil.toast(this, msg);
			}
		}
    }

    /**
     * Pushes a page code and redraws at once. The code must be one of the Action.UI ordinals that
     * changeUI branches on, or the views stay as they are.
     */
    public void setAction(int action) {
		pageActionStack.push(action);
        changeUI(null);
    }

	/**
	 * Returns the current page code. Stack.peek throws EmptyStackException when nothing has been
	 * pushed.
	 */
	public int getAction() {
		return pageActionStack.peek();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes effect on the next changeUI. It decides whether the root stays visible and whether
	 * setSignInUI4Egls prefills the account field.
	 */
	public void setPasswordChanged(boolean isPasswordChanged){
		this.isPasswordChanged = isPasswordChanged;
	}
}
