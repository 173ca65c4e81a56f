/*
 * Exposes the SDK to a game as static methods grouped into nested classes, each forwarding to
 * shared singletons such as PlatformManager, EglsFloatMenuManager, EglsPaymentHelper and the
 * channel helpers. Config writes static flags inherited from EglsSdkFacade and settings held by
 * PlatformManager, which the login, payment and menu calls read later. Base is driven by the host
 * activity: initApplication and initActivity come first, then the lifecycle hooks fan out to the
 * float menu, the payment helper and EglsBase. Most Account and Payment calls check the inherited
 * isCanOperate flag and call start on mOperationCDT before acting. Screens open from
 * EglsBase.gameActivity, so it has to be set before those calls run.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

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

/**
 * Holds no instance state of its own; isCanOperate, isWebMode, mOperationCDT and setLoginMode used
 * by the nested classes are inherited members, and every nested class is used purely as a static
 * namespace.
 */
public class EglsPlatform extends EglsSdkFacade {
	/**
	 * Each setter stores a single value, either in a static flag on EglsSdkFacade or in a
	 * singleton, and starts no other work itself.
	 */
	public static class Config {
		public static void setEnableShowFloateMenu(boolean enabled) {
			EglsFloatMenuManager.getInstance().setEnableShow(enabled);
		}
		
		public static void setEnableWeChatSignIn(boolean enabled) {
			EglsSdkFacade.isEnableWeChatSignIn = enabled;
		}

		public static void setEnableQQSignIn(boolean enabled) {
			EglsSdkFacade.isEnableQQSignIn = enabled;
		}

		public static void setEnableGoogleSignIn(boolean enabled) {
			EglsSdkFacade.isEnableGoogleSignIn = enabled;
		}

		public static void setEnableFacebookSignIn(boolean enabled) {
			EglsSdkFacade.isEnableFacebookSignIn = enabled;
		}

		public static void setEnableCRSignIn(boolean enabled) {
			EglsSdkFacade.isEnableCRSignIn = enabled;
		}
		
		public static void setEnableGuestSignIn(boolean enabled) {
			EglsSdkFacade.isEnableGuestSignIn = enabled;
		}

		public static void setEnableWeChatPay(boolean enabled) {
			EglsSdkFacade.isEnableWeChatPay = enabled;
		}

		public static void setEnableAliPay(boolean enabled) {
			EglsSdkFacade.isEnableAliPay = enabled;
		}
		
		public static void setEnableBannerSwitch(boolean enabled) {
			EglsSdkFacade.isEnableBannerSwitch = enabled;
		}

		public static void addFlavorsBasePackage(String basePackage) {
			PlatformManager.getInstance().setResourcePackage(basePackage);
		}

		public static void setUseServerType(int serverIndex) {
			PlatformManager.getInstance().setServerIndex(serverIndex);
		}

		public static void setPermissionContent(String content) {
			Settings.permissionContent = content;
		}

		/**
		 * Adds to PlatformManager's necessary-permission collection only when the name is
		 * non-empty and is neither WRITE_EXTERNAL_STORAGE nor SYSTEM_ALERT_WINDOW. Example:
		 * Manifest.permission.CAMERA is added, while SYSTEM_ALERT_WINDOW or an empty string is
		 * dropped without notice. No duplicate check happens here, so a repeat depends on the
		 * collection getNecPermissions returns.
		 */
		public static void addNecessaryPermission(String permission) {
			if (!FormatUtil.isEmpty(permission)
					&& !Manifest.permission.WRITE_EXTERNAL_STORAGE
							.equals(permission)
					&& !Manifest.permission.SYSTEM_ALERT_WINDOW
							.equals(permission)) {
				PlatformManager.getInstance().getNecPermissions()
						.add(permission);
			}
		}
	}

	/**
	 * Forwarders meant to be called from the matching callbacks of the game's activity and
	 * application.
	 */
	public static class Base {
		public static void initApplication(Application app) {
			PlatformManager.getInstance().initApplication(app);
		}

