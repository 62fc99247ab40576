/*
 * Drives the PrivacyListInterface plugin through PluginHost under Robolectric against a stub
 * server that records posted reports. The tests cover the reports sent by pl_report_init and
 * pl_report_info, the list screen that pl_show_info opens, and the per-item info screen with its
 * date buttons and pager. They also cover the detail screen reached from a cell's more view, both
 * online and offline from cache and across activity recreation. A Base64 shadow holds each decode
 * on two latches, so a test can run the main looper while the info screen's worker is still
 * merging the values kept on the device. Polling await and ShadowLog messages mark when background
 * work has finished.
 */
package com.renvanex.privacylist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvanex.base.support.DeviceInfo;
import com.renvanex.privacylibrary.PrivacyContentDetailActivity;
import com.renvanex.privacylibrary.PrivacyInfoActivity;
import com.renvanex.privacylibrary.PrivacyListActivity;
import com.renvanex.privacylibrary.httphelp.HttpUtils;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.await;
import static com.renvanex.testing.PluginHost.cell;
import static com.renvanex.testing.PluginHost.shownPage;
import static com.renvanex.testing.PluginHost.startNext;
import static com.renvanex.testing.PluginHost.view;
import static com.renvanex.testing.PluginHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every Base64.decode in these tests goes through ShadowHeldBase64, so each test either releases
 * the latch or lets decodes wait up to ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrivacyListInterfaceTest.ShadowHeldBase64.class)
public class PrivacyListInterfaceTest {
    /**
     * Written into Settings.Secure in setUp; the info screen must show this exact value as the
     * item's content.
     */
    private static final String ANDROID_ID = "9774d56d682e549c";
    /**
     * Eight scenes joined by 、; the detail screen must put each one on its own line.
     */
    private static final String SCENES = "启动游戏时、登录账号时、充值支付时、参与活动时、领取奖励时、提交反馈时、切换网络时、恢复游戏时";
    private PluginHost host;
    private PrivacyListInterface plugin;

