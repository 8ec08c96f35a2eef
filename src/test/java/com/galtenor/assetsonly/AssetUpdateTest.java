/*
 * Drives the asset SDK's start-up against an UpdateServer. setUp stores the server's domain in
 * preferences and starts the providers, then each test runs the started services until the module
 * is downloaded and installed. Callbacks from LebianSdk land in the results list or in per-test
 * lists, and are read after the main looper is driven, either by the await poller or by advancing
 * looper time directly. Static flags in GlobalSettings and the lb.vm.version property outlive a
 * single test, so tearDown puts them back.
 */
package com.galtenor.assetsonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galtenor.assetsonly.base.AssistService;
import com.galtenor.assetsonly.base.BGReceiver;
import com.galtenor.assetsonly.base.ForwardActivity;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.main.bwbx.BwbxUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.open.GlobalSettings;
import com.pelravex.project.x2.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AssetUpdateTest {
    private Application app;
    private UpdateServer server;
    /**
     * Codes passed to LebianSdk callbacks in arrival order. The list is fresh for each test, since
     * JUnit builds a new instance per test method.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UpdateServer(100);
        // The domain and time are committed before AppStart.startProviders runs, so start-up
        // already finds the server's domain in these preferences.
        app.getSharedPreferences("lebian_base", Context.MODE_PRIVATE).edit()
                .putString("sDomain", server.getDomain())
                .putLong("last_time", System.currentTimeMillis()).commit();
        AppStart.startProviders(app);
    }

    @After
    public void tearDown() {
        // Stops the server and restores the static settings and system property that some tests
        // change, so one test's state cannot leak into the next.
        server.stop();
        GlobalSettings.USE_LEBIAN = true;
        GlobalSettings.START_CHECK_PRIVACY_PERMISSION = false;
        System.clearProperty("lb.vm.version");
    }

    /**
     * Polls the condition up to 400 times; each round runs started services, drains the main
     * looper and sleeps 25 ms. That gives at least 400 × 25 ms = 10 s of sleep before the final
     * assert fails with its message.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            AppStart.runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** Runs the start-up services: the module download and the start-up version check. */
    private void installModule() throws Exception {
        // Done once the module exists and the server has seen a /gamever.php request; the extra
        // 100 ms pause and idle below let work posted after that request reach the main looper.
        await(() -> ModuleManager.getInstance(app).sdkExists()
                && server.getRequests().stream().anyMatch(r -> r.startsWith("/gamever.php")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpDownloadsAndInstallsTheModule() throws Exception {
        installModule();
        assertEquals(1, ModuleManager.getInstance(app).getMustVer());
        // The first request the server records is the update check with the query string shown;
        // the message argument prints the actual first request on failure.
        assertTrue(server.getRequests().get(0), server.getRequests().get(0).startsWith("/chksdkupdate.php?chid=812001&sdkver=240212"));
        assertTrue(server.getRequests().contains("/files/must.zip"));
        // the integration checks all passed: no prompt
        await(() -> PreferencesHelper.getBoolean(app, "lebian_module_base", "check_imploded", false));
        // No started activity means no prompt was raised.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aModuleWithAWrongMd5IsRefused() throws Exception {
        // With setWrongMd5(true) on the server, the fetched module must not be installed.
        server.setWrongMd5(true);
        // Waits until the zip was fetched and a round of started services returns 0; the 300 ms
        // sleep then gives any install still running time to end before the absence is checked.
        await(() -> server.getRequests().contains("/files/must.zip") && AppStart.runStartedServices(app) == 0);
        Thread.sleep(300);
        assertFalse(ModuleManager.getInstance(app).sdkExists());
    }

    @Test
    public void unansweredCallsTimeOutAfterTenSeconds() throws Exception {
        installModule();
        LebianSdk.queryUpdate(app, results::add, null);
        LebianSdk.downloadFullRes(app, results::add);
        final List<Integer> proportions = new ArrayList<>();
        LebianSdk.getDownloadProportion(app, proportions::add);
        // Nine seconds of looper time deliver nothing, and the tenth delivers all three callbacks.
        // results gets them in registration order, 2 for queryUpdate then -7 for downloadFullRes,
        // and the proportion listener gets -5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[2, -7]", results.toString());
        assertEquals("[-5]", proportions.toString());
    }

    @Test
    public void aVersionFileWithoutANumberFallsBack() throws Exception {
        // Builds a zip holding only the version file, with a non-numeric body, so
        // getApkVersionCode has nothing to parse and returns 0.
        File apk = new File(app.getCacheDir(), "versioned.apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/lebian/LEBIAN_VERCODE.MF"));
            zip.write("beta".getBytes("UTF-8"));
        }
        assertEquals(0, com.galtenor.assetsonly.base.BaseUtil.getInstance(app).getApkVersionCode(apk.getPath(), false, true));
    }

    @Test
    public void fullResourceDownloadReportsProportionAndResult() throws Exception {
        installModule();
        final List<Integer> proportions = new ArrayList<>();
        // The proportion listener is registered before the download starts, so it sees the
        // intermediate reports, more than two of them, ending at 100.
        LebianSdk.getDownloadProportion(app, proportions::add);
        LebianSdk.downloadFullRes(app, results::add);
        await(() -> results.size() == 1);
        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(Integer.valueOf(100), proportions.get(proportions.size() - 1));
        assertTrue(proportions.size() > 2);
        assertTrue(LebianSdk.isDownloadFinished(app));
        // The two-argument form with false reports 256 × 1024 = 262144, while the one-argument
        // form reports 256, a factor of 1024 apart.
        assertEquals(256 * 1024, LebianSdk.getTotalSize(app, false));
        assertEquals(256, LebianSdk.getTotalSize(app));
        // Asked again after the download finished, the listener gets 100 with no looper draining,
        // since the next line reads it at once.
        LebianSdk.getDownloadProportion(app, proportions::add);
        assertEquals(Integer.valueOf(100), proportions.get(proportions.size() - 1));
    }

    @Test
    public void passThroughCallsReachTheModule() throws Exception {
        installModule();
        assertTrue(LebianSdk.isSmallPkg(app));
        assertTrue(LebianSdk.getResCachePath(app).endsWith("lebian_res"));
        // A known file downloads into the resource cache path and returns 0; an unknown name
        // returns -1.
        assertEquals(0, LebianSdk.singleFileDownload(app, "ui/login.png"));
        assertTrue(new File(LebianSdk.getResCachePath(app), "ui/login.png").isFile());
        assertEquals(-1, LebianSdk.singleFileDownload(app, "missing.png"));
        LebianSdk.closeDownload(app);
        assertTrue(BwbxUtil.downloadClosed);
        LebianSdk.openDownload(app);
        assertFalse(BwbxUtil.downloadClosed);
        assertEquals(0, LebianSdk.getCurrentDlSize(app));
        // openDownload queues a download service; emptying the queue leaves only what twiceLoad
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the download that openDownload asked for
        }
        LebianSdk.twiceLoad(app);
        // twiceLoad starts two services in order: first one with the cancel extra set, then one
        // with dlsType 2.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertTrue(cancel.getBooleanExtra("cancel", false));
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("dlsType", 0));
        // in the plug-in environment the host's package info comes from the module
        System.setProperty("lb.vm.version", "1");
        // The property set above is cleared again in tearDown; after this call
        // ModuleManager.MUST_CL is set.
        PackageInfo info = LebianSdk.getHostPackageInfo(app);
        assertNotNull(ModuleManager.MUST_CL);
        assertEquals(app.getPackageName(), info.packageName);
    }

    @Test
    public void withThePrivacyCheckOnTheModuleWaitsForConsent() throws Exception {
        installModule();
        GlobalSettings.START_CHECK_PRIVACY_PERMISSION = true;
        // After resetting process state with the privacy check on, attachBaseContext returns true
        // but leaves ModuleManager.MUST_CL null until consent is stored.
        AppStart.resetProcessState();
        assertTrue(LBSdkHelper.getInstance(app).attachBaseContext(app, app));
        assertNull(ModuleManager.MUST_CL);
        // Once "isCheck" is true in the privacy preferences, a second attach sets MUST_CL.
        app.getSharedPreferences("lebian_privacy", Context.MODE_PRIVATE).edit().putBoolean("isCheck", true).commit();
        assertTrue(LBSdkHelper.getInstance(app).attachBaseContext(app, app));
        assertNotNull(ModuleManager.MUST_CL);
    }

    @Test
    public void assistServiceAndForwardActivityRelayTheirIntent() {
        Intent broadcast = new Intent("x2.test.RELAYED");
        // AssistService given method 3 sends the param intent as a broadcast, and ForwardActivity
        // given method 1 starts its param intent as an activity.
        Intent relay = new Intent(app, AssistService.class).putExtra("method", 3).putExtra("param", broadcast);
        Robolectric.buildService(AssistService.class, relay).create().startCommand(0, 1);
        assertEquals("x2.test.RELAYED", shadowOf(app).getBroadcastIntents().get(0).getAction());

        Intent page = new Intent(Intent.ACTION_VIEW);
        Intent forward = new Intent(app, ForwardActivity.class).putExtra("method", 1).putExtra("param", page);
        ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aConnectivityChangeStartsBaseService() throws Exception {
        // Empties the started-service queue so the next service read comes from the receiver.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start-up service
        }
        new BGReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver does not start the service at once; after 3 s of looper time a service
        // starts with from set to 2.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(2, started.getIntExtra("from", 0));
    }

}