		/**
		 * Hands the activity, the game's version string and the handler that later receives exit
		 * and share results to PlatformManager.initSdk.
		 */
		public static void initActivity(Activity activity, String appVersion, SDKActionHandler sdkActionHandler) {
			PlatformManager.getInstance().initSdk(activity, appVersion, sdkActionHandler);
		}

		/**
		 * Resumes the float menu first, then the payment helper, then EglsBase.
		 */
		public static void onResume() {
			EglsFloatMenuManager.getInstance().onResume();
			EglsPaymentHelper.getInstance().onResume();
			EglsBase.onResume();
		}

		/**
		 * Replaces the game activity's current intent before PlatformManager processes it, so
		 * later reads of gameActivity.getIntent() see the newest intent. A null intent skips that
		 * replacement but is still passed to PlatformManager.
		 */
		public static void onNewIntent(Intent intent) {
			if (EglsBase.gameActivity != null && intent != null) {
				EglsBase.gameActivity.setIntent(intent);
			}
			PlatformManager.getInstance().onNewIntent(intent);
		}

		public static void onPause() {
			EglsFloatMenuManager.getInstance().onPause();
			EglsBase.onPause();
		}

		/**
		 * Tears down in a fixed order: native layer, PlatformManager, float menu, payment helper,
		 * and EglsBase last.
		 */
		public static void onDestroy() {
			EglsNative.release();
			PlatformManager.getInstance().release();
			EglsFloatMenuManager.getInstance().onDestroy();
			EglsPaymentHelper.getInstance().onDestroy();
			EglsBase.onDestroy();
		}

		public static void onActivityResult(int requestCode, int resultCode, Intent data) {
			EglsBase.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Routes runtime-permission results to PermissionUtil together with the activity that
		 * asked for them.
		 */
		public static void onRequestPermissionsResult(Activity activity,
				int requestCode, String[] permissions, int[] grantResults) {
			PermissionUtil.onRequestPermissionsResult(activity, requestCode,
					permissions, grantResults);
		}
	}

	public static class Account {
		/**
		 * Does nothing unless isCanOperate is true. Otherwise it starts mOperationCDT, prepares
		 * the float menu when the native layer holds no user record or hides it when one exists,
		 * and stores loginMode before EglsSignInActivity starts, so the mode is already set when
		 * that screen opens.
		 */
		public static void eglsLogin(int loginMode) {
			if (isCanOperate) {
				Intent intent = new Intent(EglsBase.gameActivity, EglsSignInActivity.class);
				mOperationCDT.start();
				if (!EglsNative.isHaveUserRecord()) {
					EglsFloatMenuManager.getInstance().prepare();
				} else {
					EglsFloatMenuManager.getInstance().hide();
				}
				setLoginMode(loginMode);
				EglsBase.gameActivity.startActivity(intent);
			}
		}

		/**
		 * Only acts when a last account exists; it sets PlatformManager's inited flag to true
		 * before reopening the sign-in screen. It is not gated by isCanOperate.
		 */
		public static void eglsSwitch() {
			if (null != PlatformManager.getInstance().getLastAccount()) {
				PlatformManager.getInstance().setInited(true);
				Intent intent = new Intent(EglsBase.gameActivity, EglsSignInActivity.class);
				EglsBase.gameActivity.startActivity(intent);
			}
		}

		/**
		 * Logout only sets the inited flag to true here; it opens no screen and clears nothing in
		 * this method.
		 */
		public static void eglsLogout() {
			PlatformManager.getInstance().setInited(true);
		}

		/**
		 * Reads account_type from the first row of the local account table, closing the cursor and
		 * database before any screen opens. "0" opens the bind screen. Any other value, including
		 * null when the table is empty, opens the user center. Example: no rows leaves accountType
		 * null, so EglsUserCenterActivity starts.
		 */
		public static void eglsUserCenter() {
			AccountDatabase database = new AccountDatabase(EglsBase.gameActivity);
			Cursor cursor = database.queryAccounts();
			String accountType = null;
			if (null != cursor && cursor.moveToFirst()) {
				accountType = cursor.getString(cursor.getColumnIndex("account_type"));
			}
			if (null != cursor) {
				cursor.close();
			}
			database.close();
			if ("0".equals(accountType)) {
				Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
				EglsBase.gameActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(EglsBase.gameActivity, EglsUserCenterActivity.class);
				EglsBase.gameActivity.startActivity(intent);
			}
		}

