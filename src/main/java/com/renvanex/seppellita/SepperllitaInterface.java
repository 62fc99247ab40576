/*
 * Bridges host function calls to the SepperllitaSdk singleton for event posting, experiment policy
 * lookup, init and lifecycle forwarding. Outcomes reach the caller through sendResult with the
 * 1330xx codes declared below, and getPolicys also returns its value directly. The one piece of
 * shared state is isInitOnlyPostId. The success callback of an id-only init sets it, whether that
 * init was started from onEventBefore or from postYmnId, and once it is set, before-init events
 * skip that init. requestPolicys runs a separate full init whose success also replays onResume.
 */
package com.renvanex.seppellita;

import android.content.Context;
import android.text.TextUtils;

import com.renvanex.seppellita.utils.CheckKeyUtils;
import com.renvanex.seppellita.utils.SeppellitaGsonUtils;
import com.renvanex.seppellita.utils.SeppellitaLogger;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.appinfo.AppContext;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import java.util.LinkedHashMap;

/**
 * @ClassName SepperllitaInterface
 */
@YPlugin(entrance = YPlugin.Entrance.APPLICATION, strategy = YPlugin.Policy.FORCE)
public class SepperllitaInterface extends YmnPluginWrapper {

    //请求实验策略
    private static final String REQUEST_POLICY = "seppellita_init";
    //获取实验策略
    private static final String GET_POLICY = "seppellita_get_policy";
    //上抛数据
    private static final String DATA_POST = "seppellita_event";
    //上抛隐私弹框数据
    private static final String DATA_POST_PRIVACY = "seppellita_event_privacy";
    //初始化之前上抛userid等信息
    private static final String DATA_POST_BEFORE_INIT = "seppellita_event_before_init";

    //获取请求唯一id
    private static final String GET_YMN_ID = "seppellita_get_ymn_id";

    //错误码
    //上抛中参数缺失
    private static final int DATA_ERR = 133001;
    //请求成功
    private static final int GET_POLICY_SUC = 133002;
    //请求失败
    private static final int GET_POLICY_FAIL = 133003;
    //初始化成功
    private static final int INIT_SUC = 133004;
    //初始化失败
    private static final int INIT_FAIL = 133005;
    //获取ymn_user_id成功
    private static final int GET_SUCCESS = 133006;
    //获取ymn_user_id失败
    private static final int GET_FAIL = 133007;


    /**
     * Volatile so that a write made inside an init callback is visible to later calls on other
     * threads. This class only ever sets it to true and never resets it.
     */
    private volatile boolean isInitOnlyPostId = false;

    @Override
    public void onResume() {
        super.onResume();
        SepperllitaSdk.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        SepperllitaSdk.getInstance().onPause();
    }

    /**
     * 上抛用户确认隐私后的相关数据
     */
    @YFunction(name = DATA_POST_PRIVACY)
    public void onEventForPrivacy(LinkedHashMap<String, String> map) {
        // Unlike onEvent, privacy events are serialized and posted without the CheckKeyUtils
        // check, so this path never sends DATA_ERR.
        SepperllitaSdk.getInstance().postPrivacy(SeppellitaGsonUtils.toJson(map));
    }

    @YFunction(name = DATA_POST)
    public void onEvent(LinkedHashMap<String, String> map) {
        // A map that CheckKeyUtils.check rejects is not posted at all; the caller only receives
        // DATA_ERR (133001).
        if (CheckKeyUtils.check(map)) {
            SepperllitaSdk.getInstance().post(SeppellitaGsonUtils.toJson(map));
        } else {
            sendResult(DATA_ERR, "上抛中参数缺失，请看打印日志");
        }
    }

