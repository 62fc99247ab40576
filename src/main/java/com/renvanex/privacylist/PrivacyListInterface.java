/*
 * Exposes privacy-list operations to the plugin host as named functions, each forwarding to
 * PrivacyManager: showing the list, posting report data, and initializing with the current
 * activity, a caller string and the sl_site and TD_CONFIG_ID values from getMetaData. The
 * remaining overrides give the host this plugin's id, name and versions.
 */
package com.renvanex.privacylist;

import android.content.Context;

import com.renvanex.privacylibrary.PrivacyManager;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;

import java.util.LinkedHashMap;

/**
 * ClassName: PrivacyListInterface <br>
 * handler privacy ability
 */
@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class PrivacyListInterface extends YmnPluginWrapper {

    private String TAG = "PrivacyListInterface";

    /***
     * @Description init
     */
    @Override
    public void onInit(Context context) {
        super.onInit(context);
    }


    /***
     * @Description show pl_show_info
     */
    @YFunction(name = "pl_show_info")
    public void pl_show_info() {
        PrivacyManager.showPrivacyList();
    }


    /***
     * @Description pl_report_info
     */
    @YFunction(name = "pl_report_info")
    public void pl_report_info(LinkedHashMap linkedHashMap) {
        LinkedHashMap<String, Object> extended = new LinkedHashMap<>();
        // Reshapes the caller's own map in place rather than a copy. For example, {list_id=7, a=1}
        // is posted as {a=1, extended={id=7}}. Without list_id, extended holds id mapped to null.
        extended.put("id", linkedHashMap.get("list_id"));
        linkedHashMap.remove("list_id");
        linkedHashMap.put("extended", extended);
        PrivacyManager.postInfo(linkedHashMap);
    }

    /***
     * @Description pl_report_init
     */
    @YFunction(name = "pl_report_init")
    public void pl_report_init(String params) {
        PrivacyManager.initPrivacyList(getActivity(), params, getMetaData("sl_site"), getMetaData("TD_CONFIG_ID"));
    }


    @Override
    public String getPluginId() {
        // The host registers plugins by this id, so it stays stable.
        return "143";
    }

    @Override
    public String getPluginName() {
        return "privacylist";
    }

    @Override
    public int getPluginVersion() {
        return 11;
    }

    @Override
    public String getSdkVersion() {
        return "1.0.4";
    }
}
