package com.norlavex.support.utils;

import java.util.regex.Pattern;

/**
 * Checks and masks the text that players type and the platform returns.
 */
public class FormatUtil {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?\\d{6,15}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /* 平台订单号: EGLS 加数字 */
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("EGLS\\d{8,}");

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isEGLSOrderId(String text) {
        return text != null && EGLS_ORDER_ID.matcher(text).matches();
    }

    /**
     * Keeps the first two characters of the name and the domain: "player@mail.com" gives
     * "pl****@mail.com".
     */
    public static String hideEmail(String email) {
        int at = email.indexOf('@');
        if (at < 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() > 2 ? name.substring(0, 2) : name.substring(0, Math.min(1, name.length()));
        return shown + "****" + email.substring(at);
    }

    /**
     * Keeps the first three and the last four digits: "13812345678" gives "138****5678".
     */
    public static String hidePhoneNumber(String phoneNumber) {
        if (phoneNumber.length() < 8) {
            return phoneNumber;
        }
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4);
    }

    public static String[] splitWithSpace(String text) {
        return text.trim().split("\\s+");
    }
}
