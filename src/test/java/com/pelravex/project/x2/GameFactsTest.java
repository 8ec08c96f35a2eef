/*
 * Checks the facts X2JniHelper reports to the game engine against the Robolectric device. These
 * include start-up results, device and app details, network type, disk and memory figures, toast,
 * vibration and brightness. Most checks read state as it is. The disk, network, brightness and
 * operator checks first set shadow state, then read it back through the helper.
 */
package com.pelravex.project.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameFactsTest extends GameTestBase {

    @Test
    public void startUpInitialisesEverySdkAndTellsTheEngine() {
        // The first message the engine receives reports the SDK init with the value 1.
        assertEquals("UnitySendMessage AppMain.On163SDKInitSuccess(1)", sent().get(0));
        assertNotNull(InitProxy.sUploadFilePath);
        assertEquals("x2", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        assertEquals("1.0.100", SdkMgr.getInst().getPropStr("RESOURCE_VERSION"));
        // The push registration id is checked only for its length of 32 characters.
        assertEquals(32, X2JniHelper.getNGPushRegIdJNI().length());
        assertTrue(SdkMgr.getInst().getPlugins().get(0) instanceof com.netease.ntunisdk.SdkFirebaseAnalytics);
        // an interrupted permission request gives no results and is handed on quietly
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals(java.util.Locale.getDefault().getLanguage(), X2JniHelper.getSystemLanguageJNI());
        assertEquals(java.util.Locale.getDefault().getCountry(), X2JniHelper.getSystemLocationJNI());
        assertEquals(Build.BRAND, X2JniHelper.getBrandJNI());
        assertEquals(Build.MODEL, X2JniHelper.getModelJNI());
        assertEquals(35, X2JniHelper.getOsVerJNI());
        assertEquals("com.pelravex.project.x2", X2JniHelper.getPkgNameJNI());
        assertTrue(X2JniHelper.getTotalMemoryJNI() > 0);
        assertTrue(X2JniHelper.getAvailMemoryJNI() > 0);
        assertTrue(X2JniHelper.getApplicationUsedMemoryJNI() > 0);
        // disk figures: the data directory and the mounted external storage together
        assertTrue(X2JniHelper.getDeviceAvailableDiskSizeJNI() > 0);
        // registerStats takes total, free and available blocks. The total size adds 1000 + 2000 =
        // 3000 blocks. The available size uses the available counts, 300 + 800 = 1100, not the
        // free ones. Each block is 4096 bytes.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 400, 300);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 2000, 900, 800);
        assertEquals(3000L * 4096, X2JniHelper.getTotalDiskSizeJNI());
        assertEquals(1100L * 4096, X2JniHelper.getDeviceAvailableDiskSizeJNI());
        assertEquals(1, X2JniHelper.isPackageExistJNI("com.pelravex.project.x2"));
        assertEquals(0, X2JniHelper.isPackageExistJNI("com.example.absent"));
        // The same meta-data value reads as the string 812001 or as the int 812001; a missing key
        // returns the given default.
        assertEquals("812001", X2JniHelper.getMetaStringJNI("MainChId", "x"));
        assertEquals("x", X2JniHelper.getMetaStringJNI("absent", "x"));
        assertEquals(812001, X2JniHelper.getMetaIntJNI("MainChId", 0));
        assertEquals("1.0", X2JniHelper.getPublishVersionJNI());
        assertEquals("100", X2JniHelper.getLebianVersionJNI());
        assertEquals("google_play", X2JniHelper.getGameCHJNI());
        // With no display cutout, both width and height come back as zero.
        assertEquals("{\"W\":0,\"H\":0}", X2JniHelper.getNotchSizeJNI());
        assertEquals(activity.getEmulatorProperty(), X2JniHelper.getEmulatorPropertyJNI());
        JSONObject params = JSON.parseObject(X2JniHelper.getUniSdkParam163JNI());
        assertEquals("android", params.getString("os_name"));
        assertEquals(86, params.getIntValue("nation"));
        // device_model carries the manufacturer, not Build.MODEL; udid, is_root and imei are only
        // checked to be present.
        assertEquals(Build.MANUFACTURER, params.getString("device_model"));
        assertTrue(params.containsKey("udid") && params.containsKey("is_root") && params.containsKey("imei"));
    }

    /**
     * Installs an active network of the given type and subtype. newInstance has no parameter for
     * the subtype name, so it is set directly on the field that getSubtypeName reads.
     */
    private void network(int type, int subtype, String subtypeName, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
        if (subtypeName != null) {
            org.robolectric.util.ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeMapping() {
        // Subtypes use the TelephonyManager numbers. 13 gives 4G, 3 and 17 give 3G, 2 gives 2G,
        // and 20, named NR, comes back as NR. A disconnected mobile network or an Ethernet one
        // reads as None.
        network(ConnectivityManager.TYPE_WIFI, 0, null, true);
        assertEquals("WiFi", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 13, "LTE", true);
        assertEquals("4G", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 3, "UMTS", true);
        assertEquals("3G", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 2, "EDGE", true);
        assertEquals("2G", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 17, "TD-SCDMA", true);
        assertEquals("3G", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 20, "NR", true);
        assertEquals("NR", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_MOBILE, 13, "LTE", false);
        assertEquals("None", X2JniHelper.getNetworkTypeJNI());
        network(ConnectivityManager.TYPE_ETHERNET, 0, null, true);
        assertEquals("None", X2JniHelper.getNetworkTypeJNI());
    }

    @Test
    public void toastVibrateAndBrightness() {
        X2JniHelper.showToastJNI("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        X2JniHelper.mobileVibrateJNI(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // -1 passes through unchanged and 0 is raised to 1/255 rather than 0. Other levels are
        // divided by 255, so 128 gives about 0.502 and 255 gives 1.
        int[] levels = {-1, 0, 128, 255};
        float[] expected = {-1f, 1f / 255f, 128f / 255f, 1f};
        for (int i = 0; i < levels.length; i++) {
            X2JniHelper.setScreenBrightnessJNI(levels[i]);
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            assertEquals(expected[i], attributes.screenBrightness, 1e-6);
        }
        // The stored system setting is read back unchanged.
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 77);
        assertEquals(77, X2JniHelper.getSystemBrightnessJNI());
        // The ISP reported is the SIM operator name.
        shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        assertEquals("Carrier", X2JniHelper.getNetworkISPJNI());
    }
}
