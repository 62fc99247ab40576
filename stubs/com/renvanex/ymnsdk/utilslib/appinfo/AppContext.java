/*
 * Stand-in for the plug-in host's (ymnsdk) app facts: the channel id the host was set up with.
 */
package com.renvanex.ymnsdk.utilslib.appinfo;

public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private String channelId = "";

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
