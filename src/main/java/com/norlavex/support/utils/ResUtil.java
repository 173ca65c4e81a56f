package com.norlavex.support.utils;

/**
 * The package whose resources a flavor of the game uses in place of the SDK's own.
 */
public class ResUtil {
    private static String flavorsBasePackage = "";

    public static void setFlavorsBasePackage(String packageName) {
        flavorsBasePackage = packageName;
        LogUtil.debug("ResUtil -> setFlavorsBasePackage(" + flavorsBasePackage + ")");
    }
}
