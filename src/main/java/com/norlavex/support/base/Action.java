/*
 * Holds four enums used as numeric codes: Request names a platform call, Response its outcome, UI
 * a page and Step a point in a flow. Callers turn a constant into an int with ordinal(), as the
 * real-name screen does when it matches requestAction and responseStatus.
 */
package com.norlavex.support.base;

/**
 * Codes shared with the native library and between the screens. The Request and Response
 * ordinals are the protocol with the native library, so a constant is only ever added at the end.
 */
public class Action {

    /* 向平台发出的请求 */
    public enum Request {
        /**
         * This is the first constant, ordinal 0; inserting a constant anywhere but the end shifts
         * every ordinal after it.
         */
        REQUEST_POLICY,
        SDK_ACTIVITY,
        QUERY_ACCOUNT,
        LOGIN_QUICK,
        LOGIN,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_QQ,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_CR,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_QQ,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_CR,
        SEND_MOBILE_REGISTER_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        SEND_MOBILE_AUTH_CODE,
        SEND_MAIL_AUTH_CODE,
        REGISTER_MOBILE,
        REGISTER_MAIL,
        BIND_MOBILE,
        BIND_MAIL,
        CHANGE_PASSWORD,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        RESET_PASSWORD,
        /**
         * This is ordinal 26, counting from REQUEST_POLICY at 0; the real-name screen compares
         * requestAction with this value.
         */
        REAL_NAME_AUTHENTICATION,
        ALI,
        ALI_WEB,
        WX,
        GOOGLE,
        MYCARD,
        ONE_STORE,
        GASH,
        ADYEN,
        EC,
        EB,
        CARD
    }

    /* 平台的应答 */
    public enum Response {
        /**
         * This is ordinal 0, so a status of 0 means success to every check written as
         * SUCCESS.ordinal().
         */
        SUCCESS,
        FAIL,
        LOGIN_FAIL,
        AUTHENTICATION_FAIL,
        AUTH_CODE_WRONG,
        ACCOUNT_REPEAT
    }

    /* 界面的页面 */
    public enum UI {
        SIGN_IN_BASE,
        SIGN_IN_EGLS,
        SIGN_IN_REGISTER_VERIFY,
        SIGN_IN_REGISTER_INFO,
        SIGN_IN_PLAYER_INFO,
        SIGN_IN_CHANNEL_SELECT,
        SIGN_IN_PLAYER_LIST,
        GUEST_BIND_BASE,
        GUEST_BIND_EGLS,
        RETRIEVE_BASE,
        RETRIEVE_VERIFY_MOBILE,
        RETRIEVE_VERIFY_EMAIL,
        PAY_BASE,
        PAY_CARD
    }

    /* 流程中的步骤 */
    public enum Step {
        BIND_MOBILE_SUCCESS,
        BIND_EMAIL_SUCCESS,
        MOBILE_PAY,
        UNICOM_PAY,
        TELECOM_PAY,
        J_CARD_PAY,
        MYCARD_WEB_PAY,
        EC_WEB_PAY,
        EB_WEB_PAY
    }
}
