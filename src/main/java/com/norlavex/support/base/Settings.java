/*
 * The fields are public and static, so any class reads and writes them without synchronization,
 * and each holds only its last assignment. Every default is an empty string, zero or false, except
 * qqAppId, which starts at "0".
 */
package com.norlavex.support.base;

/**
 * Process-wide configuration and state. EglsBase fills the app and device values from the
 * manifest at start-up; the profile response fills the passport values.
 */
public class Settings {
    /* 应用配置 (manifest meta-data) */
    public static String eglsAppId = "";
    public static String eglsPublishmentArea = "";
    public static String eglsPayChannel = "";
    public static String eglsPayCurrency = "";
    /**
     * EglsBase parses this from the EGLS_PLATFORM_SERVER meta value with Integer.parseInt, so a
     * non-numeric value throws at load time.
     */
    public static int eglsPlatformServer = 0;
    public static boolean eglsCPGame = false;
    public static String googleClientId = "";
    public static String googlePublicKey = "";
    public static String facebookAppId = "";
    public static boolean facebookUserFriendsEnable = false;
    public static String lineChannelId = "";
    /**
     * The "0" default matches the one EglsBase uses when qq_app_id is absent.
     */
    public static String qqAppId = "0";
    public static String wxAppId = "";
    public static String alipayAppId = "";
    public static String oneStoreAppId = "";

    /* 版本 */
    public static int sdkType = 0;
    public static String sdkVersion = "";
    /**
     * EglsBase.initActivity sets this to its sdkVersion argument; EglsBase does not assign
     * sdkVersion.
     */
    public static String useSdkVersion = "";
    public static String clientVersion = "";
    public static int sdkInitMode = 0;

    /* 设备 */
    public static String packageName = "";
    public static String deviceBrand = "";
    /**
     * It is filled from Build.HARDWARE, the hardware name, not the device model.
     */
    public static String deviceCoreModel = "";
    public static String deviceVersion = "";
    public static String deviceSerialNumber = "";
    public static String deviceUniqueNumber = "";
    /**
     * Width and height are read in initActivity from the game activity's display metrics, in
     * pixels.
     */
    public static int devicePhysicalWidth = 0;
    public static int devicePhysicalHeight = 0;
    public static String locale = "";
    public static String country = "";
    public static String adid = "";
    public static String adFrom = "";

    /* 平台 (profile) */
    public static String passportHost = "";
    public static String clientVersionStatus = "";
    public static String agreementUri = "";
    public static String agreementText = "";
    public static String policyUri = "";
    public static String policyText = "";
    public static String portalURL = "";
    public static int gamePublisher = 0;
    public static String permissionContent = "";
}
