/*
 * Adapts the Huawei HMS game SDK to the YMN channel plugin contract, so host lifecycle hooks drive
 * a one-time setup and methods marked YFunction expose extra Huawei features by name. onInit runs
 * with a plain context and resets the float-window hide flag. The first Activity context in
 * onContextChanged starts JOS init, builds and connects the HuaweiApiClient, wires the login and
 * game-event helpers, checks for updates and starts a shake listener. Results go back to the host
 * through sendResult with integer codes. The float window is governed by the "hw_buoycircle_hide"
 * flag, which is kept in two stores, AppPreferences and SharedInfoUtils, that lifecycle methods
 * copy between.
 */
package com.renvanex.huawei6;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.renvanex.huawei6.utils.ActivityUtils;
import com.renvanex.huawei6.utils.HuaweiUtils;
import com.renvanex.huawei6.utils.PayEeventUtils;
import com.renvanex.huawei6.utils.PayTimer;
import com.renvanex.huawei6.utils.ShakeListener;
import com.renvanex.huawei6.utils.SharedInfoUtils;
import com.renvanex.huawei6.utils.TipsDialogUtils;
import com.renvanex.huawei6.utils.TrackIdUtils;
import com.renvanex.huawei6.utils.YmnHuaweiReferrerUtils;
import com.renvanex.huawei6.utils.YmnHueweiVerifiedUtils;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.util.YmnUtilsdk;
import com.renvanex.ymnsdk.ymndatalib.YmnDatafunSdk;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

/**
 * Every Huawei call below goes through getActivity() or getContext() from YmnChannelInterface, so
 * most of them need an Activity context to have been set first.
 */
@YPlugin(entrance = YPlugin.Entrance.APPLICATION, strategy = YPlugin.Policy.FORCE)
public class HuaweiInterface extends YmnChannelInterface {

    public static final String HUAWEI_PAY_SECRET = "huawei_pay_secret";

    /**
     * Holds the purchase in progress. Each pay() call replaces it, and onActivityResult and
     * buyIntentWithPrice read it; while it is still null they send 201 instead.
     */
    private HuaWeiPay pay;

    /**
     * Set when the first Activity context starts setup. Because it is static, it outlives this
     * object. It is cleared only when JOS init fails with an ApiException after the silent retry.
     * onResume does nothing while it is false.
     */
    private static volatile boolean isInited = false;

    /**
     * Becomes true only in the JOS init success callback and is never cleared here. The focus and
     * stop events are reported only after it is set.
     */
    private static volatile boolean isInitedSuccess = false;

    /**
     * Request codes matched in onActivityResult to route results from the login, pay,
     * agreement-pay and real-name screens.
     */
    public static final int ACTIVITY_RESULT_REALNAME = 10027000;
    public static final int ACTIVITY_RESULT_LOGIN = 10027001;
    public static final int ACTIVITY_RESULT_PAY = 10027002;
    public static final int ACTIVITY_RESULT_PAY_XIEYI = 10027005;

    //实名制相关
    public static final int ACTIVITY_GET_REALNAME_ADULT = 100270013;
    public static final int ACTIVITY_GET_REALNAME_CHILD = 100270014;
    public static final int ACTIVITY_GET_REALNAME_NO_VERIFIED = 100270015;
    public static final int ACTIVITY_GET_REALNAME_FAILED = 100270016;
    public static final int ACTIVITY_VERIFIED_REALNAME_FAIL = 100270012;

    // 初始化相关
    public static final int ACTIVITY_SEVICE_CONNECT_SUCCESS = 100270008;
    public static final int ACTIVITY_SEVICE_CONNECT_FAIL = 100270009;

    // 上报相关
    public static final int HUAWEI_GET_PLAYERINFO_FAIL = 100270018;
    public static final int HUAWEI_GET_PLAYERINFO_SUCCESS = 100270017;

    public static final int HUAWEI_GET_PLAYERINFO_NO_VERIFIED = 100270023;

    //referrer 相关
    public static final int REFERRER_SUC = 100270019;
    public static final int REFERRER_FAIL = 100270020;

    //track相关
    public static final int HUAWEI_GET_TRACKID_SUCCESS = 100270011;
    public static final int HUAWEI_GET_TRACKID_FAIL = 100270021;


    //页面感知相关
    public static final int HUAWEI_GAME_BEGIN_FAIL = 100270022;