    @Before
    public void setUp() throws Exception {
        // New latches for each test, because a latch that has once been counted down stays open
        // and would let later decodes run without being held.
        ShadowHeldBase64.entered = new CountDownLatch(1);
        ShadowHeldBase64.released = new CountDownLatch(1);
        StubServer.start();
        host = new PluginHost();
        plugin = host.load(new PrivacyListInterface());
        // Written before DeviceInfo is constructed; the info screen later expects this exact
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        new DeviceInfo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Keeps only stub-server posts whose kind is privacy, and parses each post's data field,
     * itself a JSON string, into an object.
     */
    private static List<JsonObject> privacyPosts() {
        return StubServer.posts().stream().filter(p -> p.get("kind").getAsString().equals("privacy"))
                .map(p -> JsonParser.parseString(p.get("data").getAsString()).getAsJsonObject())
                .collect(Collectors.toList());
    }

    /**
     * ShadowLog keeps every message for the whole test, so the count is cumulative: the first call
     * waits for one success log and a second call must pass 2.
     */
    private void initAndAwait(int inits) {
        plugin.pl_report_init("player-1");
        await(() -> ShadowLog.getLogsForTag("PrivacyListInterface").stream()
                .filter(l -> l.msg.contains("初始化成功")).count() == inits);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * pl_show_info starts PrivacyListActivity from the host activity; startNext builds that
     * started activity, and the wait ends once the Android ID cell is on screen.
     */
    private PrivacyListActivity showList() {
        plugin.pl_show_info();
        PrivacyListActivity list = startNext(host.activity, PrivacyListActivity.class);
        await(() -> texts(root(list)).contains("Android ID"));
        return list;
    }

    /**
     * Base64 that holds a decrypt (the info screen's merge of the values kept on the device) until
     * the test lets it go.
     */
    @Implements(Base64.class)
    public static class ShadowHeldBase64 {
        /**
         * entered tells the test that a decode has begun; released lets held decodes go on.
         */
        static CountDownLatch entered;
        static CountDownLatch released;

        /**
         * Waits, then decodes with java.util.Base64's basic decoder and ignores flags. If released
         * is not opened within ten seconds, the wait times out and the decode goes ahead anyway.
         */
        @Implementation
        protected static byte[] decode(String str, int flags) {
            entered.countDown();
            try {
                released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return java.util.Base64.getDecoder().decode(str);
        }
    }

    /**
     * Opens the item's info screen; while its worker merges the values kept on the device, what
     * the worker posted before runs, so that a screen built before its data are complete shows so.
     */
    private PrivacyInfoActivity openAndroidIdInfo() throws InterruptedException {
        PrivacyListActivity list = showList();
        cell(root(list), "Android ID").performClick();
        PrivacyInfoActivity info = startNext(list, PrivacyInfoActivity.class);
        // Fails if no decode starts within ten seconds, which means the worker never reached the
        // merge.
        assertTrue(ShadowHeldBase64.entered.await(10, TimeUnit.SECONDS));
        // Runs everything the worker has posted so far while the worker is still blocked inside
        // decode.
        ShadowLooper.idleMainLooper();
        // Only now may the merge finish; the wait below ends once the later data are on screen.
        ShadowHeldBase64.released.countDown();
        await(() -> texts(root(info)).contains("近30天"));
        return info;
    }

    @Test
    public void reportInitReportsTheStoredValuesOncePerUser() {
        initAndAwait(1);
        await(() -> privacyPosts().size() == 1);
        // The first report describes the device for player-1 with package id 1001. Its cust field
        // is a JSON string whose Android ID entry starts with bfdata_.
        JsonObject report = privacyPosts().get(0);
        assertEquals("device", report.get("label").getAsString());
        assertEquals("player-1", report.get("uid").getAsString());
        assertEquals("1001", report.get("pi").getAsString());
        JsonObject customize = JsonParser.parseString(report.get("cust").getAsString()).getAsJsonObject();
        assertTrue(customize.get(SharedPreferencesUtils.pl_androidid).getAsString().startsWith("bfdata_"));

        // A second init for the same user must not post again, so the next privacy post is the one
        // from pl_report_info, whose ext names list 2972.
        initAndAwait(2);
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("list_id", "2972");
        info.put("customize", "{}");
        plugin.pl_report_info(info);
        await(() -> privacyPosts().size() == 2);
        assertEquals("2972", JsonParser.parseString(privacyPosts().get(1).get("ext").getAsString())
                .getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void showInfoListsEachGroupAndItemAndFallsBackToTheCacheOffline() {
        initAndAwait(1);
        List<String> shown = texts(root(showList()));
        assertTrue(shown.containsAll(java.util.Arrays.asList("个人信息已收集清单", "设备信息", "Android ID", "IMEI", "IMSI",
                "网络信息", "IP地址", "运营商")));

        // With the server stopped, opening the list again must still show groups and items from
        // the cached answer.
        StubServer.stop();
        List<String> offline = texts(root(showList()));
        assertTrue(offline.containsAll(java.util.Arrays.asList("设备信息", "Android ID", "运营商")));
    }

    @Test
    public void itemOpensItsDatesWithTheValuesKeptOnTheDeviceOnTheFirst() throws Exception {
        // Errors on worker threads do not fail the test by themselves, so they are collected here
        // and checked once the original handler is back.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            initAndAwait(1);
            PrivacyInfoActivity info = openAndroidIdInfo();
            assertTrue(texts(root(info)).containsAll(java.util.Arrays.asList("【Android ID】收集情况", "近7天", "近30天")));
            LinearLayout dates = view(info, "ll_date_container");
            ViewPager pager = view(info, "vp_info_container");
            // One date button per page, with the first selected on open.
            assertEquals(2, dates.getChildCount());
            List<String> first = shownPage(pager);
            // Each page lists a title and then its value, so the value must sit right after its
            // title: the first page has count 1 and the Android ID as its content.
            assertEquals(first.toString(), first.indexOf("收集次数") + 1, first.indexOf("1"));
            assertEquals(first.toString(), first.indexOf("信息内容") + 1, first.indexOf(ANDROID_ID));
            // The selected background is looked up by name and compared with the resource each
            // button's drawable was created from.
            int selected = info.getResources().getIdentifier("pl_btn_selected", "drawable", info.getPackageName());
            assertEquals(selected, shadowOf(dates.getChildAt(0).getBackground()).getCreatedFromResId());

            // Clicking the second button moves the pager to page 1 and moves the selected
            // background to that button; that page has count 0 and no content entry.
            dates.getChildAt(1).performClick();
            assertEquals(1, pager.getCurrentItem());
            List<String> second = shownPage(pager);
            assertEquals(second.toString(), second.indexOf("收集次数") + 1, second.indexOf("0"));
            assertFalse(second.toString(), second.contains("信息内容") || second.contains(ANDROID_ID));
            assertEquals(selected, shadowOf(dates.getChildAt(1).getBackground()).getCreatedFromResId());
            assertTrue(shadowOf(dates.getChildAt(0).getBackground()).getCreatedFromResId() != selected);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Checked after the finally block, so the original handler is restored even when an
        // assertion above fails.
        assertEquals("[]", died.toString());
    }

    /**
     * Builds PrivacyInfoActivity directly through setup(), with the given id and title as extras.
     */
    private static PrivacyInfoActivity openInfo(int id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyInfoActivity.class)
                .putExtra("id", id).putExtra("title", title);
        return Robolectric.buildActivity(PrivacyInfoActivity.class, intent).setup().get();
    }

    @Test
    public void infoAnswersWithAShortListAnEmptyOneOrNoneStillShowTheScreen() throws Exception {
        initAndAwait(1);
        // Released up front so that every decode in this test runs without being held.
        ShadowHeldBase64.released.countDown();
        File answers = Files.createTempDirectory("privacy").toFile();
        StubServer.serveUpdates(answers);
        Application app = RuntimeEnvironment.getApplication();
        // Points the pl_site meta-data at the stub server's /update path, from which the temp
        // folder's files are served.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("pl_site", "http://127.0.0.1:" + StubServer.PORT + "/update");
        File detail = new File(answers, "detail");
        // The answer lists only 近7天 with count 0, yet the page must show count 1 and the Android
        // ID, because the values kept on the device take the place of the answer's.
        Files.write(detail.toPath(), ("{\"code\":0,\"data\":{\"list\":[{\"date_range\":\"近7天\",\"date_value\":"
                + "[{\"title\":\"收集次数\",\"content\":\"0\"}]}]}}").getBytes(StandardCharsets.UTF_8));
        PrivacyInfoActivity shortList = openInfo(2971, "Android ID");
        await(() -> texts(root(shortList)).contains("近7天"));
        assertEquals(java.util.Arrays.asList("收集次数", "1", "信息内容", ANDROID_ID),
                shownPage(view(shortList, "vp_info_container")));

        // Covers an empty list and a data object with no list at all: in both cases the title
        // still appears and no date buttons are made.
        for (String answer : new String[]{"{\"code\":0,\"data\":{\"list\":[]}}", "{\"code\":0,\"data\":{}}"}) {
            Files.write(detail.toPath(), answer.getBytes(StandardCharsets.UTF_8));
            PrivacyInfoActivity none = openInfo(2971, "Android ID");
            await(() -> texts(root(none)).contains("【Android ID】收集情况"));
            assertEquals(0, ((LinearLayout) view(none, "ll_date_container")).getChildCount());
        }
    }

    @Test
    public void anItemOpenedOfflineShowsOnlyItsOwnCachedAnswer() {
        initAndAwait(1);
        ShadowHeldBase64.released.countDown();
        // Opening 2971 online leaves its answer in the cache for the offline open at the end.
        PrivacyInfoActivity online = openInfo(2971, "Android ID");
        await(() -> texts(root(online)).contains("近30天"));

        StubServer.stop();
        // 2972 has never been fetched, so with the server down its request fails with the
        // no-local-data log and no date page appears.
        PrivacyInfoActivity other = openInfo(2972, "IP地址");
        await(() -> ShadowLog.getLogsForTag("ymnsdk").stream().anyMatch(l -> l.msg.equals("请求失败，本地未有数据")));
        // Runs whatever the failed request posted before checking that no date text is shown.
        ShadowLooper.idleMainLooper();
        assertFalse(texts(root(other)).contains("近7天"));
        // Offline, the cached 2971 answer is shown again, including a text that only that answer
        // carries.
        PrivacyInfoActivity cached = openInfo(2971, "Android ID");
        await(() -> texts(root(cached)).contains("识别设备，保障账号安全"));
    }

    /**
     * Returns the fragment currently in fl_list_container, looked up by id name, or null while
     * none is there.
     */
    private static Fragment listShown(PrivacyListActivity list) {
        return list.getSupportFragmentManager().findFragmentById(
                list.getResources().getIdentifier("fl_list_container", "id", list.getPackageName()));
    }

    @Test
    public void theListTakesItsAnswerWhenStoppedOnceWhenRecreatedAndNotWhenGone() throws Exception {
        initAndAwait(1);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PrivacyListActivity.class).putExtra("packageId", "1001");
        // The whole lifecycle runs through to destroy before the answer arrives; the answer must
        // still be cached under privacyListEntity.
        Robolectric.buildActivity(PrivacyListActivity.class, intent).create().start().resume().pause().stop().destroy();
        await(() -> !HttpUtils.getStringFromSP(app, "privacyListEntity").isEmpty());
        // Gives the destroyed activity's late work time to post, then runs it on the main looper,
        // so any delivery to the gone screen happens inside this test.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // This activity is stopped with its state saved; an answer that arrives while it is
        // stopped must still add the list fragment.
        ActivityController<PrivacyListActivity> controller = Robolectric.buildActivity(PrivacyListActivity.class, intent)
                .create().start().resume().pause().stop().saveInstanceState(new Bundle());
        await(() -> listShown(controller.get()) != null);
        controller.start().resume().visible();
        assertTrue(texts(root(controller.get())).contains("Android ID"));

        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        // Recreated from saved state: the fragment restored from the Bundle must be replaced by a
        // new one once the answer comes, and only one fragment may stay added.
        PrivacyListActivity again = Robolectric.buildActivity(PrivacyListActivity.class, intent).create(state).start().resume().get();
        Fragment restored = listShown(again);
        await(() -> listShown(again) != restored);
        ShadowLooper.idleMainLooper();
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
        cell(root(again), "Android ID").performClick();
        assertEquals(PrivacyInfoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreOpensEachElementOnItsOwnLineAlsoAfterRecreationAndClosesFromBackOrBackground() throws Exception {
        initAndAwait(1);
        PrivacyInfoActivity info = openAndroidIdInfo();
        // The cell holding SCENES has a visible more view, whose id is looked up by name.
        View more = cell(root(info), SCENES).findViewById(info.getResources().getIdentifier("tv_cell_more", "id", info.getPackageName()));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Peeked before startNext consumes it, so the same intent can build a second detail screen
        // below.
        Intent intent = shadowOf(info).peekNextStartedActivity();
        PrivacyContentDetailActivity detail = startNext(info, PrivacyContentDetailActivity.class);
        LinearLayout lines = view(detail, "ll_content_cell");
        // Splitting SCENES on 、 gives 8 scenes, one line each, with 登录账号时 at index 1.
        assertEquals(8, lines.getChildCount());
        assertEquals("登录账号时", texts(lines.getChildAt(1)).get(0));
        assertTrue(texts(root(detail)).contains("Android ID"));

        // Both the back icon and the background view must finish the detail screen.
        view(detail, "iv_back").performClick();
        assertTrue(detail.isFinishing());
        PrivacyContentDetailActivity again = Robolectric.buildActivity(PrivacyContentDetailActivity.class, intent).setup().get();
        view(again, "v_background").performClick();
        assertTrue(again.isFinishing());

        // A new info screen built from the same intent is stopped with its state saved and then
        // destroyed. The screen recreated from that state must still open the detail from the more
        // view, found by the same id.
        ActivityController<PrivacyInfoActivity> shown = Robolectric.buildActivity(PrivacyInfoActivity.class, info.getIntent()).setup();
        await(() -> texts(root(shown.get())).contains("近30天"));
        Bundle state = new Bundle();
        shown.pause().stop().saveInstanceState(state).destroy();
        PrivacyInfoActivity recreated = Robolectric.buildActivity(PrivacyInfoActivity.class, info.getIntent()).setup(state).get();
        await(() -> texts(root(recreated)).contains("近30天"));
        cell(root(recreated), SCENES).findViewById(more.getId()).performClick();
        assertEquals(PrivacyContentDetailActivity.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportInfoStoresTheValuesAndPostsThem() throws Exception {
        initAndAwait(1);
        await(() -> privacyPosts().size() == 1);
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("list_id", "2972");
        info.put("customize", "{\"2972\":\"10.1.2.3\"}");
        info.put("label", "network");
        plugin.pl_report_info(info);

        assertTrue(SharedPreferencesUtils.getPLStringFormSP(SharedPreferencesUtils.getPLSPName(), "2972").contains("\"10.1.2.3\""));
        await(() -> privacyPosts().size() == 2);
        JsonObject report = privacyPosts().get(1);
        assertEquals("network", report.get("label").getAsString());
        assertEquals("10.1.2.3", JsonParser.parseString(report.get("cust").getAsString()).getAsJsonObject().get("2972").getAsString());
    }
}
