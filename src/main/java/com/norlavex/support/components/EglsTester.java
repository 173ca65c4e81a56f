package com.norlavex.support.components;

import com.norlavex.support.utils.LogUtil;

/**
 * The SDK's trace of what it does, for whoever tests a build.
 */
public class EglsTester {

    public static void printDebug(String message) {
        LogUtil.debug("EglsTester -> " + message);
    }

    public static void printError(String message) {
        LogUtil.error("EglsTester -> " + message);
    }
}
