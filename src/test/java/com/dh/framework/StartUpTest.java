/*
 * Robolectric tests of the framework's start-up: the configuration built from meta-data and asset
 * files, CacheManager's lookup order and its scheduling of observers by init type, a DES round
 * trip, the SDK language choice, and whether the log file receives lines. Several tests read state
 * left behind when the Robolectric application started, so their assertions describe what start-up
 * did rather than calls made in the test.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;


import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDESUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationStartReadsMetaDataAndBothAssets() {
        Application app = RuntimeEnvironment.getApplication();
        // DATA holds the values checked below; the two channel numbers show the asset file's
        // values taking precedence.
        Bundle data = DHFramework.getInstance().getConf(app).DATA;
        // meta-data
        assertTrue(data.getBoolean("dh_log"));
        // dh_assets_config overrides the meta-data channels
        assertEquals(3, data.getInt("dh_mainchannel"));
        assertEquals(7, data.getInt("dh_secochannel"));
        // dh_config.json keys are copied to the preferences
        assertEquals("x2", DHSPUtils.getInstance(app).getString("dh_app_id", ""));
        assertTrue(DHAPPUtils.isOversea(app));
        // initClass.application loaded DHDeviceUtils, whose observer ran at once
        assertEquals("android", CacheManager.getString("dev_os"));
        // The session id is expected to equal getStringRandom(32), so that call must give the same
        // string each time within a run.
        assertEquals(DHDeviceUtils.getStringRandom(32), CacheManager.getString("session_id"));
    }

    @Test
    public void cachedMetaDataWinsOverPreferences() {
        CacheManager.put("dh_mode", "5");
        // dh_mode put as "5" still reads "0": a value present in the cached meta-data is returned
        // ahead of the stored one.
        assertEquals("0", CacheManager.getString("dh_mode"));
        CacheManager.put("only_in_prefs", "v");
        assertEquals("v", CacheManager.getString("only_in_prefs"));
        // A null key gives "" rather than throwing.
        assertEquals("", CacheManager.getString(null));
    }

    @Test
    public void onceInitObserverRunsOnlyWithoutStartType() {
        final int[] runs = new int[1];
        CacheManager.Observer observer = new CacheManager.Observer() {
            @Override
            public void init(android.content.Context context) {
                runs[0]++;
            }

            @Override
            public int initType() {
                return InitManager.ONCE_INIT;
            }
        };
        // Registered twice, on either side of setting start_type to "resume"; runs stays at 1, so
        // the second registration does not run the ONCE_INIT observer.
        CacheManager.registerObserver(observer);
        CacheManager.put("start_type", "resume");
        CacheManager.registerObserver(observer);
        assertEquals(1, runs[0]);

        // Sync and delayed observers run on the main thread, the delayed one after 10 s.
        for (final int type : new int[]{InitManager.SYNC_INIT, InitManager.DELAY_INIT}) {
            CacheManager.registerObserver(new CacheManager.Observer() {
                @Override
                public void init(android.content.Context context) {
                    runs[0] += type;
                }

                @Override
                public int initType() {
                    return type;
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, only the sync observer has added its type; the delayed one is still
        // pending.
        assertEquals(1 + InitManager.SYNC_INIT, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1 + InitManager.SYNC_INIT + InitManager.DELAY_INIT, runs[0]);
    }

    @Test
    public void desRoundTrip() throws Exception {
        String key = "dhunion-key-12345678";
        // Non-ASCII text checks that the round trip keeps multi-byte characters intact.
        String cipher = DHDESUtils.encryptDES("hello 你好", key);
        assertNotEquals("hello 你好", cipher);
        assertEquals("hello 你好", DHDESUtils.decryptDES(cipher, key));
    }

    @Test
    public void sdkLanguageFollowsSavedChoiceThenMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // With no saved choice, the language comes from meta-data, here "en-us".
        assertEquals("en-us", DHUIHelper.getSDKLanguage(app));
        DHSPUtils.getInstance(app).setString("dh_language", "ja-jp");
        assertEquals("ja-jp", DHUIHelper.getSDKLanguage(app));
        // "default" with a device locale that has no country applies the language alone.
        DHSPUtils.getInstance(app).setString("dh_language", "default");
        java.util.Locale.setDefault(new java.util.Locale("fr"));
        DHUIHelper.setLanguage(app);
        // "fr" has no country, so the configuration's locale string is just "fr".
        assertEquals("fr", app.getResources().getConfiguration().locale.toString());
    }

    @Test
    public void logWritesToFileWhileWriteIsOn() throws Exception {
        com.dh.logsdk.log.Log.d("written line");
        assertTrue(new String(Files.readAllBytes(com.dh.logsdk.log.Log.getLogFile().toPath()), "UTF-8")
                .contains("written line"));
        // setWrite is a static call, so the last line turns writing back on to keep the setting
        // from carrying into later tests in the same process.
        com.dh.logsdk.log.Log.setWrite(false);
        com.dh.logsdk.log.Log.d("dropped line");
        assertFalse(new String(Files.readAllBytes(com.dh.logsdk.log.Log.getLogFile().toPath()), "UTF-8")
                .contains("dropped line"));
        com.dh.logsdk.log.Log.setWrite(true);
    }
}
