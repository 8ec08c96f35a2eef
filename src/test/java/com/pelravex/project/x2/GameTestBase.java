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

import stubserver.UpdateServer;

/**
 * Starts the game as Android does (providers, then X2UnityActivity created and resumed) with the
 * update server up, for tests that call X2JniHelper as the engine does.
 */
public abstract class GameTestBase {
    protected Application app;
    protected X2UnityActivity activity;
    protected UpdateServer updateServer;
    private int sentBefore;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        updateServer = new UpdateServer(100);
        app.getSharedPreferences("lebian_base", Context.MODE_PRIVATE).edit()
                .putString("sDomain", updateServer.getDomain())
                .putLong("last_time", System.currentTimeMillis()).commit();
        sentBefore = UnityPlayer.getSentMessages().size();
        AppStart.startProviders(app);
        activity = Robolectric.buildActivity(X2UnityActivity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() {
        updateServer.stop();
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