		/**
		 * Opens the bind screen only when a last account exists, reports isBindable, and a game
		 * activity is set; otherwise the call is silently ignored.
		 */
		public static void eglsBind() {
			if (null != PlatformManager.getInstance().getLastAccount()
					&& PlatformManager.getInstance().getLastAccount().isBindable()) {
				if (null != EglsBase.gameActivity) {
					Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
					EglsBase.gameActivity.startActivity(intent);
				}
			}
		}

		/**
		 * Login without the sign-in screen, gated and float-menu handled as in eglsLogin. A null
		 * channel becomes "" first. Codes "0" and "2" to "6" pick a channel login, and any other
		 * code, such as "1" or "", falls back to loginWithLastAccount. Every branch passes true as
		 * the last argument.
		 */
		public static void channelLoginLightly(Activity activity, String channel) {
			if (isCanOperate) {
				mOperationCDT.start();
				if (!EglsNative.isHaveUserRecord()) {
					EglsFloatMenuManager.getInstance().prepare();
				} else {
					EglsFloatMenuManager.getInstance().hide();
				}
				if (channel == null) {
					channel = "";
				}
				if (channel.equals("0")) {
					PlatformManager.getInstance().loginAsGuest(activity, true);
				} else if (channel.equals("2")) {
					PlatformManager.getInstance().loginWithGoogleAccount(activity, true);
				} else if (channel.equals("3")) {
					PlatformManager.getInstance().loginWithFacebookAccount(activity, true);
				} else if (channel.equals("4")) {
					PlatformManager.getInstance().loginWithWeChat(activity, true);
				} else if (channel.equals("5")) {
					PlatformManager.getInstance().loginWithQQ(activity, true);
				} else if (channel.equals("6")) {
					PlatformManager.getInstance().loginWithCrunchyroll(activity, true);
				} else {
					PlatformManager.getInstance().loginWithLastAccount(activity, true);
				}
			}
		}