    // 其他相关
    public static final int ACTIVITY_GET_VERSION_SUCCESS = 100270010;
    /**
     * Result code sent from the anti-addiction onExit callback, right after HuaWeiLogin is marked
     * as exited.
     */
    private static final int QIANGZHI_LOGOUT = 241;

    //服务连接、实名、玩家信息和开始结束游戏相关
    private static final String HUAWEI_SEVICE_CONNECT = "huawei_sevice_connect";
    /**
     * These strings are the names under which the annotated methods are called through YFunction.
     * Changing a string changes the name callers must use.
     */
    private static final String HUAWEI_GET_REALNAME = "huawei_get_realname";
    private static final String HUAWEI_VERIFIED_REALNAME = "huawei_verified_realname";
    private static final String HUAWEI_GET_PLAYERINFO = "huawei_get_playerinfo";
    private static final String HUAWEI_GET_GAME_BEGIN = "huawei_get_begin";
    private static final String HUAWEI_GET_GAME_END = "huawei_get_end";
    private static final String HUAWEI_GET_TRACKID = "huawei_get_trackid";

    //更新相关
    private static final String HUAWEI_UPDATA_APK = "huawei_updata_apk";

    //自定义订单处理
    private static final String REPAIR_ORDER = "repair_order";
    private static final String HUAWEI_GET_VERSION = "huawei_get_version";

    //获取重定向链接的名字
    private final String GET_REFERRER = "huawei_get_referrer";

    /**
     * Built once in initHuaWeiService and passed as it stands to the real-name helpers. It stays
     * null until an Activity context has started setup.
     */
    private HuaweiApiClient apiClient;


    /**
     * Created with the first Activity. It is created again only if isInited has been reset to
     * false, which lets onContextChanged run the whole setup once more.
     */
    public static volatile ShakeListener shakeListener;

    /**
     * Hands the Application to HMS; an exception there is only logged. It then writes false to the
     * hide flag in both stores, so each process starts with the float window allowed.
     */
    @Override
    public void onInit(Context context) {
        super.onInit(context);
        PayEeventUtils.onInit(this);
        try {
            HuaweiMobileServicesUtil.setApplication((Application) context.getApplicationContext());
        } catch (Exception e) {
            Logger.i("HuaweiInterface is " + e.getMessage());
        }
        AppPreferences appPreferences = new AppPreferences(context);
        appPreferences.put("hw_buoycircle_hide", false);
        SharedInfoUtils sharedInfoUtils = SharedInfoUtils.getInstance(context);
        sharedInfoUtils.setHide(false);
    }

