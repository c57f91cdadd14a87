package com.module.jpush.sdk;

/**
 * Stand-in for the carrier one-tap sign-in module's listener, not the real module.
 * Codes: init 2000 = the device can sign in with its number; login 6000 = token ready, 6001 = no token.
 */
public interface JGVerifyListener {

    /** init: code and message; login: code, token (6000) or message, operator */
    void onResult(int code, String contentOrToken, String operator);

    /** sign-in page events: 1 page closed, 8 login button pressed */
    void onEvent(int code, String msg);

    /** "use another login method" pressed */
    void onClicked(boolean clicked);
}
