/*
 * Stand-in for the plug-in host's (ymnsdk) plug-in base class. The host hands each plug-in the
 * Application (onInit), then each Activity (onContextChanged), forwards the Activity's lifecycle
 * and results, and passes each sendResult on to the game, here to one listener the host may set.
 */
package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

public abstract class YmnPluginWrapper {

    /** What the game hears of a plug-in's results. */
    public interface ResultListener {
        void onResult(int code, String msg);
    }

    private Context context;
    private Activity activity;
    private ResultListener resultListener;

    public void onInit(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferencesUtils.init(this.context);
    }

    public void onContextChanged(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void sendResult(int code, String msg) {
        Logger.i(getPluginName() + " sendResult " + code + " " + msg);
        if (resultListener != null) {
            resultListener.onResult(code, msg);
        }
    }

    /**
     * The application's manifest meta-data value, as text; null when absent.
     */
    public String getMetaData(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || !metaData.containsKey(name) ? null : String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
    }

    public abstract String getPluginId();

    public abstract String getPluginName();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();
}
