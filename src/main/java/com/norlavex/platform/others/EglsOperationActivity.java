/*
 * Runs a one-shot page chosen by the activityType extra. initData picks which PlatformManager
 * callbacks this page owes an answer to, and changeUI fills the texts and hides the buttons that
 * do not apply. onClick opens a store, Facebook or LINE link, or starts a Facebook share. Each
 * button answers its callback once and then hides itself, and the page finishes when neither
 * button is visible. Closing sends 1 to any callback that is still pending.
 */
package com.norlavex.platform.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * The operation pages, one per "activityType": APP_RATING opens the game's store page,
 * FACEBOOK_OPERATION offers to join the fan page and to share it, LINE_PROMOTION opens the LINE
 * promotion link. Each answers the callback PlatformManager holds for it (rating: init slot;
 * Facebook join: account slot, share: login slot; LINE: rebind slot) with 0 when done, 1 when
 * closed and 2 on failure, as the share codes do.
 */
public class EglsOperationActivity extends EglsBaseActivity implements View.OnClickListener {
    /**
     * These are the three activityType values this page knows; any other value, or a missing
     * extra, makes changeUI finish at once.
     */
    private static final String APP_RATING = "APP_RATING";
    private static final String FACEBOOK_OPERATION = "FACEBOOK_OPERATION";
    private static final String LINE_PROMOTION = "LINE_PROMOTION";

    private ImageButton ibOperationClose;
    private TextView tvOperationTitle;
    private TextView tvOperationMessage;
    private Button btnOperationPrimary;
    private Button btnOperationShare;

    /**
     * It is only ever compared as constant.equals(activityType), so the null that getStringExtra
     * gives for a missing extra falls through every branch without an exception.
     */
    private String activityType = "";
    /* the callbacks still waiting for an answer from this page */
    private OnSimpleActionCallback primaryCallback = null;
    /**
     * It is null both when the page owes no share answer (share disabled, or not a Facebook page)
     * and after answer has spent it.
     */
    private OnSimpleActionCallback shareCallback = null;

    @Override
    protected void initData() {
        activityType = getIntent().getStringExtra("activityType");
        PlatformManager manager = PlatformManager.getInstance();
        if (APP_RATING.equals(activityType)) {
            primaryCallback = manager.getInitCallback();
        } else if (FACEBOOK_OPERATION.equals(activityType)) {
            // Join and share answer separate slots; a disabled option leaves its callback null, so
            // a later answer call does nothing for it.
            primaryCallback = getIntent().getBooleanExtra("isEnableJoin", false) ? manager.getAccountCallback() : null;
            shareCallback = getIntent().getBooleanExtra("isEnableShare", false) ? manager.getLoginCallback() : null;
        } else if (LINE_PROMOTION.equals(activityType)) {
            primaryCallback = manager.getRebindCallback();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_operation_layout);
        ibOperationClose = findViewById(R.id.ib_operation_close);
        ibOperationClose.setOnClickListener(this);
        tvOperationTitle = findViewById(R.id.tv_operation_title);
        tvOperationMessage = findViewById(R.id.tv_operation_message);
        btnOperationPrimary = findViewById(R.id.btn_operation_primary);
        btnOperationPrimary.setOnClickListener(this);
        btnOperationShare = findViewById(R.id.btn_operation_share);
        btnOperationShare.setOnClickListener(this);
    }