    @YFunction(name = DATA_POST_BEFORE_INIT)
    public void onEventBefore(final LinkedHashMap<String, String> map) {
        // Until the id-only init succeeds, each call starts another init and the map is posted
        // from its success callback, after the same key check as the direct path.
        if (!isInitOnlyPostId) {
            SepperllitaSdk.getInstance().onInitOnlyPostId(getActivity(), new SepperllitaSdk.InitCallback() {
                @Override
                public void onSuc() {
                    // Set first, so this map and later calls take the direct path.
                    isInitOnlyPostId = true;
                    onEventBefore(map);
                }

                @Override
                public void onFail(String msg) {
                    // On failure the map is dropped and the flag stays false, so the next call
                    // starts a fresh init.
                    Logger.i("初始化失败" + msg);
                }
            });
        } else {
            if (CheckKeyUtils.check(map)) {
                SepperllitaSdk.getInstance().postBeforeInit(SeppellitaGsonUtils.toJson(map));
            } else {
                sendResult(DATA_ERR, "上抛中参数缺失，请看打印日志");
            }
        }
    }

    @YFunction(name = GET_POLICY)
    public String getPolicys(LinkedHashMap<String, String> map) {
        // An absent key gives a null page or test name, which is passed to the SDK unchanged.
        String page = map.get("page");
        String testName = map.get("test_name");
        String strategy = SepperllitaSdk.getInstance().getPolicys(page, testName);
        // A null or empty strategy reports GET_POLICY_FAIL with an empty message. Otherwise the
        // strategy itself is the success message and is also returned.
        if (TextUtils.isEmpty(strategy)) {
            sendResult(GET_POLICY_FAIL, "");
        } else {
            sendResult(GET_POLICY_SUC, strategy);
        }
        return strategy;
    }

    @YFunction(name = REQUEST_POLICY)
    public void requestPolicys(LinkedHashMap<String, String> map) {
        SeppellitaLogger.i("初始化--requestPolicys-->");
        String userid = map.get("user_id");
        // Passes getContext rather than getActivity, together with the map's user_id and the
        // sl_site metadata value.
        SepperllitaSdk.getInstance().onInit(getContext(), userid, getMetaData("sl_site"), new SepperllitaSdk.InitCallback() {

            @Override
            public void onSuc() {
                // Replays this plugin's onResume so the SDK receives a resume after init, before
                // INIT_SUC is sent.
                SepperllitaInterface.this.onResume();
                sendResult(INIT_SUC, "");
            }

            @Override
            public void onFail(String msg) {
                sendResult(INIT_FAIL, msg);
            }

        });
    }

    /**
     * 初始化后上抛渠道对应的ymn id
     */
    public void postYmnId(Context context) {
        // Read before the init starts and captured for use in the success callback.
        String channelId = AppContext.getInstance().getChannelId();
        SepperllitaSdk.getInstance().onInitOnlyPostId(context, new SepperllitaSdk.InitCallback() {
            @Override
            public void onSuc() {
                // Marks the id-only init as done, so onEventBefore posts directly instead of
                // starting its own init.
                isInitOnlyPostId = true;
                SepperllitaSdk.getInstance().postYmnId(channelId);
            }

            @Override
            public void onFail(String msg) {
                Logger.i("初始化失败" + msg);
            }
        });
    }

    /**
     * 读取本地缓存的ymn_user_id并回调结果
     */
    @YFunction(name = GET_YMN_ID)
    public void getYmnId() {
        String ymnUserId = SharedPreferencesUtils.getString(SepperllitaSdk.YMN_USER_ID);
        // A null or empty cached id reports GET_FAIL; otherwise the id travels as the GET_SUCCESS
        // message.
        if(null == ymnUserId || ymnUserId.isEmpty()) {
            sendResult(GET_FAIL, "获取失败");
        } else {
            sendResult(GET_SUCCESS, ymnUserId);
        }
    }

    @Override
    public String getPluginId() {
        return "133";
    }

    @Override
    public String getPluginName() {
        return "seppellita";
    }

    @Override
    public int getPluginVersion() {
        return 20;
    }

    @Override
    public String getSdkVersion() {
        return "1.0.3";
    }
}
