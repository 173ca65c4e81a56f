package com.norlavex.support.talkingdata;

import com.norlavex.support.utils.LogUtil;

/**
 * TalkingData game analytics: registers the signed-in account (its type and EGLS uid). TalkingData
 * is not built in, so the account is written to the log.
 */
public class TalkingDataHelper {
    private static TalkingDataHelper instance = null;

    private TalkingDataHelper() {
    }

    public static synchronized TalkingDataHelper getInstance() {
        if (null == instance) {
            instance = new TalkingDataHelper();
        }
        return instance;
    }

    public void setAccount(String accountType, String eglsUid) {
        LogUtil.debug("TalkingDataHelper -> setAccount(" + accountType + "," + eglsUid + ")");
    }
}
