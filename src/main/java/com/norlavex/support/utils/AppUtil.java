/*
 * Static helpers read the package manager, Build fields, settings, network interfaces and the file
 * system. getUniqueNumber and isFirstRun also write to the egls_support preferences, which
 * FileUtil shares, so later processes see their values; isFirstRun also caches its answer in a
 * static field. enCode and deCode are Base64 over UTF-8 without line breaks and undo each other.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.norlavex.support.components.EglsBase;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Facts about the app and the device, and the encoding of the saved account and password.
 */
public class AppUtil {
    private static final String SP_NAME = "egls_support";
    /**
     * Null until isFirstRun first runs; then holds its answer for the rest of the process.
     */
    private static Boolean firstRun = null;

    /**
     * The application's meta-data; an empty Bundle when there is none.
     */
    public static Bundle getAppMeta(Context context) {
        // Any failure is logged and falls through to the empty Bundle, so callers can call get on
        // the result without a null check.
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                return meta;
            }
        } catch (Exception e) {
            LogUtil.error("AppUtil -> getAppMeta():" + e);
        }
        return new Bundle();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * The Android id, or else an id made once and kept in the app's preferences.
     */
    public static String getUniqueNumber(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!FormatUtil.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String unique = sp.getString("egls_unique_number", "");
        // Reached only when the Android id is empty; a random UUID's 32 hex characters, dashes
        // removed, are stored so later calls and processes return the same id.
        if (FormatUtil.isEmpty(unique)) {
            unique = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("egls_unique_number", unique).apply();
        }
        return unique;
    }

    public static boolean isRootSystem() {
        // True as soon as a file named su exists in any of the four directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceIPv4() {
        try {
            // Returns the first non-loopback IPv4 address in interface order; with none, or on an
            // error, it falls back to the loopback text.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("AppUtil -> getDeviceIPv4():" + e);
        }
        return "127.0.0.1";
    }

    /**
     * True for every call of the first process in which the app ever asked.
     */
    public static boolean isFirstRun() {
        if (firstRun == null) {
            // The application is preferred over the game activity; one of them must be set before
            // the first call.
            Context context = EglsBase.getApplication() != null ? EglsBase.getApplication() : EglsBase.gameActivity;
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // The flag is written right after it is read, so only the first process ever reads
            // false; the cached field keeps this process answering true.
            firstRun = !sp.getBoolean("egls_has_run", false);
            sp.edit().putBoolean("egls_has_run", true).apply();
        }
        return firstRun;
    }

    public static String enCode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String deCode(String text) {
        if (FormatUtil.isEmpty(text)) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