    @Override
    protected void changeUI(View view) {
        // The visibility set here is what finishIfAnswered reads: a GONE share button counts as
        // answered, so a rating or LINE page finishes after its single primary tap.
        if (APP_RATING.equals(activityType)) {
            show(R.string.egls_agp_operation_rating_title, R.string.egls_agp_operation_rating_message, R.string.egls_agp_operation_rating_button);
            btnOperationShare.setVisibility(View.GONE);
        } else if (FACEBOOK_OPERATION.equals(activityType)) {
            show(R.string.egls_agp_operation_facebook_title, R.string.egls_agp_operation_facebook_message, R.string.egls_agp_operation_facebook_join);
            // With join off and share on, only the share button shows; with both off nothing
            // shows, and the page stays until closed because finishIfAnswered runs only after a
            // tap.
            btnOperationPrimary.setVisibility(getIntent().getBooleanExtra("isEnableJoin", false) ? View.VISIBLE : View.GONE);
            btnOperationShare.setVisibility(getIntent().getBooleanExtra("isEnableShare", false) ? View.VISIBLE : View.GONE);
        } else if (LINE_PROMOTION.equals(activityType)) {
            show(R.string.egls_agp_operation_line_title, R.string.egls_agp_operation_line_message, R.string.egls_agp_operation_line_button);
            btnOperationShare.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void show(int title, int message, int button) {
        tvOperationTitle.setText(title);
        tvOperationMessage.setText(message);
        btnOperationPrimary.setText(button);
    }

    @Override
    protected void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message) {
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibOperationClose)) {
            onPressCross(false);
        } else if (v.equals(btnOperationPrimary)) {
            boolean isOpened;
            if (APP_RATING.equals(activityType)) {
                isOpened = openUrl("market://details?id=" + getPackageName())
                        || openUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
            } else if (FACEBOOK_OPERATION.equals(activityType)) {
                // A missing facebook_fan_page meta value gives the empty default, which openUrl
                // rejects, so the join answer becomes 2.
                isOpened = openUrl(AppUtil.getAppMeta(this).getString("facebook_fan_page", ""));
            } else {
                isOpened = openUrl(AppUtil.getAppMeta(this).getString("line_promotion_url", ""));
            }
            // The code only says whether a viewer opened (0) or not (2); nothing here learns what
            // the player did there. Storing the returned null means a later close sends no second
            // answer.
            primaryCallback = answer(primaryCallback, isOpened ? 0 : 2);
            // The button is hidden even after a failure, so the primary action can be tried only
            // once per page.
            btnOperationPrimary.setVisibility(View.GONE);
            finishIfAnswered();
        } else if (v.equals(btnOperationShare)) {
            String fanPage = AppUtil.getAppMeta(this).getString("facebook_fan_page", "");
            // The link shared is the same fan page meta value; its outcome arrives later through
            // one of the three methods below.
            FacebookHelper.getInstance().shareLink(this, fanPage, new FacebookHelper.FacebookShareCallback() {
                @Override
                public void onSuccess() {
                    shareAnswered(0);
                }

                @Override
                public void onCancel() {
                    shareAnswered(1);
                }

                @Override
                public void onError(int code, String message) {
                    shareAnswered(2);
                }
            });
        }
    }

    /**
     * Maps the share outcome to the primary button's codes (0 shared, 1 cancelled, 2 error), hides
     * the share button and finishes if the primary is also done.
     */
    private void shareAnswered(int resultCode) {
        shareCallback = answer(shareCallback, resultCode);
        btnOperationShare.setVisibility(View.GONE);
        finishIfAnswered();
    }

    /**
     * Answers a callback once; returns null so the slot of this page is spent.
     */
    private static OnSimpleActionCallback answer(OnSimpleActionCallback callback, int resultCode) {
        // A null callback is skipped, so a slot that was never filled or was already spent gets no
        // call.
        if (callback != null) {
            callback.onAction(resultCode, "");
        }
        return null;
    }

    private void finishIfAnswered() {
        // Example: a Facebook page with both options, join tapped first: primary is GONE but share
        // is still VISIBLE, so the page stays; the later share answer hides share and finishes it.
        if (btnOperationPrimary.getVisibility() != View.VISIBLE && btnOperationShare.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    private boolean openUrl(String url) {
        // An empty or absent URL counts as a failure without trying to start anything.
        if (FormatUtil.isEmpty(url)) {
            return false;
        }
        try {
            // Only ActivityNotFoundException is caught, the case where no installed app handles
            // the URL's scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.error("EglsOperationActivity -> openUrl():" + e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share dialog answers this screen, so its result goes on to the Facebook helper.
        EglsBase.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPressCross(boolean fromBackKey) {
        // Only callbacks not yet spent get 1; one already answered by a tap is null and is
        // skipped.
        primaryCallback = answer(primaryCallback, 1);
        shareCallback = answer(shareCallback, 1);
        finish();
    }
}
