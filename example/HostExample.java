import android.app.Application;
import android.provider.Settings;

import com.renvanex.base.support.DataPackable;
import com.renvanex.base.support.DataPacker;
import com.renvanex.base.support.DeviceInfo;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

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
