/*
 * Drives the plug-in through a PluginHost against a local StubServer. Each test checks two things:
 * the result code the plug-in sends back, and the JSON the server receives. Every post has a
 * "kind" and carries the call's parameters as a "data" string. setUp clears the SDK's private
 * inited flag by reflection, starts the server, then loads and resumes the plug-in, so each test
 * begins uninitialised. The init helper waits for success code 133004, while the tests that call
 * before or without init expect the plug-in to order its own requests.
 */
package com.renvanex.seppellita;

import com.google.gson.JsonObject;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.utilslib.appinfo.AppContext;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SepperllitaInterfaceTest {
    private PluginHost host;
    private SepperllitaInterface plugin;

    @Before
    public void setUp() throws Exception {
        // The SDK is process-wide; each test starts uninitialised, as a new process would.
        Field inited = SepperllitaSdk.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(SepperllitaSdk.getInstance(), false);
        // Started before the plug-in is loaded; tearDown stops it after every test, including the
        // one that already stopped it.
        StubServer.start();
        host = new PluginHost();
        plugin = host.load(new SepperllitaInterface());
        // Resumed here so the onPause in the session test has a matching resume.
        plugin.onResume();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void init(String userId) {
        // requestPolicys is the init call, and its only parameter is the host's user id.
        plugin.requestPolicys(map("user_id", userId));
        // Only the success code is awaited, so a failed init shows up as PluginHost's ten-second
        // timeout.
        host.awaitResult(133004);
    }

    private static JsonObject awaitPost(String kind) {
        // Polls while running the main looper until the stub server has a post of this kind; the
        // next line returns the first such post only.
        PluginHost.await(() -> StubServer.posts().stream().anyMatch(p -> p.get("kind").getAsString().equals(kind)));
        return StubServer.posts().stream().filter(p -> p.get("kind").getAsString().equals(kind)).findFirst().get();
    }

    @Test
    public void initGetsAStableIdAndResumesTheSdk() {
        init("player-1");
        String id = SharedPreferencesUtils.getString("ymn_user_id");
        // Init stores the id in SharedPreferences under ymn_user_id.
        assertTrue(id.startsWith("ymn_"));

        // The shadow clock moves only when the test moves it, so the reported duration is exactly
        // these 1500 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        plugin.onPause();
        JsonObject session = awaitPost("session");
        assertEquals(id, session.get("ymn_user_id").getAsString());
        // data is JSON held as a string value, so the exact text comparison also fixes key order.
        assertEquals("{\"duration_ms\":1500}", session.get("data").getAsString());

        // Cleared so that awaitResult waits for the second init's 133004, not the first one's.
        host.results.clear();
        // Blanking the stored id makes the second init fetch it again, and it must come back equal
        // for the same user id.
        SharedPreferencesUtils.put("ymn_user_id", "");
        init("player-1");
        assertEquals(id, SharedPreferencesUtils.getString("ymn_user_id"));
    }

    @Test
    public void initFailsWithTheReasonWhenTheServerIsDown() {
        // With the server down the connection fails, and the failure message must name the
        // exception class.
        StubServer.stop();
        plugin.requestPolicys(map("user_id", "player-1"));
        assertTrue(host.awaitResult(133005).contains("ConnectException"));
    }

    @Test
    public void getPolicyAnswersTheUsersStrategyOrFails() {
        init("player-1");
        // The strategy is returned directly and also sent as result 133002; either variant counts.
        String strategy = plugin.getPolicys(map("page", "home", "test_name", "banner_color"));
        assertTrue(strategy.equals("red") || strategy.equals("blue"));
        assertEquals(strategy, host.awaitResult(133002));

        // An unknown test gives null and result 133003 with an empty message.
        assertNull(plugin.getPolicys(map("page", "home", "test_name", "no_such_test")));
        assertEquals("", host.awaitResult(133003));
    }

    @Test
    public void eventRightAfterInitIsPostedAndAnEmptyValueIsRefused() {
        // Init is not awaited here; the test expects the event to be posted once init completes.
        plugin.requestPolicys(map("user_id", "player-1"));
        plugin.onEvent(map("event", "level_up", "level", "3"));
        // Keys appear in insertion order because map builds a LinkedHashMap.
        assertEquals("{\"event\":\"level_up\",\"level\":\"3\"}", awaitPost("event").get("data").getAsString());

        // An empty parameter value is refused with result 133001 instead of being posted.
        plugin.onEvent(map("event", "level_up", "level", ""));
        host.awaitResult(133001);
    }

    @Test
    public void privacyEventIsPosted() {
        init("player-1");
        plugin.onEventForPrivacy(map("agree", "1"));
        assertEquals("{\"agree\":\"1\"}", awaitPost("privacy").get("data").getAsString());
    }

    @Test
    public void eventBeforeInitFirstInitsForTheIdThenPosts() {
        // No init is done first: the plug-in is expected to init with this user_id and tag the
        // post with the id it stores.
        plugin.onEventBefore(map("user_id", "player-2"));
        JsonObject post = awaitPost("before_init");
        assertEquals("{\"user_id\":\"player-2\"}", post.get("data").getAsString());
        assertEquals(SharedPreferencesUtils.getString("ymn_user_id"), post.get("ymn_user_id").getAsString());
    }

    @Test
    public void getYmnIdFailsBeforeInitAndAnswersTheServersIdAfter() {
        // Before init there is no id, so failure 133007 with this exact message is expected.
        plugin.getYmnId();
        assertEquals("获取失败", host.awaitResult(133007));

        init("player-1");
        plugin.getYmnId();
        assertEquals(SharedPreferencesUtils.getString("ymn_user_id"), host.awaitResult(133006));
    }

    @Test
    public void postYmnIdSendsTheChannelId() {
        // No init is needed; the channel id set on AppContext is what gets posted.
        AppContext.getInstance().setChannelId("channel-7");
        plugin.postYmnId(host.activity);
        assertEquals("{\"channel_id\":\"channel-7\"}", awaitPost("ymn_id").get("data").getAsString());
    }
}
