package com.renvanex.privacylist;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvanex.base.support.DeviceInfo;
import com.renvanex.privacylibrary.HttpCallbackInterface;
import com.renvanex.privacylibrary.PrivacyContentDetailActivity;
import com.renvanex.privacylibrary.PrivacyInfoActivity;
import com.renvanex.privacylibrary.PrivacyListActivity;
import com.renvanex.privacylibrary.httphelp.HttpConnectionUtil;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.await;
import static com.renvanex.testing.PluginHost.cell;
import static com.renvanex.testing.PluginHost.startNext;
import static com.renvanex.testing.PluginHost.view;
import static com.renvanex.testing.PluginHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyListInterfaceTest {
    private static final String ANDROID_ID = "9774d56d682e549c";
    private static final String SCENES = "启动游戏时、登录账号时、充值支付时、参与活动时、领取奖励时、提交反馈时、切换网络时、恢复游戏时";
    private PluginHost host;
    private PrivacyListInterface plugin;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = new PluginHost();
        plugin = host.load(new PrivacyListInterface());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        new DeviceInfo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static List<JsonObject> privacyPosts() {
        return StubServer.posts().stream().filter(p -> p.get("kind").getAsString().equals("privacy"))
                .map(p -> JsonParser.parseString(p.get("data").getAsString()).getAsJsonObject())
                .collect(Collectors.toList());
    }

    private void initAndAwait(int inits) {
        plugin.pl_report_init("player-1");
        await(() -> ShadowLog.getLogsForTag("PrivacyListInterface").stream()
                .filter(l -> l.msg.contains("初始化成功")).count() == inits);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private PrivacyListActivity showList() {
        plugin.pl_show_info();
        PrivacyListActivity list = startNext(host.activity, PrivacyListActivity.class);
        await(() -> texts(root(list)).contains("Android ID"));
        return list;
    }

    private PrivacyInfoActivity openAndroidIdInfo() {
        PrivacyListActivity list = showList();
        cell(root(list), "Android ID").performClick();
        PrivacyInfoActivity info = startNext(list, PrivacyInfoActivity.class);
        await(() -> texts(root(info)).contains("信息内容"));
        return info;
    }

    @Test
    public void reportInitReportsTheStoredValuesOncePerUser() {
        initAndAwait(1);
        await(() -> privacyPosts().size() == 1);
        JsonObject report = privacyPosts().get(0);
        assertEquals("device", report.get("label").getAsString());
        assertEquals("player-1", report.get("uid").getAsString());
        assertEquals("1001", report.get("pi").getAsString());
        JsonObject customize = JsonParser.parseString(report.get("cust").getAsString()).getAsJsonObject();
        assertTrue(customize.get(SharedPreferencesUtils.pl_androidid).getAsString().startsWith("bfdata_"));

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

        StubServer.stop();
        List<String> offline = texts(root(showList()));
        assertTrue(offline.containsAll(java.util.Arrays.asList("设备信息", "Android ID", "运营商")));
    }

    @Test
    public void itemOpensItsDatesWithTheValuesKeptOnTheDevice() {
        initAndAwait(1);
        PrivacyInfoActivity info = openAndroidIdInfo();
        List<String> shown = texts(root(info));
        assertTrue(shown.contains("【Android ID】收集情况"));
        assertTrue(shown.containsAll(java.util.Arrays.asList("近7天", "近30天", "收集次数", "1", ANDROID_ID)));

        LinearLayout dates = view(info, "ll_date_container");
        ViewPager pager = view(info, "vp_info_container");
        assertEquals(2, dates.getChildCount());
        int selected = info.getResources().getIdentifier("pl_btn_selected", "drawable", info.getPackageName());
        assertEquals(selected, shadowOf(dates.getChildAt(0).getBackground()).getCreatedFromResId());

        dates.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, shadowOf(dates.getChildAt(1).getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(dates.getChildAt(0).getBackground()).getCreatedFromResId() != selected);
    }

    @Test
    public void moreOpensEachElementOnItsOwnLineAndClosesFromBackOrBackground() {
        initAndAwait(1);
        PrivacyInfoActivity info = openAndroidIdInfo();
        View more = cell(root(info), SCENES).findViewById(info.getResources().getIdentifier("tv_cell_more", "id", info.getPackageName()));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent intent = shadowOf(info).peekNextStartedActivity();
        PrivacyContentDetailActivity detail = startNext(info, PrivacyContentDetailActivity.class);
        LinearLayout lines = view(detail, "ll_content_cell");
        assertEquals(8, lines.getChildCount());
        assertEquals("登录账号时", texts(lines.getChildAt(1)).get(0));
        assertTrue(texts(root(detail)).contains("Android ID"));

        view(detail, "iv_back").performClick();
        assertTrue(detail.isFinishing());
        PrivacyContentDetailActivity again = Robolectric.buildActivity(PrivacyContentDetailActivity.class, intent).setup().get();
        view(again, "v_background").performClick();
        assertTrue(again.isFinishing());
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
        assertEquals("\"{\\\"2972\\\":\\\"10.1.2.3\\\"}\"", report.get("cust").getAsString());
    }

    @Test
    public void aRequestWhoseAuthSignDoesNotMatchItsDateIsRefused() {
        LinkedHashMap<String, Object> headers = new LinkedHashMap<>();
        headers.put("Date", "Sat, 12 Dec 2026 08:00:00 GMT");
        headers.put("AuthSign", "0000");
        AtomicReference<String> failure = new AtomicReference<>();
        new HttpConnectionUtil().getRequset("http://127.0.0.1:" + StubServer.PORT + "/privacy/list?packageId=1001", headers,
                new HttpCallbackInterface() {
                    @Override
                    public void onSuccess(int requestType, Object data) {
                        failure.set("accepted");
                    }

                    @Override
                    public void onFail(int type, String msg) {
                        failure.set(type + " " + msg);
                    }
                });
        await(() -> failure.get() != null);
        assertTrue(failure.get().startsWith("403 "));
    }
}
