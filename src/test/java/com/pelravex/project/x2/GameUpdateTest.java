/*
 * Checks how the engine's update query answers through UnitySendMessage. Before the update module
 * is installed it reports failure -2. After the start-up version request it reports finish, and
 * reports failure 4 once the update server offers a newer version. A further test checks which
 * handler codes each become a message.
 */
package com.pelravex.project.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtenor.assetsonly.base.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest extends GameTestBase {

    private String last() {
        // The latest message since start-up; throws if there is none.
        return sent().get(sent().size() - 1);
    }

    @Test
    public void withoutAModuleTheUpdateFails() throws Exception {
        X2JniHelper.queryLeBianUpdateJNI();
        // the start-up download is not run: no module is installed
        for (int i = 0; i < 200 && sent().size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("UnitySendMessage AppMain.OnLeBianFailed(-2)", last());
    }

    @Test
    public void theUpdateQueryAnswersNoUpdateOrAnUpdate() throws Exception {
        // Waits until the module is installed and the start-up version request has reached the
        // server, so the query below finds a module.
        await(() -> ModuleManager.getInstance(app).sdkExists()
                && updateServer.getRequests().stream().anyMatch(r -> r.startsWith("/gamever.php")));
        Thread.sleep(100);
        idle();
        X2JniHelper.queryLeBianUpdateJNI();
        await(() -> sent().size() > 1);
        assertEquals("UnitySendMessage AppMain.OnLeBianFinish()", last());
        updateServer.setNewestGameVersion(101);
        X2JniHelper.queryLeBianUpdateJNI();
        await(() -> sent().size() > 2);
        // Code 4 is the value BGService broadcasts as RESULT_UPDATE.
        assertEquals("UnitySendMessage AppMain.OnLeBianFailed(4)", last());
    }

    @Test
    public void messageHandlerCodes() {
        MessageHandler handler = X2UnityActivity.messageHandler;
        handler.sendMessage(handler.obtainMessage(MessageHandler.UPDATE_FINISHED));
        handler.sendMessage(handler.obtainMessage(MessageHandler.UPDATING, 3));
        handler.sendMessage(handler.obtainMessage(MessageHandler.ON_GM_TOKEN_FAILED));
        handler.sendMessage(handler.obtainMessage(MessageHandler.SAMPLE_SHARE));
        idle();
        assertEquals("[UnitySendMessage AppMain.OnLeBianFinish(), UnitySendMessage AppMain.OnLeBianFailed(3), "
                + "UnitySendMessage AppMain.OnGMTokenFailed()]", sent().subList(1, sent().size()).toString());
        assertTrue(sent().get(0).contains("On163SDKInitSuccess"));
    }
}