    @Override
    public void onContextChanged(Context context) {
        super.onContextChanged(context);
        // Only an Activity context starts setup, and only while isInited is false.
        // initHuaWeiService must build apiClient before anything connects, and HuaWeiLogin and
        // GameEvent receive this plugin here.
        if (context instanceof Activity) {
            Logger.i("ymnsdk onContextChanged");
            if (!isInited) {
                isInited = true;
                init();
                initHuaWeiService();

                HuaWeiLogin.getInstance().init(this);
                GameEvent.getInstance().init(this);
                checkUpdate();
                shakeListener = ShakeListener.newInstance(getActivity());
                shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                    @Override
                    public void onShake() {
                        Log.e("ymn", "手机晃动了");
                        // Both stores are set to false before showToolBar runs. showToolBar reads
                        // AppPreferences, and if that flag were still true it would hide the
                        // window again.
                        AppPreferences appPreferences = new AppPreferences(getActivity());
                        appPreferences.put("hw_buoycircle_hide", false);
                        SharedInfoUtils sharedInfoUtils = SharedInfoUtils.getInstance(getActivity());
                        sharedInfoUtils.setHide(false);
                        showToolBar();

                    }
                });
                shakeListener.start();
            }

        }
    }

    /**
     * Shared across init() retries. While it is false, a failure only retries without reporting.
     * It is set true after every failure and never reset, so any later failure goes through the
     * error handling.
     */
    private boolean firstFail = false;

    /**
     * Starts JOS app initialization with the default game auth params and an anti-addiction
     * callback. On success it shows the float window, sets isInitedSuccess and sends 100, then
     * 205. The first failure of any kind calls init() again without reporting.
     */
    private void init() {
        Logger.i("ymnsdk init 测试--huaw-->");

        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient client = JosApps.getJosAppsClient(getActivity());
        ResourceLoaderUtil.setmContext(getContext());
        client.init(new AppParams(authParams, new AntiAddictionCallback() {

            @Override
            public void onExit() {
                Logger.i(" onExit | init success ");
                HuaWeiLogin.getInstance().setExit();
                sendResult(QIANGZHI_LOGOUT, "");

            }
        })).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.i("初始化成功 | init success");
                showToolBar();
                isInitedSuccess = true;
                sendResult(100, "");
                sendResult(205, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 首次失败直接重试一次
                if (!firstFail) {
                    init();
                } else {
                    Logger.i("初始化失败 | init fail" + e.getMessage());
                    if (e instanceof ApiException) {
                        // Clearing isInited lets the next Activity context rerun the full setup in
                        // onContextChanged, including a new apiClient and shake listener.
                        isInited = false;
                        int errCode = ((ApiException)e).getStatusCode();
                        // Status 907135003 or -10 loops back into init() with no retry limit. Any
                        // other status sends 101 with the code and 206 with the code plus "|", for
                        // example "12" and "12|". A non-ApiException sends both with empty text.
                        if (errCode == 907135003 || errCode == -10) {
                            init();
                        } else {
                            sendResult(101, errCode + "");
                            sendResult(206, errCode + "|");
                        }
                    } else {
                        sendResult(101, "");
                        sendResult(206, "");
                    }
                }

                firstFail = true;
            }
        });

    }


    /**
     * Builds the client with the game API and connects at once. onConnected reports the success
     * code both to YmnDatafunSdk and to the host. Suspension and connection failure report the
     * same fail code the same way, differing only in the message text.
     */
    private void initHuaWeiService() {
        apiClient = new HuaweiApiClient.Builder(getContext())
                .addApi(HuaweiGame.GAME_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        Logger.i("connect成功");
                        YmnDatafunSdk.getInstance().initSdkReturn(ACTIVITY_SEVICE_CONNECT_SUCCESS, ACTIVITY_SEVICE_CONNECT_SUCCESS + "connect成功");
                        sendResult(ACTIVITY_SEVICE_CONNECT_SUCCESS, "connect成功");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Logger.i("onConnectionSuspended ------" + i);
                        YmnDatafunSdk.getInstance().initSdkReturn(ACTIVITY_SEVICE_CONNECT_FAIL, ACTIVITY_SEVICE_CONNECT_FAIL + "connect失败");
                        sendResult(ACTIVITY_SEVICE_CONNECT_FAIL, "connect失败" + i);

                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        YmnDatafunSdk.getInstance().initSdkReturn(ACTIVITY_SEVICE_CONNECT_FAIL, "connect失败|" + connectionResult.getErrorMessage() + ",code=" + connectionResult.getErrorCode());
                        sendResult(ACTIVITY_SEVICE_CONNECT_FAIL, "connect失败|" + connectionResult.getErrorMessage() + ",code=" + connectionResult.getErrorCode());
                        Logger.i("onConnectionFailed ------" + connectionResult.getErrorMessage() + "--code:" + connectionResult.getErrorCode());
                    }
                })
                .build();
        // 连接华为服务
        huaweiServiceConnect();
    }

    /**
     * Also exposed by name, so the host can connect again later with whatever Activity is current.
     */
    @YFunction(name = HUAWEI_SEVICE_CONNECT)
    public void huaweiServiceConnect() {
        // apiClient is only built in initHuaWeiService. A call before the first Activity context
        // reports a connect failure instead of throwing.
        if(apiClient != null){
            apiClient.connect(getActivity());
        }else{
            sendResult(ACTIVITY_SEVICE_CONNECT_FAIL, "connect失败 apiClient is null");
            Logger.i("apiClient is null");
        }
    }

    /**
     * Makes the status and navigation bars of the current window translucent before HuaWeiLogin
     * starts sign-in. Nothing in this class clears those flags.
     */
    @Override
    public void login() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        HuaWeiLogin.getInstance().login();
    }

    /**
     * Routes results by request code; any other code does nothing beyond the superclass call. Both
     * pay branches first end the PayTimer tracking begun in onResume, then hand the Intent to pay.
     * A null pay or any exception closes the tips dialog opened in pay() and sends 201 with a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_LOGIN) {
            // 登录回调
            HuaWeiLogin.getInstance().loginResult(data);
        }else if (requestCode == ACTIVITY_RESULT_PAY) {
            // 充值回调
            PayTimer.__fixNoPayCallbackBugEnd();
            PayTimer.__fixPayBugEnd();
            try {
                if(pay != null){
                    pay.buyResult(data,getActivity());
                }else{
                    TipsDialogUtils.getInstance().cancel();
                    sendResult(201, "ACTIVITY_RESULT_PAY:return is null");
                }
            }catch (Exception e){
                TipsDialogUtils.getInstance().cancel();
                sendResult(201, "pay:" + e.getMessage());
            }
        }  else if (requestCode == ACTIVITY_RESULT_PAY_XIEYI) {
            PayTimer.__fixNoPayCallbackBugEnd();
            PayTimer.__fixPayBugEnd();
            // Only the agreement-pay branch also clears PayTimer's agreement flag before the
            // result is handled.
            PayTimer.setZhifuxieyi(false);
            try {
                if (pay != null) {
                    pay.xieyiPay(data, getActivity());
                } else {
                    TipsDialogUtils.getInstance().cancel();
                    sendResult(201, "ACTIVITY_RESULT_PAY_XIEYI return is null");
                }
            } catch (Exception e) {
                TipsDialogUtils.getInstance().cancel();
                sendResult(201, "pay:" + e.getMessage());
            }
        }else if(requestCode == ACTIVITY_RESULT_REALNAME){
            // Returning from the real-name screen triggers a fresh real-name query through
            // getVerifyRealNameInfo.
            getVerifyRealNameInfo();
        }

    }

    /**
     * Shows the float window only when the AppPreferences hide flag is false. When it is true, the
     * call goes to hideToolBar instead, so this method never overrides a stored hide flag.
     */
    @YFunction(name = "showToolBar")
    @Override
    public void showToolBar() {
        super.showToolBar();
        AppPreferences appPreferences = new AppPreferences(getContext());
        boolean flag = appPreferences.getBoolean("hw_buoycircle_hide", false);
        Logger.e("此时flag是", flag ? "true" : "false");
        if (!flag) {
            Games.getBuoyClient(getActivity()).showFloatWindow();
        }else {
            hideToolBar();
        }
    }

    /**
     * Besides hiding the float window, passes the Application to ActivityUtils.hideActivity. This
     * runs on every onPause, and whenever showToolBar finds the hide flag set.
     */
    @YFunction(name = "hideToolBar")
    @Override
    public void hideToolBar() {
        super.hideToolBar();
        Games.getBuoyClient(getActivity()).hideFloatWindow();
        ActivityUtils.getInstance();
        ActivityUtils.hideActivity(getActivity().getApplication());
    }

    /**
     * Opens the tips dialog, replaces pay with a new HuaWeiPay for this product map and begins
     * with a billing-support check. If the constructor or the check throws, the dialog is
     * cancelled and 201 is sent.
     */
    @Override
    public void pay(Map<String, String> payProduct) {
        super.pay(payProduct);
        TipsDialogUtils.getInstance().show(getActivity());
        try {
            pay = new HuaWeiPay(this,payProduct);
            pay.isBillingSupported(getActivity());
        }catch (Exception e){
            e.printStackTrace();
            TipsDialogUtils.getInstance().cancel();
            sendResult(201, "pay:" + e.getMessage());
            Logger.i("测试："+e.getMessage());
        }

    }

    /**
     * Continues the purchase held in pay from the last pay() call. On an exception the message
     * uses e.getCause(), which prints as null when the exception has no cause.
     */
    public void buyIntentWithPrice() {
        try{
            if(pay != null){
                pay.buyIntentWithPrice(getActivity());
            }else{
                TipsDialogUtils.getInstance().cancel();
                sendResult(201, "buyIntentWithPrice pay is null");
            }
        }catch (Exception e){
            TipsDialogUtils.getInstance().cancel();
            sendResult(201, "buyIntentWithPrice pay " + e.getCause());
        }
    }

    /**
     * No-argument repair tagged PayCallback.FROM_CLIENT. On an exception it sends 201 without
     * touching the tips dialog.
     */
    @YFunction(name = REPAIR_ORDER)
    public void onRepairOrder(){
        try{
            new RepairOrder(new PayCallback(this, PayCallback.FROM_CLIENT)).repair(getActivity());
        }catch (Exception e){
            sendResult(201, "REPAIR_ORDER " + e.getCause());
        }

    }
    /**
     * Overload under the same YFunction name that takes the origin tag from the caller and passes
     * it to PayCallback. On failure it also cancels the tips dialog.
     */
    @YFunction(name = REPAIR_ORDER)
    public void onRepairOrder(String fromFunc){
        try {
            new RepairOrder(new PayCallback(this,fromFunc)).repair(getActivity());
        }catch (Exception e){
            TipsDialogUtils.getInstance().cancel();
            sendResult(201, "onRepairOrder:"+fromFunc+e.getMessage());
        }

    }

    /**
     * Repairs one product's order, tagged FROM_PAY_NO_CALLBACK, by passing productId on to
     * RepairOrder.repair.
     */
    public void onRepairOrderNoCallBack(String productId){
        try {
            new RepairOrder(new PayCallback(this, PayCallback.FROM_PAY_NO_CALLBACK)).repair(getActivity(),productId);
        }catch (Exception e){
            TipsDialogUtils.getInstance().cancel();
            sendResult(201, "onRepairOrderNoCallBack:"+e.getMessage());
        }
    }


    /**
     * Repair tagged FROM_LOGIN. Like the no-argument overload, it leaves the tips dialog alone
     * when it fails.
     */
    public void onLoginRepairOrder(){
        try {
            new RepairOrder(new PayCallback(this, PayCallback.FROM_LOGIN)).repair(getActivity());
        }catch (Exception e){
            sendResult(201, "onRepairOrder:FROM_LOGIN"+e.getMessage());
        }
    }

    /**
     * Exposed by name to repair one product's order with a tag chosen by the caller.
     */
    @YFunction(name = "onRepairOrderWithProductId")
    public void onRepairOrderWithProductId(String fromFunc,String productId){
        try{
            new RepairOrder(new PayCallback(this,fromFunc)).repair(getActivity(),productId);
        }catch (Exception e){
            TipsDialogUtils.getInstance().cancel();
            sendResult(201, "onRepairOrder:FROM_LOGIN"+e.getMessage());
        }
    }

    /**
     * Does nothing until setup has started. It then shows the float window again. Only with
     * privacy consent does it begin the PayTimer tracking that onActivityResult ends, and let
     * HuaWeiLogin check the openid.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isInited){
            Log.e("ymnsdk", "----isInited 没有初始化-->onResume");
            return;
        }
        showToolBar();
        Log.e("ymnsdk", "----这111111个是测试-->onResume");

        if (YmnUtilsdk.isAgreeprivacy()) {
            PayTimer.__fixNoPayCallbackBugBegin();
            PayTimer.__fixPayBugBegin();
            Log.e("ymnsdk", "----这个是测试-->onResume");
            HuaWeiLogin.getInstance().checkOpenid();

        }
        // 同步悬浮窗隐藏状态，隐藏且开启摇一摇时隐藏悬浮窗
        SharedInfoUtils sharedInfoUtils = SharedInfoUtils.getInstance(getActivity());
        // Copies SharedInfoUtils' flag into AppPreferences after showToolBar has already read the
        // old value. For example, hide=true and hw_shake=true hides the window right away.
        // hide=true with hw_shake false leaves the window as it is, and the next showToolBar hides
        // it.
        boolean hidedata = sharedInfoUtils.getHide();
        AppPreferences appPreferences = new AppPreferences(getActivity());
        appPreferences.put("hw_buoycircle_hide", hidedata);
        boolean isShake = appPreferences.getBoolean("hw_shake", false);
        if (hidedata && isShake) {
            hideToolBar();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus,Activity activity) {
        // Reports each focus change as custom event 12002. Both text fields carry the same gained
        // or lost label, and nothing is sent until JOS init has succeeded.
        if(isInitedSuccess){
            YmnDatafunSdk.getInstance().getPayEvent().payCustomReturnEvent(12002, "", 0, (hasFocus)?"获得焦点":"失去焦点",(!hasFocus)?"失去焦点":"获得焦点");
        }
        super.onWindowFocusChanged(hasFocus,activity);
    }

    @Override
    public void onStop() {
        if(isInitedSuccess){
            // Sends the same event 12002 with a fixed background label, before the superclass
            // onStop and only after init has succeeded.
            YmnDatafunSdk.getInstance().getPayEvent().payCustomReturnEvent(12002, "", 0, "调用onstop，进入后台","调用onstop，进入后台");
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the float window on every pause; onResume shows it again when the stored flag
        // allows.
        hideToolBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static listener is stopped but kept. While isInited stays true, no later Activity
        // starts it again.
        if (shakeListener != null) {
            shakeListener.stop();//解绑
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("到了onNewIntent");
        if (intent != null) {
            if (intent.getExtras() != null) {
                Logger.e("到了onNewIntent11");

                // Only an Intent whose extras contain "pluginId" copies the AppPreferences hide
                // flag into SharedInfoUtils, the reverse of the copy in onResume. Any other Intent
                // changes nothing.
                if (intent.getExtras().containsKey("pluginId")) {
                    Logger.e("到了onNewIntent22");
                    AppPreferences appPreferences = new AppPreferences(getContext());
                    boolean hide = appPreferences.getBoolean("hw_buoycircle_hide", false);
                    SharedInfoUtils sharedInfoUtils = SharedInfoUtils.getInstance(getActivity());
                    sharedInfoUtils.setHide(hide);

                }
            }
        }

    }

    /**
     * Thin named entry points that forward to the GameEvent singleton, which receives this plugin
     * in onContextChanged.
     */
    @YFunction(name = HUAWEI_GET_GAME_BEGIN)
    public void gameBegin(){
        GameEvent.getInstance().gameBegin();
    }

    @YFunction(name = HUAWEI_GET_GAME_END)
    public void gameEnd(){
        GameEvent.getInstance().gameEnd();
    }

    @YFunction(name = HUAWEI_GET_PLAYERINFO)
    public void getPlayerInfo(){
        GameEvent.getInstance().gamePlayExtra();
    }

    /**
     * Runs once during first setup and can also be called by name. The result goes to a
     * HuaweiUpdataCallback bound to the current Activity.
     */
    @YFunction(name = HUAWEI_UPDATA_APK)
    public void checkUpdate(){
        JosApps.getAppUpdateClient(getActivity()).checkAppUpdate(getContext(), new HuaweiUpdataCallback(getActivity()));
    }

    @YFunction(name = HUAWEI_GET_VERSION)
    public String getHuaweiVerison(){
        // Reads the HMS version through HuaweiUtils, sends it with ACTIVITY_GET_VERSION_SUCCESS
        // and also returns it to the caller.
        String versionCode = HuaweiUtils.getHuaweiVerison(getActivity());
        sendResult(ACTIVITY_GET_VERSION_SUCCESS, versionCode);
        return versionCode;
    }

    @YFunction(name = "get_verify_realname_info")
    @Override
    public void getVerifyRealNameInfo() {
        super.getVerifyRealNameInfo();
        getRealName();
    }

    @YFunction(name = "show_verify_realname")
    @Override
    public void showVerifyRealName() {
        super.showVerifyRealName();
        verifiedRealName();
    }

    @YFunction(name = "get_show_verify_realname")
    @Override
    public void getAndShowVerifyRealName() {
        super.getAndShowVerifyRealName();
        // After their superclass steps, show and get-and-show both lead to the same
        // verifiedRealName call.
        verifiedRealName();
    }

    @YFunction(name = "logout")
    @Override
    public void logout() {
        super.logout();
        // The superclass logout runs first, then HuaWeiLogin signs out.
        HuaWeiLogin.getInstance().loginOut();
    }

    // ymn语句可直接调用华为SDK实名制接口targetPlugin(".huaweinew").call("get_verify_realname_info");
    @YFunction(name = HUAWEI_GET_REALNAME)
    public void getRealName(){
        // Passes apiClient as it stands, so a call before initHuaWeiService hands the helper null.
        YmnHueweiVerifiedUtils.getRealName(apiClient,this);
    }
    // ymn语句可直接调用华为SDK实名制接口targetPlugin(".huaweinew").call("show_verify_realname");
    @YFunction(name = HUAWEI_VERIFIED_REALNAME)
    public void verifiedRealName(){
        YmnHueweiVerifiedUtils.verifiedRealName(apiClient,this);
    }

    @YFunction(name = GET_REFERRER)
    public void getReferrer(){
        // The referrer and track-id lookups each hand this plugin to their helper.
        YmnHuaweiReferrerUtils.getReferrer(this);
    }

    @YFunction(name = HUAWEI_GET_TRACKID)
    public void getTrackId(){
        TrackIdUtils.getTrackId(this);
    }

    @Override
    public String getPluginId() {
        // Fixed identity values that the host reads for this plugin.
        return "10224";
    }

    @Override
    public String getPluginName() {
        return "huaweinew";
    }

    @Override
    public int getPluginVersion() {
        return 31;
    }

    @Override
    public String getSdkVersion() {
        return "6.12.0.300";
    }

}
