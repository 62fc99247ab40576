/*
 * Drives the plug-in through a PluginHost under Robolectric. A local StubServer answers delivery
 * and update requests, and HmsStandIn answers the sign-in, pay and real-name screens. Each result
 * the plug-in reports is stored in host.results as "code|text", and awaitResult waits for a code
 * and returns what follows it. setUp clears all process-wide state, loads the plug-in and waits
 * until start-up has reported. The login and pay helpers replay the screens' activity results so
 * that tests can check callbacks, delivered orders, owned purchases and logged events.
 */
package com.renvanex.huawei6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.huawei.appmarket.provider.StoreDataProvider;
import com.huawei.hms.standin.HmsStandIn;
import com.renvanex.huawei6.utils.PayTimer;
import com.renvanex.huawei6.utils.ShakeListener;
import com.renvanex.huawei6.utils.SharedInfoUtils;
import com.renvanex.huawei6.utils.TipsDialogUtils;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.util.YmnUtilsdk;
import com.renvanex.ymnsdk.ymndatalib.YmnDatafunSdk;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuaweiInterfaceTest {
    private PluginHost host;
    private HuaweiInterface plugin;

    /**
     * Sets a private static field by reflection; the target object is null because the field is
     * static.
     */
    private static void resetStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // The plug-in keeps process-wide state; each test starts as a new process would.
        resetStatic(HuaweiInterface.class, "isInited", false);
        resetStatic(HuaweiInterface.class, "isInitedSuccess", false);
        resetStatic(ShakeListener.class, "instance", null);
        resetStatic(SharedInfoUtils.class, "util", null);
        resetStatic(HuaWeiLogin.class, "instance", null);
        resetStatic(GameEvent.class, "instance", null);
        resetStatic(TipsDialogUtils.class, "util", null);
        resetStatic(PayTimer.class, "payCallback", null);
        // HmsStandIn, StoreDataProvider and the event list also keep static state, and they are
        // cleared the same way.
        HmsStandIn.reset();
        StoreDataProvider.clear();
        YmnDatafunSdk.getInstance().events.clear();
        YmnUtilsdk.setAgreeprivacy(true);
        // The server is started here and stopped in tearDown, so each test has one server on
        // StubServer.PORT.
        StubServer.start();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gives the device an accelerometer; the start-up test checks that the shake listener is
        // registered on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        host = new PluginHost();
        plugin = host.load(new HuaweiInterface());
        // setUp returns only after the connect result and 205, so every test begins with start-up
        // finished.
        host.awaitResult(HuaweiInterface.ACTIVITY_SEVICE_CONNECT_SUCCESS);
        host.awaitResult(205);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Replays a successful sign-in for openId and waits for the login result and the 201 that
     * follows it. It then empties results so the test sees only its own results.
     */
    private void login(String openId) {
        plugin.login();
        ShadowActivity.IntentForResult signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(HuaweiInterface.ACTIVITY_RESULT_LOGIN, signIn.requestCode);
        plugin.onActivityResult(signIn.requestCode, Activity.RESULT_OK, HmsStandIn.signInScreen(openId, "Alice"));
        host.awaitResult(HuaWeiLogin.LOGIN_SUCCESS);
        host.awaitResult(201);
        host.results.clear();
    }

    /**
     * A minimal order. notifyUrl points at the stub server's /deliver/, whose received order
     * numbers deliveredOrders returns.
     */
    private static Map<String, String> payMap(String orderNo) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("orderNo", orderNo);
        map.put("notifyUrl", "http://127.0.0.1:" + StubServer.PORT + "/deliver/");
        map.put("productId", "gem_60");
        map.put("number", "hw.gem.60");
        return map;
    }

    /** Starts a payment and returns the pay screen's request, as the store shows it. */
    private ShadowActivity.IntentForResult startPay(Map<String, String> map) {
        plugin.pay(map);
        // The pay screen is started asynchronously, so the test polls until it has been requested.
        await(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payScreen = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(HuaweiInterface.ACTIVITY_RESULT_PAY, payScreen.requestCode);
        return payScreen;
    }

    private void pay(Map<String, String> map) {
        ShadowActivity.IntentForResult payScreen = startPay(map);
        // HmsStandIn.payScreen builds the screen's answer from the request intent, and the plug-in
        // receives it as RESULT_OK.
        plugin.onActivityResult(payScreen.requestCode, Activity.RESULT_OK, HmsStandIn.payScreen(payScreen.intent));
    }

    @Test
    public void startUpInitsConnectsChecksForUpdatesAndListensForShakes() {
        // Start-up reports 100 and then 205, in that order, each with empty text.
        assertEquals("100|", host.results.get(0));
        assertEquals("205|", host.results.get(1));
        assertTrue(HmsStandIn.floatWindowShown);
        assertTrue(ShadowLog.getLogsForTag("ymnsdk").stream().anyMatch(l -> l.msg.contains("no upgrade")));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(HuaweiInterface.shakeListener));

        host.results.clear();
        // A second connect reports success again.
        plugin.huaweiServiceConnect();
        host.awaitResult(HuaweiInterface.ACTIVITY_SEVICE_CONNECT_SUCCESS);
    }

    @Test
    public void initRetriesOnceSilentlyThenReportsOrKeepsRetryingBusyCodes() throws Exception {
        // Each pair is {failures, error code}. Two failures with 12345 are reported as 101 and
        // 206, while three failures with 907135003 are retried until init succeeds with 205 and no
        // 101.
        for (int[] failures : new int[][]{{2, 12345}, {3, 907135003}}) {
            // Only isInited is reset, so each load starts a new init.
            resetStatic(HuaweiInterface.class, "isInited", false);
            host.results.clear();
            HmsStandIn.failNextInits(failures[0], failures[1]);
            host.load(new HuaweiInterface());
            if (failures[1] == 12345) {
                assertEquals("12345", host.awaitResult(101));
                assertEquals("12345|", host.awaitResult(206));
            } else {
                host.awaitResult(205);
                assertFalse(host.results.stream().anyMatch(r -> r.startsWith("101|")));
            }
            // In both cases, every queued failure has been used up.
            assertEquals(0, HmsStandIn.initFailures);
        }
    }

    @Test
    public void loginSendsThePlayersIdsAndRepairsOrders() {
        plugin.login();
        ShadowActivity.IntentForResult signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        plugin.onActivityResult(signIn.requestCode, Activity.RESULT_OK, HmsStandIn.signInScreen("open-1", "Alice"));
        // The login result carries playerId, openId and displayName; here openId "open-1" gives
        // playerId "p_open-1".
        assertEquals("{\"playerId\":\"p_open-1\",\"openId\":\"open-1\",\"displayName\":\"Alice\"}",
                host.awaitResult(HuaWeiLogin.LOGIN_SUCCESS));
        // A successful login is followed by the 201 result of order repair, tagged FROM_LOGIN.
        assertEquals("FROM_LOGIN", host.awaitResult(201));

        host.results.clear();
        // A cancelled sign-in screen ends in LOGIN_FAIL, with the text starting with the failure
        // message.
        plugin.onActivityResult(HuaweiInterface.ACTIVITY_RESULT_LOGIN, Activity.RESULT_CANCELED, new Intent());
        assertTrue(host.awaitResult(HuaWeiLogin.LOGIN_FAIL).startsWith("登录失败|"));
    }

    @Test
    public void logoutAccountChangeAndAntiAddictionExitEndTheLogin() {
        login("open-1");
        plugin.logout();
        assertEquals("", host.awaitResult(HuaWeiLogin.LOGOUT_SUCCESS));

        login("open-1");
        // Switches HmsStandIn to another account; the next onResume notices the change and reports
        // a logout.
        HmsStandIn.signInScreen("open-2", "Bob");
        plugin.onResume();
        assertEquals("帐号已切换", host.awaitResult(HuaWeiLogin.LOGOUT_SUCCESS));

        login("open-2");
        // After the exit result 241, gameBegin fails because no one is logged in any longer.
        HmsStandIn.antiAddictionExit();
        host.awaitResult(241);
        plugin.gameBegin();
        assertEquals("未登录", host.awaitResult(HuaweiInterface.HUAWEI_GAME_BEGIN_FAIL));
    }

    @Test
    public void realNameResultsAndTheVerificationScreen() {
        plugin.getVerifyRealNameInfo();
        // The real-name state starts unverified; state 0 then gives the child result and state 1
        // the adult one.
        assertEquals("-1|该用户未实名验证", host.awaitResult(HuaweiInterface.ACTIVITY_GET_REALNAME_NO_VERIFIED));
        HmsStandIn.setRealNameState(0);
        plugin.getVerifyRealNameInfo();
        host.awaitResult(HuaweiInterface.ACTIVITY_GET_REALNAME_CHILD);
        HmsStandIn.setRealNameState(1);
        plugin.getVerifyRealNameInfo();
        host.awaitResult(HuaweiInterface.ACTIVITY_GET_REALNAME_ADULT);

        // With state -1, showVerifyRealName starts the verification screen under
        // ACTIVITY_RESULT_REALNAME.
        HmsStandIn.setRealNameState(-1);
        plugin.showVerifyRealName();
        await(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        assertEquals(HuaweiInterface.ACTIVITY_RESULT_REALNAME, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void gameEventsAndPlayerInfo() {
        plugin.getPlayerInfo();
        // Without a login, asking for player info fails.
        host.awaitResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_FAIL);

        login("open-1");
        plugin.gameBegin();
        // Runs whatever gameBegin left on the main looper before the next call.
        ShadowLooper.idleMainLooper();
        plugin.getPlayerInfo();
        assertEquals("该用户未实名验证", host.awaitResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_NO_VERIFIED));
        HmsStandIn.setRealNameState(1);
        plugin.getPlayerInfo();
        // Once the player is verified as an adult, the info JSON holds playerId and isAdult true.
        assertEquals("{\"playerId\":\"p_open-1\",\"isAdult\":true}", host.awaitResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_SUCCESS));
        plugin.gameEnd();
        ShadowLooper.idleMainLooper();
        // gameEnd must not report a game-begin failure, and its GAMEEND event must appear in the
        // log.
        assertFalse(host.results.stream().anyMatch(r -> r.startsWith(HuaweiInterface.HUAWEI_GAME_BEGIN_FAIL + "|")));
        assertTrue(ShadowLog.getLogsForTag("ymnsdk").stream().anyMatch(l -> l.msg.contains("GAMEEND")));
    }

    @Test
    public void toolBarShowsHidesOnPauseAndAFlipShowsItAfterAUserHide() {
        plugin.hideToolBar();
        assertFalse(HmsStandIn.floatWindowShown);
        plugin.showToolBar();
        assertTrue(HmsStandIn.floatWindowShown);
        // onPause hides the floating window even after showToolBar has shown it.
        plugin.onPause();
        assertFalse(HmsStandIn.floatWindowShown);

        // Records that the user hid the window, so showToolBar then leaves it hidden.
        new AppPreferences(host.activity).put("hw_buoycircle_hide", true);
        plugin.showToolBar();
        assertFalse(HmsStandIn.floatWindowShown);

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Gravity on -z and then +z gives a face-down then face-up flip, after which the window is
        // shown again despite the user's hide.
        SensorEvent faceDown = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.81f}).build();
        SensorEvent faceUp = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build();
        HuaweiInterface.shakeListener.onSensorChanged(faceDown);
        HuaweiInterface.shakeListener.onSensorChanged(faceUp);
        assertTrue(HmsStandIn.floatWindowShown);
    }

    @Test
    public void versionReferrerAndTrackId() {
        // With no com.huawei.hwid package installed, the version is empty.
        assertEquals("", plugin.getHuaweiVerison());
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        hmsCore.versionName = "6.12.0.300";
        shadowOf(host.activity.getPackageManager()).installPackage(hmsCore);
        plugin.getHuaweiVerison();
        // The version is that package's versionName and is also reported as
        // ACTIVITY_GET_VERSION_SUCCESS.
        assertTrue(host.results.contains(HuaweiInterface.ACTIVITY_GET_VERSION_SUCCESS + "|6.12.0.300"));

        // The provider is registered but empty at first, so both lookups fail.
        Robolectric.setupContentProvider(StoreDataProvider.class, StoreDataProvider.AUTHORITY);
        plugin.getReferrer();
        plugin.getTrackId();
        host.awaitResult(HuaweiInterface.REFERRER_FAIL);
        host.awaitResult(HuaweiInterface.HUAWEI_GET_TRACKID_FAIL);
        // Once this package has a record, the referrer and track id come back exactly as stored.
        StoreDataProvider.record(host.activity.getPackageName(), "utm_source=store", "track-42");
        plugin.getReferrer();
        plugin.getTrackId();
        assertEquals("utm_source=store", host.awaitResult(HuaweiInterface.REFERRER_SUC));
        assertEquals("track-42", host.awaitResult(HuaweiInterface.HUAWEI_GET_TRACKID_SUCCESS));
    }

    @Test
    public void updateCheckAsksForTheDialogOnlyForAStoreVersionAboveTheInstalledOne() {
        // Store code 1 shows no dialog and code 2 does, so the installed version code is 1. The
        // dialog for code 2 is an optional update.
        HmsStandIn.storeVersionCode = 1;
        plugin.checkUpdate();
        // Runs pending main-looper tasks so the outcome of the check can be seen.
        ShadowLooper.idleMainLooper();
        assertNull(HmsStandIn.updateDialogInfo);

        HmsStandIn.storeVersionCode = 2;
        plugin.checkUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(2, HmsStandIn.updateDialogInfo.getVersionCode_());
        assertFalse(HmsStandIn.updateDialogMustUpdate);
    }

    @Test
    public void payUnpaidEndsThroughRepairIn202() {
        login("open-1");
        pay(payMap("order-1"));
        // HmsStandIn is not paying by default, so the purchase ends through repair as 202 with
        // FROM_PAY_BUYRESULT_CALCEL.
        assertEquals("FROM_PAY_BUYRESULT_CALCEL", host.awaitResult(202));
    }

    @Test
    public void payPaidIsDeliveredAndConsumedOrFailsWhenTheServerRefusesOrAnswersNoJson() throws Exception {
        login("open-1");
        // From here on, payments succeed, and a purchase stays owned until it is consumed.
        HmsStandIn.setPaying(true);
        pay(payMap("order-1"));
        assertTrue(host.awaitResult(200).contains("\"orderId\":\"order-1\""));
        // The server received exactly this order, and the empty owned list shows it was consumed
        // after delivery.
        assertEquals("[order-1]", StubServer.deliveredOrders().toString());
        assertTrue(HmsStandIn.owned.isEmpty());

        host.results.clear();
        // A wrong huawei_pay_secret in the meta-data makes the server refuse with code 1. The
        // purchase stays owned, and the failure is reported as 201.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("huawei_pay_secret", "not-the-secret");
        pay(payMap("order-2"));
        String refused = host.awaitResult(201);
        assertTrue(refused, refused.contains("请求发货失败 onSuccess code== 1"));
        assertEquals(1, HmsStandIn.owned.size());

        HmsStandIn.owned.clear();
        host.results.clear();
        // The notify URL now points at a static HTML page, so the delivery answer is not JSON and
        // the order ends in the onFail branch.
        File answers = Files.createTempDirectory("deliver").toFile();
        Files.write(new File(answers, "busy.html").toPath(), "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        StubServer.serveUpdates(answers);
        Map<String, String> notJson = payMap("order-3");
        notJson.put("notifyUrl", "http://127.0.0.1:" + StubServer.PORT + "/update/busy.html");
        pay(notJson);
        String notDelivered = host.awaitResult(201);
        assertTrue(notDelivered, notDelivered.contains("请求发货失败 onFail"));
    }

    @Test
    public void repairDeliversOwnedPurchasesOrAnswersNoData() {
        login("open-1");
        // With nothing owned, repair reports 201 FROM_CLIENT.
        plugin.onRepairOrder();
        assertEquals("FROM_CLIENT", host.awaitResult(201));

        HmsStandIn.setPaying(true);
        ShadowActivity.IntentForResult payScreen = startPay(payMap("order-7"));
        // The purchase is made, but its result is never passed to the plug-in, so it stays owned
        // and undelivered.
        HmsStandIn.payScreen(payScreen.intent);
        host.results.clear();
        // Repair filtered by product id: another product finds nothing and reports 201 with the
        // given tag, while the matching id delivers order-7 and consumes it.
        plugin.onRepairOrderWithProductId("FROM_TEST", "hw.other");
        assertEquals("FROM_TEST", host.awaitResult(201));
        plugin.onRepairOrderWithProductId("FROM_TEST", "hw.gem.60");
        assertTrue(host.awaitResult(200).contains("\"orderId\":\"order-7\""));
        assertTrue(HmsStandIn.owned.isEmpty());
    }

    @Test
    public void aPaidPaymentWhosePayScreenReturnsNothingIsDeliveredAfterResumeAndFocusEventsFollowInit() {
        login("open-1");
        HmsStandIn.setPaying(true);
        // Again the pay result never reaches the plug-in. onResume finds the owned purchase and
        // delivers it once the main looper has run for 3 s.
        HmsStandIn.payScreen(startPay(payMap("order-3")).intent);
        plugin.onResume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(host.awaitResult(200).contains("\"orderId\":\"order-3\""));
        assertEquals("[order-3]", StubServer.deliveredOrders().toString());
        assertTrue(HmsStandIn.owned.isEmpty());

        // Focus and onStop are recorded as 12002 events, with the same text in the last two
        // fields.
        plugin.onWindowFocusChanged(true, host.activity);
        plugin.onStop();
        assertTrue(YmnDatafunSdk.getInstance().events.contains("12002||0|获得焦点|获得焦点"));
        assertTrue(YmnDatafunSdk.getInstance().events.contains("12002||0|调用onstop，进入后台|调用onstop，进入后台"));
    }

    @Test
    public void payCallbackTrailAndNoDataBranches() {
        // When built directly with FROM_PAY_WITHPRICE_OWNED, onRepairOrderNoData reports 201 with
        // a message that ends in that source.
        PayCallback owned = new PayCallback(plugin, PayCallback.FROM_PAY_WITHPRICE_OWNED);
        owned.onRepairOrderNoData();
        assertEquals("补单时，未消耗列表中没有未消耗订单数据FROM_PAY_WITHPRICE_OWNED", host.awaitResult(201));

        host.results.clear();
        PayCallback trail = new PayCallback(plugin, PayCallback.FROM_PAY);
        // setFrom appends to a trail joined by "|": FROM_PAY, then A, then B give "FROM_PAY|A|B".
        trail.setFrom("A");
        trail.setFrom("B");
        assertEquals("FROM_PAY|A|B", trail.getFrom());
        trail.onRepairOrderNoData();
        assertEquals("FROM_PAY|A|B", host.awaitResult(201));

        host.results.clear();
        // A plain FROM_PAY reports 201, while a cancelled buy reports 202, each with its trail.
        new PayCallback(plugin, PayCallback.FROM_PAY).onRepairOrderNoData();
        PayCallback cancel = new PayCallback(plugin, PayCallback.FROM_PAY_BUYRESULT_CALCEL);
        cancel.setFrom("A");
        cancel.onRepairOrderNoData();
        assertEquals("[201|FROM_PAY, 202|FROM_PAY_BUYRESULT_CALCEL|A]", host.results.toString());
    }

    @Test
    public void aRedeliveredOrderIsConsumedAndASubscriptionEndsWithoutDelivery() {
        login("open-1");
        HmsStandIn.setPaying(true);
        ShadowActivity.IntentForResult payScreen = startPay(payMap("order-5"));
        Intent paid = HmsStandIn.payScreen(payScreen.intent);
        plugin.onActivityResult(payScreen.requestCode, Activity.RESULT_OK, paid);
        host.awaitResult(200);
        host.results.clear();
        // Putting the already delivered purchase back into owned makes repair report it as 200
        // again and consume it.
        HmsStandIn.owned.add(paid.getStringExtra("purchaseData"));
        plugin.onRepairOrder();
        assertTrue(host.awaitResult(200).contains("order-5"));
        assertTrue(HmsStandIn.owned.isEmpty());

        host.results.clear();
        Map<String, String> subscription = payMap("order-6");
        // priceType "2" makes the order a subscription, which reports its own success text.
        subscription.put("priceType", "2");
        pay(subscription);
        assertEquals("订阅成功", host.awaitResult(200));
        // Only order-5 appears, so the subscription order-6 never reached the delivery URL.
        assertEquals("[order-5]", StubServer.deliveredOrders().toString());
    }
}
