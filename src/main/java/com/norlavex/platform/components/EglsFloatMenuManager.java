/*
 * Keeps one float view in the game activity's decor and sets its visibility from two flags:
 * isShowing, set by show and hide, and isEnableShow, set by the game. refresh shows the view only
 * when both flags are true. onPause hides the view without touching either flag, so the refresh in
 * onResume brings back the earlier state. show calls prepare first, so it works even when prepare
 * was never called.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.platform.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

/**
 * The floating menu button over the game, shown after a login. A click opens the user center
 * (the bind screen for a guest) as EglsSdkFacade.eglsUserCenter does. The game can turn it off
 * with setEnableShow(false); it hides while the game is paused.
 */
public class EglsFloatMenuManager {
    private static EglsFloatMenuManager instance = null;

    private View floatView = null;
    /**
     * Defaults to true, so the button appears after a login unless the game turned it off.
     */
    private boolean isEnableShow = true;
    private boolean isShowing = false;

    private EglsFloatMenuManager() {
    }

    public static synchronized EglsFloatMenuManager getInstance() {
        if (instance == null) {
            instance = new EglsFloatMenuManager();
        }
        return instance;
    }

    /**
     * Puts the (hidden) button on the game's window before the first login.
     */
    public void prepare() {
        Activity activity = EglsBase.gameActivity;
        if (activity == null) {
            return;
        }
        // When the view is already attached to this activity there is nothing to rebuild; for a
        // different activity, onDestroy removes the old view and a new one is made.
        if (floatView != null && floatView.getContext() == activity) {
            return;
        }
        onDestroy();
        LogUtil.debug("EglsFloatMenuManager -> prepare()");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        floatView = LayoutInflater.from(activity).inflate(R.layout.egls_agp_float_layout, decor, false);
        // Added hidden; only refresh makes it visible.
        floatView.setVisibility(View.GONE);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EglsSdkFacade.eglsUserCenter();
            }
        });
        decor.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * The flag is kept even when no view exists yet, and it applies once the view exists and
     * refresh runs.
     */
    public void setEnableShow(boolean isEnable) {
        isEnableShow = isEnable;
        refresh();
    }

    public void show() {
        LogUtil.debug("EglsFloatMenuManager -> show()");
        prepare();
        isShowing = true;
        refresh();
    }

    public void hide() {
        isShowing = false;
        refresh();
    }

    public void onPause() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        refresh();
    }

    /**
     * Leaves both flags as they are, so a later show keeps the game's choice.
     */
    public void onDestroy() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    private void refresh() {
        if (floatView != null) {
            floatView.setVisibility(isShowing && isEnableShow ? View.VISIBLE : View.GONE);
        }
    }
}
