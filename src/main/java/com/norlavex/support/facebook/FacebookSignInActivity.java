/*
 * Runs Facebook sign-in as an activity with no layout of its own. onCreate first calls initData,
 * which sets the permission flags on FacebookHelper, initializes it and registers the login
 * callback. It then takes one of four paths: it reuses an existing token and profile, logs out and
 * logs in again when the helper asks for it, requests one missing permission, or starts a fresh
 * login. Dialog results reach that callback through onActivityResult and the helper's callback
 * manager. On success, the token, user id and name go to the helper's sign-in callback and the
 * activity finishes.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookSignInActivity extends Activity {
	
	//CONST
	private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
	/**
	 * These optional permissions are added only when the helper's matching flag is set.
	 */
	private static final String PERMISSION_USER_FRIENDS = "user_friends";
	private static final String PERMISSION_EMAIL = "email";

	//VAR
	private Activity mActivity = null;
	private Profile mProfile = null;
	private AccessToken mAccessToken = null;
	/**
	 * Starts as [public_profile] in initData. The fresh-login and forced-relogin paths append the
	 * enabled optional permissions and then read_custom_friendlists. For example, with both flags
	 * on it becomes [public_profile, user_friends, email, read_custom_friendlists].
	 */
	private List<String> permissionList = null;	
	/**
	 * Created only when a login succeeds before the profile has loaded. It is stopped in its own
	 * change handler and again in onDestroy.
	 */
	private ProfileTracker profileTracker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it creates permissionList and registers the login callback that receives
		// the result of every login() call below.
		initData();
		mProfile = Profile.getCurrentProfile();
		mAccessToken = AccessToken.getCurrentAccessToken();
		// A token together with a cached profile means an earlier session exists.
		if(mAccessToken != null && mProfile != null){
			//代表有登入
			if(FacebookHelper.getInstance().isNeedLogout()){
				//需中斷的 登出facebook
				FacebookHelper.getInstance().setNeedLogout(false);
				// Ending the session makes the login below ask again with the full permission
				// list.
				logout();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(FacebookHelper.getInstance().isSetUserFriendPermission()){
					permissionList.add(PERMISSION_USER_FRIENDS);
				}
				if(FacebookHelper.getInstance().isSetEmailPermission()){
					permissionList.add(PERMISSION_EMAIL);
				}
				permissionList.add("read_custom_friendlists");
				login(permissionList);
			}else{
				//自動登入成功後 需要確認授權狀態 ex.當時沒有授權 事後又要求授權
				LogUtil.error(AccessToken.getCurrentAccessToken().getPermissions().toString());
				// At most one missing permission is requested per pass. user_friends is checked
				// first, and email is checked only when user_friends is already granted. The
				// return keeps the activity open until the login result arrives.
				if(!AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_USER_FRIENDS)){
					if(FacebookHelper.getInstance().isSetUserFriendPermission()){
						LogUtil.error("request user_friends permission");
						login(Arrays.asList(PERMISSION_USER_FRIENDS));
						return;
					}
				}else{
					if(!AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_EMAIL)){
						if(FacebookHelper.getInstance().isSetEmailPermission()){
							LogUtil.error("request email permission");
							login(Arrays.asList(PERMISSION_EMAIL));
							return;
						}
					}
				}
				//自動登入成功
				FacebookHelper.getInstance().setAccessToken(mAccessToken);
				// Reached when no extra permission is needed. The cached session is reported
				// directly, with the profile id as uid and no login dialog.
				String token = AccessToken.getCurrentAccessToken().getToken();
				String uid = mProfile.getId();
				String name = mProfile.getName();
				if(FacebookHelper.getInstance().getFacebookSignInCallback() != null){
					FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(token, uid, name);
				}
				finish();
			}
		}else{
			//代表未登入 直接登入
			if(FacebookHelper.getInstance().isNeedLogout()){
				// The logout request is cleared here too, since there is no session to end.
				FacebookHelper.getInstance().setNeedLogout(false);
			}
			if(FacebookHelper.getInstance().isSetUserFriendPermission()){
				permissionList.add(PERMISSION_USER_FRIENDS);
			}
			if(FacebookHelper.getInstance().isSetEmailPermission()){
				permissionList.add(PERMISSION_EMAIL);
			}
			permissionList.add("read_custom_friendlists");
			login(permissionList);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the dialog result to the helper, whose callback manager is the one registered in
		// initData; this is how the FacebookCallback gets invoked.
		FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		if(profileTracker != null){
			profileTracker.stopTracking();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed so the user cannot leave during sign-in. Key repeats
		// fall through to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			//禁用返回鍵
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//Method for Login
	private void login(Collection<String> permissions){
		//跳窗授權
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	//Method for Logout
	private void logout(){
		LoginManager.getInstance().logOut();
	}
	
	//Method for Initial
	private void initData(){
		mActivity = this;
		permissionList = new ArrayList<String>();
		permissionList.add(PERMISSION_PUBLIC_PROFILE);
		//所需權限
		FacebookHelper.getInstance().setUserFriendPermission(Settings.facebookUserFriendsEnable);
		// Email is always flagged, while user_friends follows Settings.
		FacebookHelper.getInstance().setEmailPermission(true);
		FacebookHelper.getInstance().initFacebook(this);
		//Login Callback
		LoginManager.getInstance().registerCallback(FacebookHelper.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				LogUtil.debug("FacebookCallback<LoginResult> -> onSuccess()");
				
				mProfile = Profile.getCurrentProfile();
				mAccessToken = AccessToken.getCurrentAccessToken();
				if(loginResult != null && mProfile != null && mAccessToken != null){
					//設置AccessToken
					FacebookHelper.getInstance().setAccessToken(mAccessToken);
					//產生登入資訊
					String userName = mProfile.getName();
					// On this path the uid comes from the token's user id, while auto-login takes
					// it from the profile.
					String facebookId = mAccessToken.getUserId();
					String accessToken = mAccessToken.getToken();
					//回調介面
					if(FacebookHelper.getInstance().getFacebookSignInCallback() != null){
						FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, facebookId, userName);
					}
					finish();
				}else{
					//資訊尚未取得 等待Profile更新
					profileTracker = new ProfileTracker() {
						@Override
						protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
							LogUtil.debug("ProfileTracker -> onCurrentProfileChanged()");
							//停止記錄
							profileTracker.stopTracking();
							mProfile = Profile.getCurrentProfile();
							mAccessToken = AccessToken.getCurrentAccessToken();
							if(mProfile != null && mAccessToken != null){
								//產生登入資訊
								String userName = mProfile.getName();
								//設置AccessToken
								FacebookHelper.getInstance().setAccessToken(mAccessToken);
								String facebookId = mAccessToken.getUserId();
								String accessToken = mAccessToken.getToken();
								//回調介面
								if(FacebookHelper.getInstance().getFacebookSignInCallback() != null){
									FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, facebookId, userName);
								}
								finish();
							}
						}
					};
					profileTracker.startTracking();
				}
			}

			@Override
			public void onCancel() {
				LogUtil.debug("FacebookCallback<LoginResult> -> onCancel()");
				//回調介面
				if(FacebookHelper.getInstance().getFacebookSignInCallback() != null){
					// Both the cancel report and finish happen only when a sign-in callback is
					// registered.
					FacebookHelper.getInstance().getFacebookSignInCallback().onCancel();
					finish();
				}
			}

			@Override
			public void onError(FacebookException exception) {
				LogUtil.debug("FacebookCallback<LoginResult> -> onError()");
				//回調介面
				if(FacebookHelper.getInstance().getFacebookSignInCallback() != null){
					// As with cancel, the error is reported and the activity closes only when a
					// sign-in callback is registered.
					FacebookHelper.getInstance().getFacebookSignInCallback().onError();
					finish();
				}
			}
		});
	}
}
