/*
 * Runs several libraries and plug-ins in one Robolectric test and prints what each does, in order:
 * device-info packing, the seppellita plug-in, the privacy-list plug-in, the huaweinew channel
 * plug-in and the app-update library. Each plug-in part builds a PluginHost, loads the plug-in
 * through it, and reads back the results the plug-in sends to host.results, printing and clearing
 * them in batches. The HTTP endpoints built here point at StubServer on the loopback address, and
 * its recorded posts and Range headers are printed as evidence. Robolectric's main looper and
 * clock only move when the test idles or advances them, so after calls whose answers come later
 * the parts idle the looper or wait with PluginHost.await.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.provider.Settings;

import com.renvanex.base.support.DataPackable;
import com.renvanex.base.support.DataPacker;
import com.huawei.appmarket.provider.StoreDataProvider;
import com.huawei.hms.standin.HmsStandIn;
import com.renvanex.base.support.DeviceInfo;
import com.renvanex.huawei6.HuaWeiLogin;
import com.renvanex.huawei6.HuaweiInterface;
import com.renvanex.libuniverse.appUpdate.apkpath.ApkUtils;
import com.renvanex.libuniverse.appUpdate.service.ActionReceiverService;
import com.renvanex.libuniverse.appUpdate.service.UpdateService;
import com.renvanex.libuniverse.appUpdate.utils.DownloadActivity;
import com.renvanex.libuniverse.appUpdate.utils.UpdateListener;
import com.renvanex.privacylibrary.PrivacyContentDetailActivity;
import com.renvanex.privacylibrary.PrivacyInfoActivity;
import com.renvanex.privacylibrary.PrivacyListActivity;
import com.renvanex.privacylist.PrivacyListInterface;
import com.renvanex.seppellita.SepperllitaInterface;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.util.YmnUtilsdk;
import com.renvanex.ymnsdk.utilslib.appinfo.AppContext;
import com.renvanex.ymnsdk.ymndatalib.YmnDatafunSdk;

import io.sigpipe.jbsdiff.Diff;

import net.grandcentrix.tray.AppPreferences;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.map;

/**
 * The example: does what each part's caller does, under Robolectric, and prints what happens.
 * Run with: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        // RuntimeEnvironment supplies the Robolectric Application that parts 1, 4 and 5 use for
        // system services, preferences and file paths.
        Application app = RuntimeEnvironment.getApplication();
        // Part 1 runs first because part 3 reports the values it stores; it needs no server, since
        // it only packs data in memory.
        baseDeviceInfo(app);
        StubServer.start();
        try {
            seppellita();
            // The seppellita part ends by stopping the server to show a failed init, so the server
            // is started again before the privacy part posts to it.
            StubServer.start();
            privacyList();
            huaweiNew(app);
            appUpdate(app);
        } finally {
            // The finally block stops the server even when a part throws, so it is not left
            // running.
            StubServer.stop();
        }
    }

    /** Prints each result the plug-in sent since the last call. */
    private static void printResults(PluginHost host) {
        for (String result : host.results) {
            System.out.println("  result " + result);
        }
        // Clearing after printing means each call prints only the results that arrived since the
        // previous call, and lets later waits on host.results.size() count from zero.
        host.results.clear();
    }

    /** Prints what the privacy server received since the last call. */
    private static int printPrivacyPosts(int seen) {
        List<JsonObject> posts = StubServer.posts();
        // seen is the count a previous call returned and must not exceed the current list size, or
        // subList throws. Posts of other kinds are skipped but still counted in the returned size,
        // so the next call starts after them.
        for (JsonObject post : posts.subList(seen, posts.size())) {
            if (post.get("kind").getAsString().equals("privacy")) {
                System.out.println("  server received: " + post.get("data").getAsString());
            }
        }
        return posts.size();
    }

    private static View root(Activity activity) {
        // The decor view is the window's root, so text and cell searches cover everything the
        // Activity shows.
        return activity.getWindow().getDecorView();
    }

    /** Part 3: the privacylist plug-in (143), with the values part 1's DeviceInfo stored. */
    private void privacyList() {
        System.out.println("== privacylist plug-in");
        // A fresh host for this part, whose results only this part reads.
        PluginHost host = new PluginHost();
        PrivacyListInterface plugin = host.load(new PrivacyListInterface());

        System.out.println("1. pl_report_init player-1 (reports the stored values once for the user):");
        plugin.pl_report_init("player-1");
        // The report is posted later, so the test waits for the server to hold one post.
        // printPrivacyPosts(0) then prints from the first post and returns the count, which is
        // kept in seen so that step 5 prints only its own post.
        PluginHost.await(() -> StubServer.posts().size() == 1);
        int seen = printPrivacyPosts(0);

        System.out.println("2. pl_show_info:");
        plugin.pl_show_info();
        // startNext picks up the Activity that pl_show_info started from the host Activity, and
        // the wait lets the list fill in before its texts are read.
        PrivacyListActivity list = PluginHost.startNext(host.activity, PrivacyListActivity.class);
        PluginHost.await(() -> PluginHost.texts(root(list)).contains("Android ID"));
        System.out.println("  PrivacyListActivity shows " + PluginHost.texts(root(list)));

        System.out.println("3. tapping Android ID, then its second date:");
        PluginHost.cell(root(list), "Android ID").performClick();
        // The info screen is started from the list Activity, not the host, so that is where
        // startNext looks.
        PrivacyInfoActivity info = PluginHost.startNext(list, PrivacyInfoActivity.class);
        PluginHost.await(() -> PluginHost.texts(root(info)).contains("信息内容"));
        LinearLayout dates = PluginHost.view(info, "ll_date_container");
        ViewPager pager = PluginHost.view(info, "vp_info_container");
        System.out.println("  PrivacyInfoActivity shows " + PluginHost.texts(PluginHost.view(info, "tv_list_title"))
                + " and the dates " + PluginHost.texts(dates));
        // Child 0 is the first date button. The pager's current item is printed with its page,
        // then child 1 is tapped and the new current item is printed, so the output shows whether
        // a date button moves the pager.
        System.out.println("  " + ((Button) dates.getChildAt(0)).getText() + " (page " + pager.getCurrentItem() + ") shows "
                + PluginHost.shownPage(pager));
        dates.getChildAt(1).performClick();
        System.out.println("  tapping " + ((Button) dates.getChildAt(1)).getText() + " shows page " + pager.getCurrentItem()
                + ": " + PluginHost.shownPage(pager));

        System.out.println("4. tapping 更多 on the long 使用场景 line:");
        // Step 3 left the pager on another page, so it is set back to page 0, where the long
        // scenes line is looked for.
        pager.setCurrentItem(0);
        View scenes = PluginHost.cell(root(info), "启动游戏时、登录账号时、充值支付时、参与活动时、领取奖励时、提交反馈时、切换网络时、恢复游戏时");
        // The more icon's id is resolved by name from the Activity's package and then looked up
        // inside that one cell, so the click lands on this line's icon and not on another cell's.
        scenes.findViewById(info.getResources().getIdentifier("tv_cell_more", "id", info.getPackageName())).performClick();
        PrivacyContentDetailActivity detail = PluginHost.startNext(info, PrivacyContentDetailActivity.class);
        System.out.println("  PrivacyContentDetailActivity shows " + PluginHost.texts(root(detail)));
        PluginHost.view(detail, "iv_back").performClick();
        // After the back icon is tapped, isFinishing() reports whether the detail Activity called
        // finish.
        System.out.println("  the back icon closes it: finishing=" + detail.isFinishing());

        System.out.println("5. pl_report_info list_id=2972 customize={\"2972\":\"10.1.2.3\"}:");
        // A LinkedHashMap keeps list_id, customize and label in insertion order; customize is a
        // JSON string keyed by the same list id, 2972.
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("list_id", "2972");
        report.put("customize", "{\"2972\":\"10.1.2.3\"}");
        report.put("label", "network");
        plugin.pl_report_info(report);
        // Waits for the second post overall; printing from seen shows only this report.
        PluginHost.await(() -> StubServer.posts().size() == 2);
        printPrivacyPosts(seen);
    }

    /** The host's part: forwards the sign-in screen's result of the user signing in as openId. */
    private static void signIn(PluginHost host, HuaweiInterface plugin, String openId) {
        plugin.login();
        // getNextStartedActivityForResult removes the sign-in request from the shadow's queue and
        // gives its request code. That code is passed back so the plug-in takes the result as its
        // own.
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(host.activity).getNextStartedActivityForResult();
        // RESULT_OK with the sign-in Intent built for openId plays the screen answering for a user
        // who signed in.
        plugin.onActivityResult(screen.requestCode, Activity.RESULT_OK, HmsStandIn.signInScreen(openId, "Alice"));
        // Both results are awaited in this order before returning, so callers continue only once
        // login is done, including the 201 that follows it.
        host.awaitResult(HuaWeiLogin.LOGIN_SUCCESS);
        host.awaitResult(201);
    }

    /** The host's part: starts a payment and returns the pay screen the store asked for. */
    private static ShadowActivity.IntentForResult startPay(PluginHost host, HuaweiInterface plugin, String orderNo) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderNo", orderNo);
        // notifyUrl points at StubServer's /deliver/ path on the loopback address.
        order.put("notifyUrl", "http://127.0.0.1:" + StubServer.PORT + "/deliver/");
        order.put("productId", "gem_60");
        order.put("number", "hw.gem.60");
        plugin.pay(order);
        // The pay screen is started later, so the test waits until one is queued. peek leaves it
        // queued, and the get below removes it, so the next pay finds an empty queue.
        PluginHost.await(() -> Shadows.shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        return Shadows.shadowOf(host.activity).getNextStartedActivityForResult();
    }

    /** Part 4: the huaweinew channel plug-in (10224) on the HMS stand-in, which answers unpaid. */
    private void huaweiNew(Application app) {
        System.out.println("== huaweinew plug-in");
        // An accelerometer is registered with the shadow SensorManager before the plug-in loads;
        // step 1 prints whether the shake listener got set.
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Privacy agreement is set before load, so the plug-in's start-up runs with it already
        // agreed.
        YmnUtilsdk.setAgreeprivacy(true);
        PluginHost host = new PluginHost();
        HuaweiInterface plugin = host.load(new HuaweiInterface());

        System.out.println("1. start-up, then huawei_sevice_connect:");
        // The two start-up results are awaited before the connect call, so they come first in the
        // output.
        host.awaitResult(205);
        host.awaitResult(HuaweiInterface.ACTIVITY_SEVICE_CONNECT_SUCCESS);
        plugin.huaweiServiceConnect();
        // printResults has not yet run for this host, so four counts every result since load,
        // including the two awaited above.
        PluginHost.await(() -> host.results.size() == 4);
        printResults(host);
        System.out.println("  shake listener set: " + (HuaweiInterface.shakeListener != null));

        System.out.println("2. login (then its order repair), a sign-in without an account, an account change on resume, "
                + "the anti-addiction exit, logout:");
        signIn(host, plugin, "open-1");
        // A cancelled result under the login request code plays a sign-in screen closed without an
        // account, and LOGIN_FAIL is awaited for it.
        plugin.onActivityResult(HuaweiInterface.ACTIVITY_RESULT_LOGIN, Activity.RESULT_CANCELED, new Intent());
        host.awaitResult(HuaWeiLogin.LOGIN_FAIL);
        // The return value is dropped; the call makes open-2 current when onResume checks the
        // account. HuaWeiLogin.checkOpenid sends LOGOUT_SUCCESS when the current openId differs
        // from the stored one.
        HmsStandIn.signInScreen("open-2", "Bob");
        plugin.onResume();
        host.awaitResult(HuaWeiLogin.LOGOUT_SUCCESS);
        HmsStandIn.antiAddictionExit();
        plugin.logout();
        // Six counts every result since step 1's printResults cleared the list.
        PluginHost.await(() -> host.results.size() == 6);
        printResults(host);

        System.out.println("3. get_verify_realname_info for unverified, minor, adult; show_verify_realname for unverified:");
        for (int state : new int[]{-1, 0, 1}) {
            HmsStandIn.setRealNameState(state);
            plugin.getVerifyRealNameInfo();
            // Idling the main looper after each call delivers that state's answer before the next
            // state is set.
            ShadowLooper.idleMainLooper();
        }
        HmsStandIn.setRealNameState(-1);
        plugin.showVerifyRealName();
        ShadowLooper.idleMainLooper();
        printResults(host);
        System.out.println("  verification screen started for request "
                + Shadows.shadowOf(host.activity).getNextStartedActivityForResult().requestCode);

        System.out.println("4. huawei_get_begin, huawei_get_playerinfo (unverified, then adult), huawei_get_end:");
        // Step 2 ended logged out, and GameEvent.gameBegin reports failure when no player id is
        // stored, so the player signs in again; the clear drops the sign-in results so that only
        // session results print.
        signIn(host, plugin, "open-1");
        host.results.clear();
        plugin.gameBegin();
        ShadowLooper.idleMainLooper();
        plugin.getPlayerInfo();
        ShadowLooper.idleMainLooper();
        HmsStandIn.setRealNameState(1);
        // getPlayerInfo runs once while unverified and once after setRealNameState(1); the idle in
        // between delivers the first answer.
        plugin.getPlayerInfo();
        plugin.gameEnd();
        ShadowLooper.idleMainLooper();
        printResults(host);

        System.out.println("5. tool bar (buoy shown?):");
        plugin.hideToolBar();
        // floatWindowShown is read right after each call to show the buoy state that call leaves.
        System.out.println("  hideToolBar: " + HmsStandIn.floatWindowShown);
        plugin.showToolBar();
        System.out.println("  showToolBar: " + HmsStandIn.floatWindowShown);
        plugin.onPause();
        System.out.println("  onPause: " + HmsStandIn.floatWindowShown);
        // The hw_buoycircle_hide preference is set to true before showToolBar is called again,
        // playing a user who has hidden the buoy.
        new AppPreferences(host.activity).put("hw_buoycircle_hide", true);
        plugin.showToolBar();
        System.out.println("  showToolBar after the user hid it: " + HmsStandIn.floatWindowShown);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Gravity of 9.81 on the z axis, first negative and then positive, plays the phone turned
        // face down and then face up. The events go straight to the static listener, not through
        // SensorManager.
        HuaweiInterface.shakeListener.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.81f}).build());
        HuaweiInterface.shakeListener.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        System.out.println("  after a face-down, face-up flip: " + HmsStandIn.floatWindowShown);

        System.out.println("6. huawei_get_version, huawei_get_referrer, huawei_get_trackid (none recorded, then recorded):");
        plugin.getHuaweiVerison();
        // The provider is registered before any referrer query. The first referrer and track-id
        // pair runs before record() stores values for this package, and the second pair runs
        // after.
        Robolectric.setupContentProvider(StoreDataProvider.class, StoreDataProvider.AUTHORITY);
        plugin.getReferrer();
        plugin.getTrackId();
        StoreDataProvider.record(app.getPackageName(), "utm_source=store", "track-42");
        plugin.getReferrer();
        plugin.getTrackId();
        printResults(host);

        System.out.println("7. pay: the pay screen answers cancelled (the stand-in is unpaid):");
        ShadowActivity.IntentForResult payScreen = startPay(host, plugin, "order-1");
        // HmsStandIn.payScreen builds the screen's answer from the request Intent, which comes
        // back under the pay request code; result 202 is awaited for it.
        plugin.onActivityResult(payScreen.requestCode, Activity.RESULT_OK, HmsStandIn.payScreen(payScreen.intent));
        host.awaitResult(202);
        printResults(host);

        System.out.println("8. repair_order and onRepairOrderWithProductId with nothing owned:");
        plugin.onRepairOrder();
        plugin.onRepairOrderWithProductId("FROM_GAME", "hw.gem.60");
        // Both repair calls answer later, so the test waits for two results.
        PluginHost.await(() -> host.results.size() == 2);
        printResults(host);

        System.out.println("9. a pay screen that returns no result, then resume; focus and stop events:");
        // The returned pay screen is dropped and no result is passed back, playing a screen that
        // never answers.
        startPay(host, plugin, "order-2");
        plugin.onResume();
        // idleMainLooper(3, SECONDS) moves the main looper's clock 3 s ahead and runs the tasks
        // due by then, so anything onResume posted with a delay of up to 3 s runs before 201 is
        // awaited.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        host.awaitResult(201);
        printResults(host);
        plugin.onWindowFocusChanged(true, host.activity);
        plugin.onStop();
        for (String event : YmnDatafunSdk.getInstance().events) {
            // Only recorded events whose text starts with 12002| are printed.
            if (event.startsWith("12002|")) {
                System.out.println("  event " + event);
            }
        }

        System.out.println("10. huawei_updata_apk with the store at the installed version, then at version 2:");
        for (int storeVersion : new int[]{1, 2}) {
            // Per the heading, store version 1 matches the installed version and 2 is newer; the
            // print treats a null updateDialogInfo as no dialog.
            HmsStandIn.storeVersionCode = storeVersion;
            plugin.checkUpdate();
            ShadowLooper.idleMainLooper();
            System.out.println(HmsStandIn.updateDialogInfo == null ? "  no upgrade, no update dialog"
                    : "  update dialog for version " + HmsStandIn.updateDialogInfo.getVersionCode_()
                    + ", mustUpdate " + HmsStandIn.updateDialogMustUpdate);
        }
    }

    /** Part 5: the app-update library, as the app and its caller drive it, on a patch served by the stand-in. */
    private void appUpdate(Application app) throws Exception {
        System.out.println("== libuniverse app update");
        byte[] installed = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        // The new APK is the installed bytes plus 64 zero bytes, with byte 100 flipped by XOR
        // 0x5a, so its content changes as well as its length. This needs an installed APK longer
        // than 100 bytes.
        byte[] newApk = Arrays.copyOf(installed, installed.length + 64);
        newApk[100] ^= 0x5a;
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff patch that turns the installed bytes into newApk. It is served
        // as app-2.0.patch next to an update.json naming version 2.0 and the patch URL.
        Diff.diff(installed, newApk, patch);
        File folder = Files.createTempDirectory("update").toFile();
        Files.write(new File(folder, "app-2.0.patch").toPath(), patch.toByteArray());
        String base = "http://127.0.0.1:" + StubServer.PORT + "/update/";
        Files.write(new File(folder, "update.json").toPath(),
                ("{\"version\":\"2.0\",\"patch_urls\":[\"" + base + "app-2.0.patch\"]}").getBytes(StandardCharsets.UTF_8));
        StubServer.serveUpdates(folder);
        System.out.println("installed APK " + installed.length + " bytes, new APK " + newApk.length + " bytes, patch "
                + patch.size() + " bytes, served with update.json from " + base);

        System.out.println("1. ActionReceiverService with the checkURL saved for version 1.0:");
        // commit() writes synchronously, so the checkURL is stored under the key 1.0 in
        // checkURLInfo before the service is created; the started service's checkURL extra printed
        // below shows which URL it picked up.
        app.getSharedPreferences("checkURLInfo", Context.MODE_PRIVATE).edit().putString("1.0", base + "update.json").commit();
        // startCommand(0, 1) delivers one start with flags 0 and start id 1.
        Robolectric.buildService(ActionReceiverService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        System.out.println("  daemon alarm every " + Shadows.shadowOf(alarms).getNextScheduledAlarm().getIntervalMs() + " ms");
        // getNextStartedService removes the started Intent from the queue. The same Intent starts
        // UpdateService in step 2, so its checkURL extra carries over.
        Intent update = Shadows.shadowOf(app).getNextStartedService();
        System.out.println("  on start it started " + update.getComponent().getShortClassName() + " checkURL=" + update.getStringExtra("checkURL"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling the main looper delivers the USER_PRESENT broadcast before the next started
        // service is read.
        ShadowLooper.idleMainLooper();
        System.out.println("  on USER_PRESENT it started " + Shadows.shadowOf(app).getNextStartedService().getComponent().getShortClassName());

        System.out.println("2. UpdateService, with half the patch saved by an earlier download:");
        File saved = new File(UpdateService.getPatchDir(app), "patch_2.0");
        saved.getParentFile().mkdirs();
        // The partial file sits at patch_2.0 under UpdateService's patch folder and holds the
        // first patch.size() / 2 bytes, rounded down.
        Files.write(saved.toPath(), Arrays.copyOf(patch.toByteArray(), patch.size() / 2));
        UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
        // The test waits until the service has called stopSelf, then prints the Range headers the
        // server saw and whether the saved file now equals the whole patch.
        PluginHost.await(() -> Shadows.shadowOf(service).isStoppedBySelf());
        System.out.println("  requests' Range headers " + StubServer.updateRanges() + "; saved " + saved.length()
                + " bytes, the whole patch: " + Arrays.equals(patch.toByteArray(), Files.readAllBytes(saved.toPath())));

        System.out.println("3. DownloadActivity on UpdateService's patch folder, its first URL dead:");
        // The /update/ Range list is taken now and compared after DownloadActivity runs; equal
        // lists mean it fetched nothing more from /update/.
        List<String> downloads = StubServer.updateRanges();
        // A CopyOnWriteArrayList, because the Handler and the listener add to it while await reads
        // it.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The Handler runs on the main looper and records each message's what value, so messages
        // the downloader sends to its caller show up in heard.
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add("message " + msg.what);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadActivity downloader = new DownloadActivity(activity,
                new ArrayList<>(Arrays.asList("http://127.0.0.1:1/app-2.0.patch", base + "app-2.0.patch")), "2.0",
                UpdateService.getPatchDir(app), caller, new UpdateListener() {
            @Override
            public void onButtonClick(int which) {
                heard.add("onButtonClick " + which);
            }

            @Override
            public void onPatchApkStatus(String version, int status) {
                heard.add("onPatchApkStatus " + version + " " + status);
            }
        }, System.currentTimeMillis(), 20);
        // download() is called only after message 14 has arrived; the test then waits for three
        // entries in total, that message included.
        PluginHost.await(() -> heard.contains("message 14"));
        downloader.download();
        PluginHost.await(() -> heard.size() == 3);
        System.out.println("  the caller heard " + heard);
        System.out.println("  /update/ GETs (their Range headers) before " + downloads + ", after " + StubServer.updateRanges()
                + ": no second download " + downloads.equals(StubServer.updateRanges()));
        System.out.println("  rebuilt APK equals the new APK: "
                + Arrays.equals(newApk, Files.readAllBytes(new File(ApkUtils.getApkPath(app)).toPath())));
        // getNextStartedActivity pops the installer Intent that was started through the
        // application.
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("  installer started: " + installer.getAction() + " " + installer.getData() + " " + installer.getType());
        System.out.println("  dialog: " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Part 2: the seppellita plug-in (133), driven as the host drives it. */
    private void seppellita() {
        System.out.println("== seppellita plug-in");
        PluginHost host = new PluginHost();
        // setChannelId runs before load, so the plug-in starts with channel-7 already set.
        AppContext.getInstance().setChannelId("channel-7");
        SepperllitaInterface plugin = host.load(new SepperllitaInterface());
        plugin.onResume();

        System.out.println("seppellita_get_ymn_id before init:");
        // The ymn id is asked for before init and again after, to show what init changes.
        plugin.getYmnId();
        printResults(host);
        System.out.println("seppellita_init user_id=player-1:");
        plugin.requestPolicys(map("user_id", "player-1"));
        // Init answers later: 133004 is awaited here, and 133005 when the server is down at the
        // end.
        host.awaitResult(133004);
        printResults(host);
        System.out.println("seppellita_get_policy home/banner_color, then home/no_such_test:");
        plugin.getPolicys(map("page", "home", "test_name", "banner_color"));
        plugin.getPolicys(map("page", "home", "test_name", "no_such_test"));
        printResults(host);
        System.out.println("seppellita_event, then one with an empty value:");
        plugin.onEvent(map("event", "level_up", "level", "3"));
        // The second event repeats the first with an empty level, to show how an empty value is
        // handled.
        plugin.onEvent(map("event", "level_up", "level", ""));
        printResults(host);
        System.out.println("seppellita_event_privacy, seppellita_event_before_init, postYmnId:");
        plugin.onEventForPrivacy(map("agree", "1"));
        plugin.onEventBefore(map("user_id", "player-1"));
        plugin.postYmnId(host.activity);
        System.out.println("seppellita_get_ymn_id after init:");
        plugin.getYmnId();
        printResults(host);
        // The player plays for 90 s (Robolectric's clock only moves when told), then the Activity pauses.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        plugin.onPause();
        // The pause sends data later, so the test waits until the server holds five posts before
        // printing them all.
        PluginHost.await(() -> StubServer.posts().size() == 5);
        System.out.println("the data server stored:");
        for (JsonObject post : StubServer.posts()) {
            System.out.println("  " + post);
        }
        System.out.println("seppellita_init with the server down:");
        // Stopping the server makes the next init fail; run() starts it again for the next part.
        StubServer.stop();
        plugin.requestPolicys(map("user_id", "player-1"));
        host.awaitResult(133005);
        printResults(host);
    }

    /** Part 1: the base library, as its caller uses it. */
    private void baseDeviceInfo(Application app) throws Exception {
        System.out.println("== base: DeviceInfo");
        SharedPreferencesUtils.init(app);
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceInfo info = new DeviceInfo(app);
        System.out.println("model=" + info.model + " osVer=" + info.osVer + " sdk=" + info.sdkVersion
                + " country=" + info.country + " language=" + info.language + " androidId=" + info.androidId);
        // Both DeviceInfo and its getDetail() are DataPackable, so each is packed and its byte
        // count checked against getPackSize().
        printPacked("DeviceInfo", info);
        printPacked("DeviceInfo.getDetail()", info.getDetail());
    }

    private static void printPacked(String name, DataPackable packable) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes go to memory only; the written count is printed next to getPackSize() so any
        // difference between the two shows at a glance.
        new DataPacker(bytes).pack(packable);
        System.out.println(name + ": wrote " + bytes.size() + " bytes, getPackSize()=" + packable.getPackSize());
    }
}