		/**
		 * Runs after the game reports the account has entered. Outside CN publishing it checks for
		 * unfinished Google Play, MyCard and OneStore purchases, may open the Naver cafe, and
		 * syncs Google Games achievements with the last account's sign-in state.
		 * requestSdkActivity("") runs in both publishing modes. Any exception is caught and
		 * printed, so the steps after the one that failed, including requestSdkActivity, are
		 * skipped without reaching the caller.
		 */
		public static void onAccountEnter() {
			try {
				if (!EglsBase.isCNPublishment()) {
					// cp查询游戏内购买未处理完的订单。
					GooglePlayHelper.getInstance()
							.checkUnfinishedPurchaseFromGMS(
							"inapp",
							new GooglePlayHelper.OnCheckUnfinishedPurchaseCallback() {
								// The subscription check starts only after the in-app check
								// reports back, so the two Google Play queries never overlap.
								@Override
								public void OnChecked() {
									GooglePlayHelper
											.getInstance()
											.checkUnfinishedPurchaseFromGMS(
													"subs",
													new GooglePlayHelper.OnCheckUnfinishedPurchaseCallback() {
														// The locally recorded purchases are checked last,
														// after both Google Play queries have finished.
														@Override
														public void OnChecked() {
															GooglePlayHelper
																	.getInstance()
																	.checkUnfinishedPurchaseFromRecord();
														}
													});
								}
							});
					// MyCard and OneStore checks start right after the Google Play chain is
					// started, without waiting for its callbacks.
					MyCardHelper.getInstance().checkUnFinishedPurchase();
					OneStoreHelperV5.getInstance().checkUnFinishedPurchase();
					// The flag is cleared after the first request, so the cafe opens at most once
					// until something sets the flag again.
					if (EglsSdkFacade.isEnableOpenNaverCafeOnEnterGame) {
						NaverHelper.getInstance().requestNaverCafe(
								EglsBase.gameActivity, 0,
								EglsNative.getUserId(), false, false);
						EglsSdkFacade.isEnableOpenNaverCafeOnEnterGame = false;
					}
					// Signs achievements in when the last account is signed in to Google Games and
					// signs them out otherwise.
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

		/**
		 * Only records the channel type through setThirdPartyNeedLogout. Unlike its siblings it is
		 * an instance method, so it is called on an Account object.
		 */
		public void channelLogoutLightly(String type) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().setThirdPartyNeedLogout(type);
			}
		}

		/**
		 * Binds a channel to the current account. It needs a last account, skips the isCanOperate
		 * gate and mOperationCDT, and calls the overloads without the boolean flag. Codes "2" to
		 * "6" are handled, and "5" goes to loginWithTencent rather than loginWithQQ. Any other
		 * code, including "0" and null, does nothing.
		 */
		public static void channelBindLightly(Activity activity, String channel) {
			if (null != PlatformManager.getInstance().getLastAccount()) {
				if (channel == null) {
					channel = "";
				}
				if (channel.equals("2")) {
					PlatformManager.getInstance().loginWithGoogle(activity);
				} else if (channel.equals("3")) {
					PlatformManager.getInstance().loginWithFacebook(activity);
				} else if (channel.equals("4")) {
					PlatformManager.getInstance().loginWithWeChat(activity);
				} else if (channel.equals("5")) {
					PlatformManager.getInstance().loginWithTencent(activity);
				} else if (channel.equals("6")) {
					PlatformManager.getInstance().loginWithCrunchyroll(activity);
				}
			}
		}

		/**
		 * Same gating and float-menu handling as channelLoginLightly; the phone number is passed
		 * as the account identifier to loginWithAccount.
		 */
		public static void mobileLoginLightly(Activity activity, String number, String password) {
			if (isCanOperate) {
				mOperationCDT.start();
				if (!EglsNative.isHaveUserRecord()) {
					EglsFloatMenuManager.getInstance().prepare();
				} else {
					EglsFloatMenuManager.getInstance().hide();
				}
				PlatformManager.getInstance().loginWithAccount(activity, number, password, true);
			}
		}

		public static void mobileRegisterVerifyLightly(String number, OnSimpleActionCallback callback) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().sendMobileRegisterCode(number, callback);
			}
		}

