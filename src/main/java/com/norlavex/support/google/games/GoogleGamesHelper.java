/*
 * A singleton that drives Google Sign-In with the default Games options against
 * EglsBase.gameActivity. Both calls do nothing until that activity is set. The silent sign-in
 * reports only to the log when its task completes and keeps no account, so nothing here tells the
 * caller whether the player is signed in.
 */
package com.norlavex.support.google.games;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games sign-in for achievements, on entering the game: signInAchievement signs the
 * player in to Games without a screen, signOutAchievement signs out.
 */
public class GoogleGamesHelper {
    private static GoogleGamesHelper instance = null;

    private GoogleGamesHelper() {
    }

    public static synchronized GoogleGamesHelper getInstance() {
        if (instance == null) {
            instance = new GoogleGamesHelper();
        }
        return instance;
    }

    public void signInAchievement() {
        // Without a game activity there is no context for the client, so the request is dropped,
        // not queued.
        if (EglsBase.gameActivity == null) {
            return;
        }
        GoogleSignIn.getClient(EglsBase.gameActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // getResult is read only on success, where it holds the signed-in account.
                        if (task.isSuccessful()) {
                            LogUtil.debug("GoogleGamesHelper -> signInAchievement():id = " + task.getResult().getId());
                        } else {
                            LogUtil.error("GoogleGamesHelper -> signInAchievement(): not signed in");
                        }
                    }
                });
    }

    public void signOutAchievement() {
        if (EglsBase.gameActivity == null) {
            return;
        }
        // The task that signOut returns is not waited on, so the log line may come before the
        // sign-out ends.
        GoogleSignIn.getClient(EglsBase.gameActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        LogUtil.debug("GoogleGamesHelper -> signOutAchievement()");
    }
}
