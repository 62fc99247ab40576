/*
 * Static entry point holding the host activity, user id and package id that the screens read.
 * initPrivacyList must run first: it stores them and initializes SepperllitaSdk. The SDK's success
 * callback sets isInit and, while the user's report status is "0", sends all locally gathered
 * values once through postInfo, then marks the user as reported. showPrivacyList opens
 * PrivacyListActivity from the stored activity. postInfo writes each customize entry into the
 * local store that PrivacyInfoActivity reads and sends a JSON report through SepperllitaSdk.
 */
package com.renvanex.privacylibrary;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.renvanex.seppellita.SepperllitaSdk;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Set;

public class PrivacyManager {

    private static String TAG = "PrivacyListInterface";
    /**
     * Set only by the SDK init callbacks; showPrivacyList and postInfo log an error when it is
     * false and go on.
     */
    private static boolean isInit = false;
    private static Activity mActivity;
    /**
     * Read by PrivacyInfoActivity's detail request and by each postInfo report; null until
     * initPrivacyList runs.
     */
    public static String mUserID, mPackageId;


    public static void showPrivacyList() {
        if (!isInit) {
            Log.e(TAG, "个人信息清单SDK未初始化");
        }
        // mActivity is null until initPrivacyList has run.
        Intent intent = new Intent(mActivity, PrivacyListActivity.class);
        intent.putExtra("packageId", mPackageId);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }


    public static void initPrivacyList(final Activity activity, final String userID, String appKey, final String packageId) {
        mActivity = activity;
        mUserID = userID;
        mPackageId = packageId;

        SepperllitaSdk.getInstance().onInit(mActivity, userID, appKey, new SepperllitaSdk.InitCallback() {
            @Override
            public void onSuc() {
                isInit = true;
                Log.e(TAG, "PrivacyManager 初始化成功");
                // A status of "0" marks a user whose values have not yet been reported.
                if (HttpUtils.getPLReportStatus(activity, userID).equals("0")){
                    //进行收集数据
                    HttpUtils.setPLUid(activity,userID);
                    LinkedHashMap linkedHashMap = HttpUtils.getAllPLinfo(HttpUtils.getPLSPName(activity));
                    // An empty store sends nothing and leaves the status unchanged, so the check
                    // repeats on the next init.
                    if (linkedHashMap.size() > 0) {
                       LinkedHashMap extendedMap = new LinkedHashMap();
                        extendedMap.put("id","2978");

                        LinkedHashMap linkedHashMapReport = new LinkedHashMap();
                        // customize is a LinkedHashMap here, so postInfo takes its map branch and
                        // writes each value back into the local store.
                        linkedHashMapReport.put("customize",linkedHashMap);
                        linkedHashMapReport.put("extended",extendedMap);
                        linkedHashMapReport.put("label","device");
                        linkedHashMapReport.put("pi",packageId);
                        postInfo(linkedHashMapReport);
                        //标志该用户已上传过
                        HttpUtils.setPLReportStatus(userID);
                    }
                }
            }

            @Override
            public void onFail(String s) {
                isInit = false;
                Log.e(TAG, "PrivacyManager 初始化失败|" + s);
            }
        });

    }


    /**
     * Expects the keys "customize" (a JSON string or a LinkedHashMap), "extended" and "label"; a
     * customize of any other type is still sent but not stored locally.
     */
    public static void postInfo(LinkedHashMap linkedHashMap) {
        if (!isInit) {
            Log.e(TAG, "个人信息清单SDK未初始化");
        }

        String customize;//控件和规则方的key:value

        String extended;//扩展属性

        Gson gson = new Gson();
        // A String "customize" is already JSON and is sent as it is below; anything else is serialized.
        customize = gson.toJson(linkedHashMap.get("customize"));
        extended = gson.toJson(linkedHashMap.get("extended"));
        LinkedHashMap customizeLinkHashMap = null;
        if (linkedHashMap.get("customize") instanceof String) {
            customize = (String) linkedHashMap.get("customize");
            // The JSON text is parsed into a map only to store its entries locally.
            customizeLinkHashMap = gson.fromJson(linkedHashMap.get("customize").toString(),LinkedHashMap.class);
        } else if (linkedHashMap.get("customize") instanceof  LinkedHashMap){
            customizeLinkHashMap = (LinkedHashMap) linkedHashMap.get("customize");
        }
        //遍历customizeLinkHashMap 存在自己缓存中
        if (customizeLinkHashMap != null) {
            Set<String>  keys = customizeLinkHashMap.keySet();
            for (String key : keys) {
                // Each value is cast to String, so a non-string value throws ClassCastException
                // before anything is sent.
                SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(),key ,(String) customizeLinkHashMap.get(key));
            }
        }


        LinkedHashMap reportLinkHashMap = new LinkedHashMap();

        reportLinkHashMap.put("label", linkedHashMap.get("label"));
        // cust and ext are JSON strings nested inside the report, e.g. customize {"a":"1"} becomes
        // "cust":"{\"a\":\"1\"}"; a missing extended becomes the string "null".
        reportLinkHashMap.put("cust", customize);
        reportLinkHashMap.put("pi", mPackageId);
        reportLinkHashMap.put("ext", extended);
        reportLinkHashMap.put("uid", mUserID);

        String jsonReport = new Gson().toJson(reportLinkHashMap, LinkedHashMap.class);
        SepperllitaSdk.getInstance().postPrivacy(jsonReport);
    }


}
