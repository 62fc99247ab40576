/*
 * Stand-in for the plug-in host's (ymnsdk) utilities: the user's privacy consent, which the host
 * records (false until it does).
 */
package com.renvanex.ymnsdk.util;

public class YmnUtilsdk {
    private static boolean agreePrivacy;

    public static boolean isAgreeprivacy() {
        return agreePrivacy;
    }

    public static void setAgreeprivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
