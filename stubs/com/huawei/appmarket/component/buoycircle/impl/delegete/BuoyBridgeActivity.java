/*
 * Stand-in for the screen HMS's floating buoy opens.
 */
package com.huawei.appmarket.component.buoycircle.impl.delegete;

import android.app.Activity;

public class BuoyBridgeActivity extends Activity {
}
