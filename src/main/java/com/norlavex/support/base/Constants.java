package com.norlavex.support.base;

/**
 * Codes shared by the SDK and the game. Only the ordinals are handed on.
 */
public class Constants {
    public enum SdkType {
        EGLS
    }
}
