/*
 * Process-wide startup: it installs multidex support before anything else runs. It then
 * initializes the crash, tracking, advertising, Unity bridge and platform components once per
 * process, in that order.
 */
package com.norlavex.lawus.gp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsAdvertiser;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.tencent.TencentBuglyHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.unity.EglsUnity;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        TencentBuglyHelper.getInstance().initApplication(this);
        EglsTracker.initApplication(this);
        EglsAdvertiser.initApplication(this);
        EglsUnity.initApplication(this, Constants.SdkType.EGLS.ordinal(),"4.8.73", AppUtil.getVersionName(this));
        EglsPlatform.initApplication(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can load before the initializers above use them.
        MultiDex.install(this);
    }
}
