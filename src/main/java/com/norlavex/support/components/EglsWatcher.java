package com.norlavex.support.components;

import com.norlavex.support.utils.LogUtil;

/**
 * Traces each request to the platform and its answer, with the time it took.
 */
public class EglsWatcher {
    private static EglsWatcher instance;

    public static synchronized EglsWatcher getInstance() {
        if (instance == null) {
            instance = new EglsWatcher();
        }
        return instance;
    }

    public void appendText(String text) {
        LogUtil.debug("EglsWatcher -> " + text);
    }
}
