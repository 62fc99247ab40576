/*
 * Exercises the app-update flow under Robolectric against a local stub HTTP server. setUp builds a
 * bsdiff patch from the installed APK to a slightly changed copy, then writes that patch and an
 * update manifest into a temp folder that the stub server serves. The tests check that
 * ActionReceiverService schedules an alarm and starts UpdateService, that UpdateService resumes a
 * partial patch download, and that DownloadActivity applies, installs or reports failure through
 * its listener, its caller handler and its dialogs. Statuses and message codes land in
 * copy-on-write lists that the tests poll with await.
 */
package com.renvanex.libuniverse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.renvanex.libuniverse.appUpdate.apkpath.ApkUtils;
import com.renvanex.libuniverse.appUpdate.service.ActionReceiverService;
import com.renvanex.libuniverse.appUpdate.service.UpdateService;
import com.renvanex.libuniverse.appUpdate.utils.DownloadActivity;
import com.renvanex.libuniverse.appUpdate.utils.UpdateListener;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static com.renvanex.testing.PluginHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final String BASE = "http://127.0.0.1:" + StubServer.PORT + "/update/";
    private Application app;
    private File folder;
    private byte[] newApk;
    /**
     * The bsdiff bytes that turn the installed APK into newApk; the downloaded patch file and the
     * applied APK are compared against these.
     */
    private byte[] patch;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per process; each test has a new files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        byte[] installed = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        // Arrays.copyOf pads with zero bytes, so an installed APK of N bytes gives an N+64 byte
        // target. Flipping byte 100 with 0x5a also changes existing content, so the patch must
        // carry a real edit as well as the length change.
        newApk = Arrays.copyOf(installed, installed.length + 64);
        newApk[100] ^= 0x5a;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Diff.diff writes a bsdiff patch from the old bytes to the new ones; applying it to the
        // installed APK must yield newApk exactly.
        Diff.diff(installed, newApk, out);
        patch = out.toByteArray();
        folder = Files.createTempDirectory("update").toFile();
        Files.write(new File(folder, "app-2.0.patch").toPath(), patch);
        // The manifest advertises version 2.0 with a single patch URL on the stub server.
        Files.write(new File(folder, "update.json").toPath(),
                ("{\"version\":\"2.0\",\"patch_urls\":[\"" + BASE + "app-2.0.patch\"]}").getBytes(StandardCharsets.UTF_8));
        StubServer.start();
        StubServer.serveUpdates(folder);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void receiverServiceStartsTheUpdateServiceOnStartAndOnUserPresent() {
        // Maps the key "1.0" to the manifest URL; the service is expected to pass exactly this URL
        // on as the checkURL extra.
        app.getSharedPreferences("checkURLInfo", Context.MODE_PRIVATE).edit().putString("1.0", BASE + "update.json").commit();
        ActionReceiverService service = Robolectric.buildService(ActionReceiverService.class).create().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 600000 ms is ten minutes, so creating the service must already have scheduled a
        // repeating alarm with that interval.
        assertEquals(600000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        service.onStartCommand(new Intent(), 0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(BASE + "update.json", started.getStringExtra("checkURL"));

        // The user-present broadcast is handled asynchronously, so the test polls with peek before
        // it consumes the started-service intent.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(BASE + "update.json", shadowOf(app).getNextStartedService().getStringExtra("checkURL"));
    }

    /**
     * Starts UpdateService with the given manifest URL as its checkURL extra and blocks until the
     * service calls stopSelf, so its work is finished when this returns.
     */
    private UpdateService runUpdateService(String checkURL) {
        Intent intent = new Intent(app, UpdateService.class).putExtra("checkURL", checkURL);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void updateServiceDownloadsANewerVersionResumingAPartialFileForTheDownloadToApply() throws Exception {
        // The assertions below read the version 2.0 download back from patch_2.0 in the service's
        // patch dir.
        File saved = new File(UpdateService.getPatchDir(app), "patch_2.0");
        saved.getParentFile().mkdirs();
        // Writing only the first half leaves a partial file. For a 1000-byte patch it holds 500
        // bytes, so the server must then see the range bytes=500- and the file must end up equal
        // to the whole patch.
        Files.write(saved.toPath(), Arrays.copyOf(patch, patch.length / 2));
        runUpdateService(BASE + "update.json");
        assertTrue(StubServer.updateRanges().contains("bytes=" + patch.length / 2 + "-"));
        assertArrayEquals(patch, Files.readAllBytes(saved.toPath()));
        // Snapshot of the ranges requested so far: the download below must reuse the saved patch
        // without asking the server again.
        List<String> downloads = StubServer.updateRanges();
        assertEquals("[2.0:1]", download("2.0", BASE + "app-2.0.patch").toString());
        assertEquals(downloads, StubServer.updateRanges());
        assertArrayEquals(newApk, Files.readAllBytes(new File(ApkUtils.getApkPath(app)).toPath()));

        // The next manifest names version 1.0; with the saved patch deleted, the test expects this
        // run to leave no patch_2.0 behind.
        Files.write(new File(folder, "same.json").toPath(),
                ("{\"version\":\"1.0\",\"patch_urls\":[\"" + BASE + "app-2.0.patch\"]}").getBytes(StandardCharsets.UTF_8));
        saved.delete();
        runUpdateService(BASE + "same.json");
        assertFalse(saved.exists());
    }

    /**
     * Written from the main-looper handler and the listener and read by polling await;
     * copy-on-write lists let both sides use them without locking.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> messages = new CopyOnWriteArrayList<>();

    /** Makes a DownloadActivity as its caller does; what it hears goes to statuses and messages. */
    private DownloadActivity startDownloader(String version, String... urls) {
        // Cleared on each call, so a test can drive several downloaders in turn and see only the
        // latest one's output.
        statuses.clear();
        messages.clear();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Takes a mutable copy of the URLs, the patch dir, a main-looper handler that records each
        // message's what, and a listener that records version:status pairs, followed by the
        // current time and 20.
        return new DownloadActivity(activity, new ArrayList<>(Arrays.asList(urls)), version,
                UpdateService.getPatchDir(app), caller, new UpdateListener() {
            @Override
            public void onButtonClick(int which) {
            }

            @Override
            public void onPatchApkStatus(String v, int status) {
                statuses.add(v + ":" + status);
            }
        }, System.currentTimeMillis(), 20);
    }

    /** Drives a DownloadActivity as its caller does; returns the statuses its listener heard. */
    private List<String> download(String version, String... urls) {
        DownloadActivity downloader = startDownloader(version, urls);
        // download() is called only after the caller handler has received message 14, the order
        // every test here keeps.
        await(() -> messages.contains(14));
        downloader.download();
        await(() -> !statuses.isEmpty());
        return statuses;
    }

    @Test
    public void downloadAppliesThePatchInstallsAndPassesOverAFailingUrl() throws Exception {
        // The first URL points at port 1 on the loopback address, where the connection is expected
        // to fail. The download must move on to the stub server's URL and still report a single
        // 2.0:1.
        List<String> statuses = download("2.0", "http://127.0.0.1:1/app-2.0.patch", BASE + "app-2.0.patch");
        assertEquals("[2.0:1]", statuses.toString());
        assertArrayEquals(newApk, Files.readAllBytes(new File(ApkUtils.getApkPath(app)).toPath()));

        // After the apply, an ACTION_VIEW intent with the APK mime type and a content URI must
        // have been started.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("全新版本下载完成,即刻体验!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBadPatchEndsInTheErrorDialogAndASavedStatusSkipsASecondApply() throws Exception {
        // Plain text rather than a bsdiff patch, so applying it fails and the listener must report
        // ApkUtils.ERROR_APPLY_PATCH.
        Files.write(new File(folder, "bad.patch").toPath(), "not a bsdiff patch".getBytes(StandardCharsets.UTF_8));
        assertEquals("[3.0:" + ApkUtils.ERROR_APPLY_PATCH + "]", download("3.0", BASE + "bad.patch").toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("诶呀"));

        // With 3.0 marked in HadPatchFile, the same bad patch now reports 1.
        app.getSharedPreferences("HadPatchFile", Context.MODE_PRIVATE).edit().putInt("3.0", 1).commit();
        assertEquals("[3.0:1]", download("3.0", BASE + "bad.patch").toString());
    }

    @Test
    public void aDownloadThatCannotStartOrFailsIsHeardShownAndLetsGoOfTheNetworkReceiver() throws Exception {
        // With only an unreachable URL, the failure arrives before download() is ever called:
        // status -2 and the error dialog.
        startDownloader("4.0", "http://127.0.0.1:1/app-4.0.patch");
        await(() -> !statuses.isEmpty());
        assertEquals("[4.0:-2]", statuses.toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("诶呀"));

        File gone = new File(folder, "gone.patch");
        Files.write(gone.toPath(), patch);
        DownloadActivity downloader = startDownloader("5.0", BASE + "gone.patch");
        await(() -> messages.contains(14));
        // The patch is removed from the server after the downloader is ready, so the later
        // download request fails and must report -2.
        gone.delete();
        downloader.download();
        await(() -> !statuses.isEmpty());
        assertEquals("[5.0:-2]", statuses.toString());
        // Counts the receivers whose class name starts with DownloadActivity's, which also matches
        // classes named DownloadActivity$...; none may stay registered after the failure.
        assertEquals(0, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(DownloadActivity.class.getName())).count());
    }
}
