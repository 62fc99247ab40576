/*
 * Stand-in for the plug-in host's (ymnsdk) analytics: logs each event and keeps it, in order.
 */
package com.renvanex.ymnsdk.ymndatalib;

import com.renvanex.ymnsdk.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YmnDatafunSdk {
    private static final YmnDatafunSdk INSTANCE = new YmnDatafunSdk();
    /** Each event as "eventId|fields...". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final PayEvent payEvent = new PayEvent();

    public static YmnDatafunSdk getInstance() {
        return INSTANCE;
    }

    public void initSdkReturn(int code, String msg) {
        record(code + "|" + msg);
    }

    public PayEvent getPayEvent() {
        return payEvent;
    }

    private void record(String event) {
        Logger.i("event " + event);
        events.add(event);
    }

    public class PayEvent {
        public void payCustomReturnEvent(int eventId, String orderId, int code, String msg, String extra) {
            record(eventId + "|" + orderId + "|" + code + "|" + msg + "|" + extra);
        }
    }
}
