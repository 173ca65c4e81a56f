/*
 * Inflates one banner view into the decor of the current game activity and reuses it for later
 * shows while that activity stays the same. showBanner sets the text and the switch button, makes
 * the banner visible and schedules hideTask on a main-thread handler. hideBanner cancels that task
 * and hides the view, and clear also detaches it. Views are touched directly, so showBanner,
 * hideBanner and clear belong on the main thread.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

/**
 * The welcome banner shown at the top of the game after a login. It hides itself after a few
 * seconds; with the switch enabled it also offers to switch account.
 */
public class BannerManager {
    private static final long SHOW_MILLIS = 3000L;
    private static BannerManager instance = null;

    private Handler handler = null;
    private View bannerView = null;
    /**
     * Posted SHOW_MILLIS after each show; it is kept in a field so it can be removed again.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideBanner();
        }
    };

    private BannerManager() {
    }

    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    public void init() {
        LogUtil.debug("BannerManager -> init()");
        handler = new Handler(Looper.getMainLooper());
    }

    public void showBanner(String text, boolean enableSwitch) {
        Activity activity = EglsBase.gameActivity;
        if (activity == null) {
            return;
        }
        // Creates the main-looper handler lazily when no caller ran init.
        if (handler == null) {
            init();
        }
        LogUtil.debug("BannerManager -> showBanner(" + text + "," + enableSwitch + ")");
        // A recreated game activity has a new decor, so the old view is detached and a new one is
        // built for that activity.
        if (bannerView == null || bannerView.getContext() != activity) {
            clear();
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            bannerView = LayoutInflater.from(activity).inflate(R.layout.egls_agp_banner_layout, decor, false);
            decor.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            bannerView.findViewById(R.id.btn_banner_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden first so the banner does not stay over the switch flow.
                    hideBanner();
                    EglsSdkFacade.eglsSwitch();
                }
            });
        }
        ((TextView) bannerView.findViewById(R.id.tv_banner_text)).setText(text);
        bannerView.findViewById(R.id.btn_banner_switch).setVisibility(enableSwitch ? View.VISIBLE : View.GONE);
        bannerView.setVisibility(View.VISIBLE);
        // Removing the pending hide restarts the timer: shows at 0 s and 2 s make the banner hide
        // at 5 s, not at 3 s.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, SHOW_MILLIS);
    }

    public void hideBanner() {
        if (handler != null) {
            handler.removeCallbacks(hideTask);
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the banner off the game's window.
     */
    public void clear() {
        hideBanner();
        // Only a view still attached to a parent is removed; the field is cleared either way, so
        // the next show inflates anew.
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