		/**
		 * The manager method takes the code before the password, so the arguments are swapped
		 * relative to this method's own parameter order.
		 */
		public static void mobileRegisterRequestLightly(String number, String password, String code) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().registerMobileAndLogin(number, code, password);
			}
		}

		/**
		 * Bind-code requests are not gated by isCanOperate and do not start mOperationCDT.
		 */
		public static void mobileBindVerifyLightly(String number, OnSimpleActionCallback callback) {
			PlatformManager.getInstance().sendMobileBindCode(number, callback);
		}

		/**
		 * As in the register call, code and password are passed in the manager's order, which is
		 * the reverse of this method's parameters.
		 */
		public static void mobileBindRequestLightly(String number, String password, String code) {
			PlatformManager.getInstance().bindMobileAccount(number, code, password);
		}

		/**
		 * Uses the same loginWithAccount call as mobile login; only the identifier passed differs.
		 */
		public static void mailLoginLightly(Activity activity, String mail, String password) {
			if (isCanOperate) {
				mOperationCDT.start();
				if (!EglsNative.isHaveUserRecord()) {
					EglsFloatMenuManager.getInstance().prepare();
				} else {
					EglsFloatMenuManager.getInstance().hide();
				}
				PlatformManager.getInstance().loginWithAccount(activity, mail, password, true);
			}
		}

		public static void mailRegisterVerifyLightly(String email, OnSimpleActionCallback callback) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().sendMailRegisterCode(email, callback);
			}
		}

		public static void mailRegisterRequestLightly(String email, String password, String code) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().registerMailAndLogin(email, code, password);
			}
		}

		public static void mailBindVerifyLightly(String email, OnSimpleActionCallback callback) {
			PlatformManager.getInstance().sendMailBindCode(email, callback);
		}

		/**
		 * verifyCode is passed before password, matching the other bind requests.
		 */
		public static void mailBindRequestLightLy(String email, String password, String verifyCode) {
			PlatformManager.getInstance().bindMailAccount(email, verifyCode, password);
		}

		public static void pwdResetCaptchaLightly(String account, OnSimpleActionCallback callback) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().sendPasswordResetCaptcha(account, callback);
			}
		}

		public static void pwdResetRequestLightly(String account, String captcha, OnSimpleActionCallback callback) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().resetPassword(account, captcha, callback);
			}
		}

		/**
		 * Passes null as the first argument, so only the new password is supplied.
		 */
		public static void pwdModifyLightly(String newPassword, OnSimpleActionCallback callback) {
			if (isCanOperate) {
				mOperationCDT.start();
				PlatformManager.getInstance().changePassword(null, newPassword, callback);
			}
		}
	}

	/**
	 * Every public entry point funnels into handlePurchase. Deprecated overloads send pointValue
	 * 0, and the subscribe variants send purchase type "subs" instead of "inapp".
	 */
	public static class Payment {
		@Deprecated
		public static void eglsPurchase(String price, String productId, String productName,
				String cpOrderInfo) {
			handlePurchase(price, productId, productName, cpOrderInfo, "inapp", 0);
		}

		public static void eglsPurchase(String price, String productId, String productName,
				String cpOrderInfo, int pointValue) {
			handlePurchase(price, productId, productName, cpOrderInfo, "inapp", pointValue);
		}

		public static void eglsSubscribe(String price, String productId, String productName, String cpOrderInfo) {
			handlePurchase(price, productId, productName, cpOrderInfo, "subs", 0);
		}

		@Deprecated
		public static void channelPurchaseLightly(String price, String productId,
				String productName, String cpOrderInfo) {
			handlePurchase(price, productId, productName, cpOrderInfo, "inapp", 0);
		}

		public static void channelPurchaseLightly(String price, String productId, String productName, String cpOrderInfo, int pointValue) {
			handlePurchase(price, productId, productName, cpOrderInfo, "inapp", pointValue);
		}

		public static void channelSubscribeLightly(String price, String productId, String productName, String cpOrderInfo) {
			handlePurchase(price, productId, productName, cpOrderInfo, "subs", 0);
		}

		/**
		 * Silent when operation is blocked or no last account exists. Otherwise each failed check,
		 * whether pay disabled, zero or empty price, empty product id or name, or a CP game
		 * without cpOrderInfo, shows the same tip_45 toast and stops. The zero test compares
		 * strings only: "0", "0.0" and "0.00" are rejected, but "0.000" passes on to the purchase
		 * screen.
		 */
		private static void handlePurchase(String price, String productId, String productName, String cpOrderInfo,
				String purchaseType, int pointValue) {
			if (isCanOperate) {
				mOperationCDT.start();

				if (null != PlatformManager.getInstance().getLastAccount()) {
					if (EglsBase.isNonePay()) {
						LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));

					} else if (FormatUtil.isEmpty(price) || price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
						LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));

					} else if (FormatUtil.isEmpty(productId)) {
						LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));

					} else if (FormatUtil.isEmpty(productName)) {
						LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));

					} else if (EglsBase.isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
						LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_45));

					} else {
						// Sandbox mode and the extra payment parameter come from the app's
						// manifest metadata and default to false and "" when absent.
						boolean isSandbox = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("EGLS_SANDBOX_ENABLE", false);
						String otherParam = AppUtil.getAppMeta(EglsBase.gameActivity).getString(
								"EGLS_PAY_OTHER_PARAM", "");

						// The bundle carries the request to EglsPurchaseActivity. pointValue
						// travels under the key "flag". Server, role and level values are taken
						// from the last account at the moment of the call. An empty purchaseType
						// falls back to "inapp".
						Bundle bundle = new Bundle();
						bundle.putString("amount", price);
						bundle.putString("productId", productId);
						bundle.putString("productName", productName);
						bundle.putString("cpOrderInfo", cpOrderInfo);
						bundle.putString("payUnit", Settings.eglsPayCurrency);
						bundle.putBoolean("isSandboxMode", isSandbox);
						bundle.putString("otherParam", otherParam);
						bundle.putInt("flag", pointValue);
						bundle.putString("serverId", PlatformManager.getInstance().getLastAccount().getServerId());
						bundle.putString("roleId", PlatformManager.getInstance().getLastAccount().getRoleId());
						bundle.putInt("roleLevel", PlatformManager.getInstance().getLastAccount().getRoleLevel());
						bundle.putInt("vipLevel", PlatformManager.getInstance().getLastAccount().getVipLevel());
						bundle.putString("purchaseType", FormatUtil.isEmpty(purchaseType) ? "inapp"
								: purchaseType);

						Intent intent = new Intent(EglsBase.gameActivity, EglsPurchaseActivity.class);
						intent.putExtras(bundle);
						EglsBase.gameActivity.startActivity(intent);
					}
				}
			}
		}
	}

	public static class Support {

		public static FacebookHelper getFacebookHelper() {
			return FacebookHelper.getInstance();
		}

		public static FacebookLogger getFacebookLogger() {
			return FacebookLogger.getInstance();
		}

		public static GoogleGamesHelper getGoogleGamesHelper() {
			return GoogleGamesHelper.getInstance();
		}

		/**
		 * Show and hide only act once the native layer holds a user record; before any login both
		 * calls are no-ops.
		 */
		public static void showFloateMenu() {
			if (EglsNative.isHaveUserRecord()) {
				EglsFloatMenuManager.getInstance().show();
			}
		}

		public static void hideFloateMenu() {
			if (EglsNative.isHaveUserRecord()) {
				EglsFloatMenuManager.getInstance().hide();
			}
		}

		public static void accountQuery(OnSimpleActionCallback callback) {
			PlatformManager.getInstance().queryAccount(callback);
		}

		/**
		 * A null bundle is ignored rather than passed to PlatformManager.
		 */
		public static void setRoleInfo(Bundle bundle) {
			if (bundle != null) {
				PlatformManager.getInstance().setRoleInfo(bundle);
			}
		}

		/**
		 * Shows a confirm dialog. The positive button reports onHandleExit(true) and the negative
		 * one onHandleExit(false). Both dismiss the dialog first, and without a registered handler
		 * the choice is simply dropped.
		 */
		public static void exit() {
			String title = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_1);
			String text_positive = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_2);
			String text_negative = EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_3);
			String text_content = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_67);
			DialogUtil.showDialog(EglsBase.gameActivity, title, text_content, true,
					text_positive, new OnDialogCallback() {
						@Override
						public void dialogCallBack(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (EglsBase.isHaveSDKActionHandler()) {
								EglsBase.getSDKActionHandler().onHandleExit(true);
							}
						}
					}, text_negative, new OnDialogCallback() {
						@Override
						public void dialogCallBack(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (EglsBase.isHaveSDKActionHandler()) {
								EglsBase.getSDKActionHandler().onHandleExit(false);
							}
						}
					});
		}
	}

	public static class Social {
		// Share result codes: 0 = success, 1 = cancel, 2 = fail.
		// Channels: 1 = WeChat, 2 = Weibo, 3 = Tencent, 4 = Facebook, 5 = LINE, 6 = Naver.
		public static void channelShare(Activity activity, int channelId, String subject, String desc, String imgUrl,
				String link, boolean isToTimeline) {
			// For every channel the content is chosen the same way: a non-empty link wins, else a
			// non-empty image URL, else a text share from desc. When all of these are empty
			// nothing is sent and no callback fires. An unknown channelId also does nothing.
			switch (channelId) {
			case 1:
				// onSuccess and onCancel report an empty message. WeChat and Weibo errors forward
				// exceptionMsg, while the other channels report errors with "".
				WeChatSocialHelper.WeChatShareCallback weChatShareCallback = new WeChatSocialHelper.WeChatShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 1, "");
						}
					}

					@Override
					public void onError(int errCode, String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 1, exceptionMsg);
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 1, "");
						}
					}
				};
				// isToTimeline is used only by the WeChat branch; the other channels ignore it.
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (!FormatUtil.isEmpty(desc)) {
							WeChatSocialHelper.getInstance().shareText(
									activity, desc, isToTimeline, weChatShareCallback);
						}
					} else {
						WeChatSocialHelper.getInstance().shareImage(
								activity, imgUrl, isToTimeline, weChatShareCallback);
					}
				} else {
					// A WeChat link share sends subject, desc and imgUrl together with the link.
					WeChatSocialHelper.getInstance().shareLink(activity, subject,
							desc, imgUrl, link, isToTimeline, weChatShareCallback);
				}
				break;
			case 2:
				WeiBoHelper.WeiBoShareCallback weiBoShareCallback = new WeiBoHelper.WeiBoShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 2, "");
						}
					}

					@Override
					public void onError(int errCode, String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 2, exceptionMsg);
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 2, "");
						}
					}
				};
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (!FormatUtil.isEmpty(desc)) {
							WeiBoHelper.getInstance().shareText(activity, subject, desc, weiBoShareCallback);
						}
					} else {
						WeiBoHelper.getInstance().shareImage(activity, subject, desc, imgUrl, weiBoShareCallback);
					}
				} else {
					WeiBoHelper.getInstance().shareLink(activity, subject, desc, imgUrl, link, weiBoShareCallback);
				}
				break;
			case 3:
				// For QQ, text shares include the subject, while image shares send only the image
				// URL.
				TencentHelper.TencentShareCallback tencentShareCallback = new TencentHelper.TencentShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 3, "");
						}
					}

					@Override
					public void onError(int errCode, String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 3, "");
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 3, "");
						}
					}
				};
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (!FormatUtil.isEmpty(desc)) {
							TencentHelper.getInstance().shareText(activity, subject, desc, tencentShareCallback);
						}
					} else {
						TencentHelper.getInstance().shareImage(activity, imgUrl, tencentShareCallback);
					}
				} else {
					TencentHelper.getInstance().shareLink(activity, subject, desc, link, tencentShareCallback);
				}
				break;
			case 4:
				FacebookHelper.FacebookShareCallback facebookShareCallback = new FacebookHelper.FacebookShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 4, "");
						}
					}

					@Override
					public void onError(int errCode, String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 4, "");
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 4, "");
						}
					}
				};
				// Facebook shares only a link or an image; when both are empty no text share is
				// made, even with a non-empty desc.
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (FormatUtil.isEmpty(desc)) {
							;
						}
					} else {
						FacebookHelper.getInstance().shareImage(activity, imgUrl, facebookShareCallback);
					}
				} else {
					FacebookHelper.getInstance().shareLink(activity, link, facebookShareCallback);
				}
				break;
			case 5:
				// LINE's error callback supplies only a message, without an error code.
				LINEHelper.LINEShareCallback lineShareCallback = new LINEHelper.LINEShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 5, "");
						}
					}

					@Override
					public void onError(String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 5, "");
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 5, "");
						}
					}
				};
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (!FormatUtil.isEmpty(desc)) {
							LINEHelper.getInstance().shareText(activity, desc, lineShareCallback);
						}
					} else {
						LINEHelper.getInstance().shareImage(activity, imgUrl, lineShareCallback);
					}
				} else {
					// LINE link and image shares send only the URL, ignoring subject and desc.
					LINEHelper.getInstance().shareLink(activity, link, lineShareCallback);
				}
				break;
			case 6:
				NaverHelper.NaverShareCallback naverShareCallback = new NaverHelper.NaverShareCallback() {
					@Override
					public void onSuccess() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(0, 6, "");
						}
					}

					@Override
					public void onError(int errCode, String exceptionMsg) {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(2, 6, "");
						}
					}

					@Override
					public void onCancel() {
						if (EglsBase.isHaveSDKActionHandler()) {
							EglsBase.getSDKActionHandler().onHandleShare(1, 6, "");
						}
					}
				};
				if (FormatUtil.isEmpty(link)) {
					if (FormatUtil.isEmpty(imgUrl)) {
						if (!FormatUtil.isEmpty(desc)) {
							NaverHelper.getInstance().shareText(activity, subject, desc, naverShareCallback);
						}
					} else {
						NaverHelper.getInstance().shareImage(activity, subject, desc, imgUrl, naverShareCallback);
					}
				} else {
					// With a link, Naver shares it through shareText, using the link in place of
					// desc as the body.
					NaverHelper.getInstance().shareText(activity, subject, link, naverShareCallback);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Both callbacks are stored on PlatformManager before EglsOperationActivity starts. The
		 * activityType extra selects the screen, and the two booleans enable its join and share
		 * features.
		 */
		public static void openFacebookOperation(Activity activity, boolean isJoin, boolean isShare,
				OnSimpleActionCallback accountCallback, OnSimpleActionCallback loginCallback) {
			PlatformManager.getInstance().setAccountCallback(accountCallback);
			PlatformManager.getInstance().setLoginCallback(loginCallback);
			Intent intent = new Intent(activity, EglsOperationActivity.class);
			intent.putExtra("activityType", "FACEBOOK_OPERATION");
			intent.putExtra("isEnableJoin", isJoin);
			intent.putExtra("isEnableShare", isShare);
			activity.startActivity(intent);
		}

		/**
		 * The callback is kept through PlatformManager's rebind-callback setter before the LINE
		 * promotion screen opens.
		 */
		public static void openLINEPromotion(Activity activity, OnSimpleActionCallback callback) {
			PlatformManager.getInstance().setRebindCallback(callback);
			Intent intent = new Intent(activity, EglsOperationActivity.class);
			intent.putExtra("activityType", "LINE_PROMOTION");
			activity.startActivity(intent);
		}

		/**
		 * The callback is kept through PlatformManager's init-callback setter before the rating
		 * screen opens.
		 */
		public static void openFiveStarReview(Activity activity, OnSimpleActionCallback callback) {
			PlatformManager.getInstance().setInitCallback(callback);
			Intent intent = new Intent(activity, EglsOperationActivity.class);
			intent.putExtra("activityType", "APP_RATING");
			activity.startActivity(intent);
		}
	}

	/**
	 * Both methods do nothing unless the inherited isWebMode flag is true and funcName is
	 * non-empty. They run JavaScript in PlatformManager's WebView through a javascript: URL.
	 */
	public static class Web {
		public static void callJSMethodWithParams(String funcName, String[] args) {
			if (isWebMode) {
				if (FormatUtil.isEmpty(funcName)) {
					return;
				}
				// A null or empty args array produces a call with no arguments, such as
				// "javascript:f()".
				if (null == args || args.length == 0) {
					PlatformManager.getInstance().getWebView().loadUrl(
							"javascript:" + funcName + "()");
				} else {
					String paramStr = "";
					// Each argument is wrapped in single quotes, with its backslashes and quotes escaped,
					// and the list is comma-joined; the substring drops the trailing comma. Example: f
					// with {"a","b"} becomes "javascript:f('a','b')".
					for (int i = 0; i < args.length; i++) {
						// String.valueOf turns a null element into the text null, so it arrives as
						// the string 'null'. Example: an element it's becomes 'it\'s'.
						paramStr += "'" + String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'") + "'" + ",";
					}
					paramStr = paramStr.substring(0, paramStr.length() - 1);
					PlatformManager.getInstance().getWebView().loadUrl(
							"javascript:" + funcName + "(" + paramStr + ")");
				}
			}
		}

		public static void callJSMethodWithJsonStr(String funcName, String jsonStr) {
			if (isWebMode) {
				if (FormatUtil.isEmpty(funcName)) {
					return;
				}
				// A null or empty jsonStr calls the function with no arguments instead of passing
				// an empty string.
				if (null == jsonStr || jsonStr.length() == 0) {
					PlatformManager.getInstance().getWebView().loadUrl(
							"javascript:" + funcName + "()");
				} else {
					// The whole JSON text, its backslashes and quotes escaped, becomes one single-quoted
					// string argument. Example: {"k":1} becomes "javascript:f('{"k":1}')".
					PlatformManager.getInstance().getWebView().loadUrl(
							"javascript:" + funcName + "(" + "'" + jsonStr.replace("\\", "\\\\").replace("'", "\\'") + "'" + ")");
				}
			}
		}
	}
}
