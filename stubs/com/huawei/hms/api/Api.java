/*
 * Stand-in for an HMS API that a client is built with.
 */
package com.huawei.hms.api;

public class Api {
    public Api(String name) {
    }
}
