package com.pelravex.project.x2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import com.netease.mpay.oversea.login.AccountManager;

import stubserver.AuthServer;
import stubserver.UpdateServer;

/**
 * Starts the game as Android does (providers, then X2UnityActivity created and resumed) with the
 * update and auth servers up, for tests that call X2JniHelper as the engine does, and for the
 * start command.
 */
public abstract class GameTestBase {
    protected Application app;
    protected X2UnityActivity activity;
    protected org.robolectric.android.controller.ActivityController<X2UnityActivity> controller;
    protected UpdateServer updateServer;
    protected AuthServer auth;
    private int sentBefore;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        updateServer = new UpdateServer(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        auth = new AuthServer();
        app.getSharedPreferences("lebian_base", Context.MODE_PRIVATE).edit()
                .putString("sDomain", updateServer.getDomain())
                .putLong("last_time", System.currentTimeMillis()).commit();
        sentBefore = UnityPlayer.getSentMessages().size();
        AppStart.startProviders(app);
        controller = Robolectric.buildActivity(X2UnityActivity.class).setup();
        activity = controller.get();
        AccountManager.getInstance().setConfig(auth.getBaseUrl(), "x2-hydra-key");
        idle();
    }

    @After
    public void stopServer() {
        updateServer.stop();
        auth.stop();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UnitySendMessage calls made since the game started. */
    protected List<String> sent() {
        List<String> all = UnityPlayer.getSentMessages();
        return all.subList(sentBefore, all.size());
    }

    protected void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            AppStart.runStartedServices(app);
            idle();
            Thread.sleep(25);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
