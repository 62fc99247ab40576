/*
 * Stand-in for HMS's connection failure (the stand-in always connects, so none is made).
 */
package com.huawei.hms.api;

public class ConnectionResult {
    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return "";
    }
}
