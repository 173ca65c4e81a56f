/*
 * Turns on Bugly crash reporting from application manifest metadata and forwards user id and scene
 * tags to it afterwards. A lazily created singleton holds the settings read in initApplication and
 * a ready flag. initApplication must run first: until it has reached CrashReport.initCrashReport,
 * isReady stays false and setUserSceneId and setUserId do nothing. Init outcomes are only written
 * to the debug log, never returned.
 */
package com.norlavex.support.tencent;

import android.app.Application;
import android.content.Context;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TencentBuglyHelper {
    private static TencentBuglyHelper instance = null;

    /**
     * Copied from the "tencent_bugly_enable" metadata flag. A false value skips all other metadata
     * reads.
     */
    private boolean isEnable = false;
    /**
     * Becomes true only on the path that calls CrashReport.initCrashReport, and it gates the
     * setter methods below.
     */
    private boolean checkState = false;

    /**
     * These codes only appear in debug log lines; no caller receives them.
     */
    private static final int RESULT_INIT_BUGLY_SUCCESS = 0x00;
    private static final int RESULT_INIT_BUGLY_WITHOUT_APPID = 0x01;
    private static final int RESULT_INIT_BUGLY_WITHOUT_SECRET = 0x02;
    private static final int RESULT_INIT_BUGLY_WITHOUT_ENABLE = 0x03;

    private String buglyAppId = null;
    private boolean buglyDebug = false;
    private String buglyChannel = null;
    /**
     * Delay in seconds as read from metadata, converted to milliseconds before it goes to Bugly.
     */
    private float buglyReportDelay = 0f;

    private TencentBuglyHelper() {
    }

    public static synchronized TencentBuglyHelper getInstance() {
        if (null == instance) {
            instance = new TencentBuglyHelper();
        }
        return instance;
    }

    public boolean isReady() {
        return checkState;
    }

    public boolean isDebug() {
        return buglyDebug;
    }

    public void initApplication(Application application) {
        isEnable = (AppUtil.getAppMeta(application).getBoolean("tencent_bugly_enable", false));
        if (isEnable) {
            buglyAppId = (AppUtil.getAppMeta(application).getString("tencent_bugly_app_id", ""));
            buglyDebug = (AppUtil.getAppMeta(application).getBoolean("tencent_bugly_debug", false));
            buglyChannel = (AppUtil.getAppMeta(application).getString("tencent_bugly_channel", "EGLS"));
            // Float.parseFloat throws NumberFormatException for a non-numeric string, and nothing
            // here catches it, so initApplication would end before Bugly is started.
            buglyReportDelay = Float.parseFloat(AppUtil.getAppMeta(application).getString("tencent_bugly_report_delay", "0.0"));
            // An empty app id leaves Bugly uninitialized and the helper not ready, even though
            // reporting is enabled.
            if (FormatUtil.isEmpty(buglyAppId)) {
                checkState = false;
                LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_WITHOUT_APPID);
            } else {
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application.getApplicationContext());
                strategy.setAppChannel(buglyChannel);
                // Only a positive delay is applied; for example "1.5" becomes 1500 ms, while 0
                // leaves the strategy default in place.
                if (buglyReportDelay > 0) {
                    strategy.setAppReportDelay((long) (buglyReportDelay * 1000f));
                }
                CrashReport.initCrashReport(application.getApplicationContext(), buglyAppId, buglyDebug, strategy);
                checkState = true;
                LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_SUCCESS);
            }
        } else {
            LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_WITHOUT_ENABLE);
        }
    }

    /**
     * Does nothing unless initApplication has already initialized Bugly.
     */
    public void setUserSceneId(Context context, int sceneId) {
        if (isReady()) {
            LogUtil.debug("TencentBuglyHelper -> setUserSceneId(" + sceneId + ")");
            CrashReport.setUserSceneTag(context, sceneId);
        }
    }

    public void setUserId(Context context, String userId) {
        if (isReady()) {
            LogUtil.debug("TencentBuglyHelper -> setUserId(" + userId + ")");
            CrashReport.setUserId(context, userId);
        }
    }
}
