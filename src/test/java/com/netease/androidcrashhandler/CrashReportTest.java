/*
 * Starts the crash reporter kit with a project parameter in setUp. The tests check the files it
 * writes into InitProxy.sUploadFilePath, plus the return codes of the native guard's initialize.
 */
package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.htprotect.nativeguard.NativeGuardImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NTCrashHunterKit.sharedKit().init(app);
        NTCrashHunterKit.sharedKit().setParam("project", "x2");
        NTCrashHunterKit.sharedKit().startHuntingCrash();
    }

    /**
     * Returns, as UTF-8 text, the single file in the upload directory whose name ends with suffix,
     * asserting that exactly one such file exists.
     */
    private String reportEndingWith(String suffix) throws Exception {
        File[] files = new File(InitProxy.sUploadFilePath).listFiles((dir, name) -> name.endsWith(suffix));
        assertNotNull(files);
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void aHeldMainThreadWritesTheAnrReport() throws Exception {
        File anr = new File(InitProxy.sUploadFilePath, "crashhunter.anr");
        // a fresh watchdog; the test runs on the main thread: holding it past 5 s is an ANR
        com.netease.androidcrashhandler.anr.AnrProxy.getInstance().start();
        // Sleeps on the main thread in 100 ms steps, up to 150 × 100 ms = 15 s, until the ANR file
        // appears; the extra 300 ms leaves time for the report and log to be written.
        for (int i = 0; i < 150 && !anr.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertTrue(new String(Files.readAllBytes(anr.toPath()), "UTF-8").contains("Application Not Responding"));
        File[] logs = new File(InitProxy.sUploadFilePath).listFiles((dir, name) -> name.endsWith(".anrlog"));
        // The .anrlog carries the project parameter set in setUp.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("project=x2"));
    }

    @Test
    public void nativeGuardSwallowsAFailedLoad() {
        // initialize returns 0 for a null context and 1 for the application, and throws in neither
        // case.
        assertEquals(0, new NativeGuardImpl().initialize(null));
        assertEquals(1, new NativeGuardImpl().initialize(app));
    }
}
