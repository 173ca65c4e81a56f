/*
 * Stand-in for the LINE SDK's LineApiResponseCode (com.linecorp.linesdk).
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
