/*
 * Stand-in for the plug-in host's (ymnsdk) channel plug-in base: the account, pay, tool bar and
 * real-name functions a channel overrides.
 */
package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Map;

public abstract class YmnChannelInterface extends YmnPluginWrapper {
    public void login() {
    }

    public void logout() {
    }

    public void pay(Map<String, String> payProduct) {
    }

    public void showToolBar() {
    }

    public void hideToolBar() {
    }

    public void getVerifyRealNameInfo() {
    }

    public void showVerifyRealName() {
    }

    public void getAndShowVerifyRealName() {
    }
}
