/*
 * Exercises the platform SDK's plug-in layer under Robolectric. Each test starts the app's content
 * providers and a fresh activity, then initSdk initialises SdkMgr with listeners that fill
 * initCodes and replies, and drains the main looper. The tests then read back what init loaded
 * (plug-ins, features, mirrored remote values, advert classes), how extend calls are answered,
 * which events the Firebase and Facebook loggers received, and which share intents NgShare
 * started. setPlugins overrides the plug-in list in the manifest meta-data and must run before
 * initSdk.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvadex.ng.tools.NgShare;
import com.dh.callback.IDHSDKCallback;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.pelravex.project.x2.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    private Activity activity;
    private final List<Integer> initCodes = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();

    /** A plug-in whose init fails. */
    public static class FailingPlugin extends SdkBase {
        public FailingPlugin(Context context) {
            super(context);
        }

        @Override
        public void init(OnFinishInitListener callback) {
            // Reports 1 at once; with this plug-in listed, aFailingPluginFailsTheInit expects 0
            // for the whole init.
            callback.finishInit(1);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Providers start before the activity is built, as they would at process start; a repeat
        // call with the same Application does nothing.
        AppStart.startProviders(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initSdk() {
        SdkMgr.init(activity);
        // Registered before ntInit so the listener is already in place while init runs.
        SdkMgr.getInst().setExtendFuncListener(replies::add, 1);
        SdkMgr.getInst().ntInit(initCodes::add);
        // Callbacks posted to the paused main looper run only when it is drained here; without
        // this step initCodes could still be empty when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPlugins(String names) {
        // Edits the package info that the shadow package manager hands out, so later reads of the
        // application meta-data see the new list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                .putString(SdkMgr.PLUGINS_META, names);
    }

    @Test
    public void initLoadsTheConfiguredPluginsAndReportsSuccess() throws Exception {
        initSdk();
        assertEquals(1, initCodes.size());
        int code = initCodes.get(0);
        // Both 0 and 2 are ruled out; 0 is the code the failing plug-in test expects.
        assertTrue(code != 0 && code != 2);
        assertTrue(SdkMgr.getInst().getPlugins().get(0) instanceof SdkFirebaseAnalytics);
        assertTrue(SdkMgr.getInst().hasFeature("INNER_MODE_NO_PAY"));
        assertFalse(SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW"));
        // remote values are mirrored into the properties once fetched
        assertEquals("60", SdkMgr.getInst().getPropStr("max_level"));
        // the advert classes: SdkFacebook at once, SdkFirebase once the analytics plug-in retries
        assertTrue(AdvertMgr.getInst().getLoadedClasses().contains("com.netease.advertSdk.SdkFacebook"));
        // Each round moves fake time on by 2 s so scheduled retries fire, then sleeps 20 ms of
        // real time for background work. That gives at most 50 rounds: 100 fake seconds and about
        // one real second.
        for (int i = 0; i < 50 && AdvertMgr.getInst().getLoadedClasses().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        assertEquals("com.netease.advertSdk.SdkFirebase", AdvertMgr.getInst().getLoadedClasses().get(1));
        // events reach the advert classes that their ad_channel names, pauses the Facebook one
        SdkMgr.getInst().ntTrackCustomEvent("ad_purchase", "{\"ad_channel\":\"firebase,facebook\",\"FB_VALUE2SUM\":\"5\"}");
        // Pausing after the event fixes the order in the Facebook log. The purchase comes first,
        // worth 5.0 taken from FB_VALUE2SUM, whose key does not appear in the logged bundle; the
        // deactivation follows.
        SdkMgr.getInst().handleOnPause();
        assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().toString().contains("ad_purchase Bundle["));
        assertTrue(AppEventsLogger.getLoggedEvents().toString(), AppEventsLogger.getLoggedEvents().toString()
                .contains("ad_purchase 5.0 Bundle[{ad_channel=firebase,facebook}], fb_mobile_deactivate_app 0.0 {}"));
    }

    @Test
    public void aFailingPluginFailsTheInit() {
        // The nested class goes in by its binary name, with a dollar sign; both comma-separated
        // entries are expected to become plug-ins.
        setPlugins("com.netease.ntunisdk.SdkFirebaseAnalytics,com.netease.ntunisdk.PlatformSdkTest$FailingPlugin");
        initSdk();
        assertEquals(2, SdkMgr.getInst().getPlugins().size());
        assertEquals(Integer.valueOf(0), initCodes.get(0));
    }

    @Test
    public void extendCallsReachTheAnalyticsPluginAndItsRepliesTheGame() throws Exception {
        initSdk();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getString\",\"channel\":\"firebase_analytics\",\"key\":\"welcome_message\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getLong\",\"channel\":\"other\",\"key\":\"max_level\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setUserId\",\"channel\":\"firebase\",\"value\":\"u-9\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getAppInstanceId\",\"channel\":\"firebase\"}");
        // Four calls go out but only two replies are expected, and the first carries the remote
        // welcome string; the setUserId call must still reach Firebase.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, replies.size());
        assertEquals("Welcome to X2", new JSONObject(replies.get(0)).getString("result"));
        assertTrue(new JSONObject(replies.get(1)).getBoolean("suc"));
        assertEquals("u-9", FirebaseAnalytics.getInstance(activity).getUserId());
    }

    @Test
    public void sharesGoThroughTheShareSheetAndReachTheLobbyCallback() {
        initSdk();
        final List<String> results = new ArrayList<>();
        // Each result is kept as methodId:code. The link and the first photo each give 600:0, and
        // the photo with neither image nor bitmap gives 600:1.
        IDHSDKCallback callback = (methodId, code, text) -> results.add(methodId + ":" + code);
        NgShare.getInstance().init(activity, callback);

        HashMap<String, String> link = new HashMap<>();
        link.put("platform", "facebook");
        link.put("contentURL", "https://game.example/x2");
        NgShare.getInstance().shareLinks(activity, link, callback);
        // No app is targeted directly: a chooser is started, and the send intent is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://game.example/x2", send.getStringExtra(Intent.EXTRA_TEXT));

        HashMap<String, Object> photo = new HashMap<>();
        photo.put("platform", "line");
        photo.put("imageURI", "file:///sdcard/shot.png");
        NgShare.getInstance().sharePhoto(activity, photo, callback);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());

        // no image and no bitmap: nothing to share
        photo.remove("imageURI");
        NgShare.getInstance().sharePhoto(activity, photo, callback);
        assertEquals("[600:0, 600:0, 600:1]", results.toString());
    }

}
