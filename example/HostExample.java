import android.app.Application;
import android.provider.Settings;

import com.renvanex.base.support.DataPackable;
import com.renvanex.base.support.DataPacker;
import com.renvanex.base.support.DeviceInfo;
import com.renvanex.seppellita.SepperllitaInterface;
import com.renvanex.testing.PluginHost;
import com.renvanex.ymnsdk.utilslib.appinfo.AppContext;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.map;

/**
 * The example: does what each part's caller does, under Robolectric, and prints what happens.
 * Run with: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        baseDeviceInfo(app);
        StubServer.start();
        try {
            seppellita();
        } finally {
            StubServer.stop();
        }
    }

    /** Prints each result the plug-in sent since the last call. */
    private static void printResults(PluginHost host) {
        for (String result : host.results) {
            System.out.println("  result " + result);
        }
        host.results.clear();
    }

    /** Part 2: the seppellita plug-in (133), driven as the host drives it. */
    private void seppellita() {
        System.out.println("== seppellita plug-in");
        PluginHost host = new PluginHost();
        AppContext.getInstance().setChannelId("channel-7");
        SepperllitaInterface plugin = host.load(new SepperllitaInterface());
        plugin.onResume();

        System.out.println("seppellita_get_ymn_id before init:");
        plugin.getYmnId();
        printResults(host);
        System.out.println("seppellita_init user_id=player-1:");
        plugin.requestPolicys(map("user_id", "player-1"));
        host.awaitResult(133004);
        printResults(host);
        System.out.println("seppellita_get_policy home/banner_color, then home/no_such_test:");
        plugin.getPolicys(map("page", "home", "test_name", "banner_color"));
        plugin.getPolicys(map("page", "home", "test_name", "no_such_test"));
        printResults(host);
        System.out.println("seppellita_event, then one with an empty value:");
        plugin.onEvent(map("event", "level_up", "level", "3"));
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
        PluginHost.await(() -> StubServer.posts().size() == 5);
        System.out.println("the data server stored:");
        for (JsonObject post : StubServer.posts()) {
            System.out.println("  " + post);
        }
        System.out.println("seppellita_init with the server down:");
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
        printPacked("DeviceInfo", info);
        printPacked("DeviceInfo.getDetail()", info.getDetail());
    }

    private static void printPacked(String name, DataPackable packable) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataPacker(bytes).pack(packable);
        System.out.println(name + ": wrote " + bytes.size() + " bytes, getPackSize()=" + packable.getPackSize());
    }
}
