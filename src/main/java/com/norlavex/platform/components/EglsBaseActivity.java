package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Base of the platform's screens. Its lifecycle registers the screen with PlatformManager, which
 * builds it (initData, initViews, changeUI) and hands it the platform's results through
 * handleResultFromHelper. Back and the close buttons go to onPressCross; a progress dialog can be
 * shown and hidden from any thread.
 */
public abstract class EglsBaseActivity extends Activity {
    private Dialog progressDialog = null;

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void changeUI(View view);

    protected abstract void handleResultFromHelper(int requestState, int requestAction, int responseStatus, String message);

    /**
     * fromBackKey is true for the back key and false for the screen's own close button.
     */
    protected abstract void onPressCross(boolean fromBackKey);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformManager.getInstance().onCreateActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformManager.getInstance().onStartActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformManager.getInstance().onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        PlatformManager.getInstance().onPauseActivity(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        PlatformManager.getInstance().onStopActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        PlatformManager.getInstance().onDestroyActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        onPressCross(true);
    }

    /**
     * Shows the progress dialog; a second call while it shows does nothing.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new Dialog(EglsBaseActivity.this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(new ProgressBar(EglsBaseActivity.this));
                    progressDialog.setCancelable(false);
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Hides the progress dialog if it shows; safe on a finishing screen.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
