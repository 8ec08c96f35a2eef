/*
 * Before each test, starts the game the way Android does. It reads the app's versionCode, brings
 * up an update server and an auth server, and points the update SDK's preferences at the update
 * server. It gives the device this machine's storage and memory figures, then starts the
 * providers, builds X2UnityActivity and connects the account manager to the auth server. After
 * each test both servers stop. Subclasses drive the game with idle(), read the engine messages
 * with sent() and wait for background work with await().
 */
package com.pelravex.project.x2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.netease.mpay.oversea.login.AccountManager;

import stubserver.AuthServer;
import stubserver.UpdateServer;

/**
 * Starts the game as Android does (providers, then X2UnityActivity created and resumed) with the
 * update and auth servers up, for tests that call X2JniHelper as the engine does, and for the
 * start command. The device has this machine's storage and memory figures.
 */
@Config(shadows = ProcessMemoryShadow.class)
public abstract class GameTestBase {
    protected Application app;
    protected X2UnityActivity activity;
    protected org.robolectric.android.controller.ActivityController<X2UnityActivity> controller;
    protected UpdateServer updateServer;
    protected AuthServer auth;
    /**
     * Size of UnityPlayer's message list before this test's start-up. sent() skips everything
     * before it, so messages from earlier runs never show up.
     */
    private int sentBefore;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        updateServer = new UpdateServer(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        auth = new AuthServer();
        // commit() writes synchronously, so the domain and time are stored before the providers
        // and the activity read them.
        app.getSharedPreferences("lebian_base", Context.MODE_PRIVATE).edit()
                .putString("sDomain", updateServer.getDomain())
                .putLong("last_time", System.currentTimeMillis()).commit();
        // Captured before the providers and the activity start, so the messages sent during
        // start-up are included in sent().
        sentBefore = UnityPlayer.getSentMessages().size();
        // Runs before AppStart and the activity, so both already see the mounted storage, disk,
        // memory and brightness figures.
        deviceFigures();
        AppStart.startProviders(app);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(X2UnityActivity.class).setup();
        activity = controller.get();
        AccountManager.getInstance().setConfig(auth.getBaseUrl(), "x2-hydra-key");
        idle();
    }

    /** Mounted external storage, disk and memory figures of this machine, a screen brightness. */
    private void deviceFigures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();
        external.mkdirs();
        // Each pair is the path registered with ShadowStatFs and the host directory whose real
        // sizes are measured. The data directory is measured through the app's files directory.
        File[][] disks = {{Environment.getDataDirectory(), app.getFilesDir()}, {external, external}};
        for (File[] disk : disks) {
            ShadowStatFs.registerStats(disk[0], blocks(disk[1].getTotalSpace()),
                    blocks(disk[1].getFreeSpace()), blocks(disk[1].getUsableSpace()));
        }
        Map<String, Long> meminfo = new HashMap<>();
        // Needs a Linux /proc/meminfo. A line such as "MemTotal: 16384000 kB" gives the key
        // "MemTotal:" (colon kept) and 16384000 × 1024 bytes. If MemTotal: or MemAvailable: is
        // missing, get returns null and the unboxing below throws.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] words = line.split("\\s+");
            meminfo.put(words[0], Long.parseLong(words[1]) * 1024);
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = meminfo.get("MemTotal:");
        memory.availMem = meminfo.get("MemAvailable:");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Android's default brightness level
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
    }

    private static int blocks(long bytes) {
        // Whole blocks of ShadowStatFs.BLOCK_SIZE, rounded down. A size above Integer.MAX_VALUE
        // blocks is capped there instead of wrapping to a negative int.
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    @After
    public void stopServer() {
        updateServer.stop();
        auth.stop();
    }

    protected void idle() {
        // Runs only what is already due on the main looper. It never advances the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UnitySendMessage calls made since the game started. */
    protected List<String> sent() {
        List<String> all = UnityPlayer.getSentMessages();
        // A view of UnityPlayer's list, not a copy, so it shows later messages only when called
        // again.
        return all.subList(sentBefore, all.size());
    }

    protected void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 400 rounds of about 25 ms each, roughly 10 s plus the work itself. Each
        // round runs the started services and the main looper, because they carry the update SDK's
        // work.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            AppStart.runStartedServices(app);
            idle();
            Thread.sleep(25);
        }
        // Checked once more after the last round, so a condition met during the final round still
        // passes.
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
