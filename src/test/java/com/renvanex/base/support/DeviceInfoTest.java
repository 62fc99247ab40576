/*
 * Robolectric tests of DeviceInfo. The first checks that both packed layouts are exactly as long
 * as getPackSize reports and begin with the expected leading int. The second checks that the
 * Android ID is held only in encrypted form, both on the object and in the PL store. setUp
 * initialises SharedPreferencesUtils with the test application before each test, and the store
 * assertions depend on that.
 */
package com.renvanex.base.support;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.renvanex.ymnsdk.utilslib.security.AESGCM256;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.init(app);
    }

    /**
     * Packs one object through DataPacker into memory and returns exactly the bytes written.
     */
    private static byte[] pack(DataPackable packable) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataPacker(out).pack(packable);
        return out.toByteArray();
    }

    @Test
    public void packsExactlyItsSizeInBothLayouts() throws Exception {
        DeviceInfo info = new DeviceInfo(app);

        byte[] main = pack(info);
        assertEquals(info.getPackSize(), main.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(main));
        // The main layout must open with the int 28, followed by the length-prefixed UTF-8 bytes
        // of Build.MODEL.
        assertEquals(28, in.readInt());
        byte[] model = new byte[in.readInt()];
        in.readFully(model);
        assertEquals(Build.MODEL, new String(model, StandardCharsets.UTF_8));

        DataPackable detail = info.getDetail();
        byte[] detailBytes = pack(detail);
        assertEquals(detail.getPackSize(), detailBytes.length);
        // For the detail layout, only the leading int 30 and the total length are checked.
        assertEquals(30, new DataInputStream(new ByteArrayInputStream(detailBytes)).readInt());
    }

    @Test
    public void storesTheAndroidIdEncryptedAndInThePlStore() throws Exception {
        // A known ID lets the stored form be verified by decrypting it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");

        DeviceInfo info = new DeviceInfo(app);

        assertTrue(info.androidId.startsWith("bfdata_"));
        // The part after the "bfdata_" prefix must decrypt back to the ID set above.
        assertEquals("a1b2c3d4e5", AESGCM256.decrypt(info.androidId.substring("bfdata_".length()), ""));
        String stored = SharedPreferencesUtils.getPLStringFormSP(SharedPreferencesUtils.getPLSPName(),
                SharedPreferencesUtils.pl_androidid);
        // The store holds a JSON array of values whose text escapes each "/" as "\/". For example,
        // a value "a/b" is expected as ["a\/b"].
        assertEquals("[\"" + info.androidId.replace("/", "\\/") + "\"]", stored);
    }
}
