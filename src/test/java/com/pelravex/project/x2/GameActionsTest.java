/*
 * Drives the static entry points that X2JniHelper offers the game engine and checks their Android
 * side effects through Robolectric. These include started activities, web view dialog state,
 * alarms and notifications, the clipboard, log lines, SdkMgr properties, orders and recorded
 * extend calls, stored preferences and report files. Each test calls the helpers in the order the
 * engine would, with idle() from GameTestBase before checks that need it. Started intents are
 * consumed one at a time by nextStarted, so the assertions must follow the order in which the
 * calls started them.
 */
package com.pelravex.project.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActionsTest extends GameTestBase {

    /**
     * Pops the next started intent from the shadow activity, so each call consumes one; it returns
     * null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void leavingTheGameStartsTheRightPages() {
        X2JniHelper.openUrlJNI("https://game.example/news");
        idle();
        assertEquals("https://game.example/news", nextStarted().getDataString());
        // Empty arguments still lead to the store page of this package.
        X2JniHelper.rateAppJNI("", "", "");
        idle();
        assertEquals("market://details?id=com.pelravex.project.x2", nextStarted().getDataString());
        // These two pages are checked with no idle() before them, so each must be started during
        // the call itself.
        X2JniHelper.openTapTapSocialJNI();
        assertEquals("taptap://taptap.com/app?tab_name=review&app_id=162615", nextStarted().getDataString());
        X2JniHelper.openTapTapUpdateJNI();
        assertEquals("taptap://taptap.com/app?app_id=162615&source=outer|update", nextStarted().getDataString());
        X2JniHelper.sendMailJNI("{\"mailAddress\":\"help@game.example\",\"mailContent\":\"hi\",\"mailTitle\":\"Bug\",\"hintText\":\"Send\"}");
        // The mail intent is wrapped in a chooser, so the mailto data and the subject are read
        // from its EXTRA_INTENT.
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@game.example", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        X2JniHelper.setPrimaryClipJNI("CODE-123");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webViewDialogLoadsRedirectsAndGoes() {
        X2JniHelper.loadWebViewJNI("https://game.example/event", 0.1f, 0.1f, 0.5f, 0.25f, 1f);
        idle();
        WebViewDialog dialog = (WebViewDialog) activity.getFragmentManager().findFragmentByTag("webview_dialog");
        assertNotNull(dialog);
        // fractions of the screen size the window
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The int cast truncates: a screen 470 pixels high at 0.25 gives 117, not 118.
        assertEquals((int) (screen.widthPixels * 0.5f), dialog.getDialog().getWindow().getAttributes().width);
        assertEquals((int) (screen.heightPixels * 0.25f), dialog.getDialog().getWindow().getAttributes().height);
        WebView webView = dialog.webView;
        assertEquals("https://game.example/event", shadowOf(webView).getLastLoadedUrl());
        // Without this the shadow reports no history to go back to. The two redirect codes
        // together are expected to cause exactly one goBack and one reload.
        shadowOf(webView).setCanGoBack(true);
        X2JniHelper.webViewRedirectJNI(1);
        X2JniHelper.webViewRedirectJNI(2);
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // links: the page's own host stays in the view, another site opens in the browser
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://game.example/rules");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        assertEquals("https://game.example/rules", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://other.example/", nextStarted().getDataString());
        X2JniHelper.removeWebViewJNI();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("webview_dialog"));
    }

    @Test
    public void alarmsFromTheEngine() throws Exception {
        // Registers the alarm under an id, a title and the group stamina that stopPushJNI later
        // addresses. setOnceLaterJNI then decides the trigger time instead of the 9:00 set just
        // before it.
        X2JniHelper.newAlarmJNI("energy", "Energy full", "stamina", "");
        X2JniHelper.setAlarmTimeJNI("energy", 9, 0, 0, "");
        X2JniHelper.setOnceLaterJNI("energy", 30);
        X2JniHelper.startAlarmJNI("energy");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // once later: in 30 minutes
        long when = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(when - System.currentTimeMillis() - 30 * 60_000L) < 5_000);
        // getNextScheduledAlarm removes the alarm from the shadow's list while its PendingIntent
        // is fired, so the later null check concerns only the daily alarm.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Energy full", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        X2JniHelper.newAlarmJNI("daily", "Daily", "stamina", "");
        X2JniHelper.setAlarmTimeJNI("daily", 20, 0, 0, "");
        X2JniHelper.setWeekRepeatJNI("daily", 5);
        X2JniHelper.startAlarmJNI("daily");
        // Stopping the group cancels the scheduled daily alarm. The NgPush registry is checked
        // separately below, where energy is still counted after daily is removed.
        X2JniHelper.stopPushJNI("stamina");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        X2JniHelper.removeAlarmJNI("daily");
        assertEquals(1, com.dalvadex.ng.tools.NgPush.getInstance().getAllAlarms().length);
        X2JniHelper.removeAllAlarmsJNI();
        assertEquals(0, com.dalvadex.ng.tools.NgPush.getInstance().getAllAlarms().length);
    }

    @Test
    public void shareInviteAndLike() throws Exception {
        // Only the end of the text is checked, so anything placed before the link is allowed.
        X2JniHelper.shareJNI("facebook", "url", "https://game.example/x2");
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://game.example/x2"));
        // A real 4 by 4 PNG is written to the cache so the image shares point at an existing file.
        File shot = new File(activity.getCacheDir(), "shot.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(shot));
        X2JniHelper.shareJNI("twitter", "imageURI", shot.getAbsolutePath());
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // An image path is expected to come out as a file Uri in EXTRA_STREAM.
        assertEquals(android.net.Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
        X2JniHelper.shareJNI("line", "bitmap", shot.getAbsolutePath());
        assertEquals("image/*", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Invites and likes are only expected to write fixed log messages, which the test finds in
        // the Robolectric log.
        X2JniHelper.inviteJNI("player-1");
        X2JniHelper.likeJNI("token", 3, "player-1");
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs.contains("暂未接入好友邀请"));
        assertTrue(logs.contains("暂未接入点赞"));
    }

    @Test
    public void accountFactsRechargeAndServerEntry() {
        // The grade is passed as an int and read back as the string 30.
        X2JniHelper.enterGameServer163JNI("{\"token\":\"t\"}", "uid-7", 12, "Hero", 30);
        assertEquals("uid-7", X2JniHelper.getPropStr163JNI("USERINFO_UID"));
        assertEquals("30", X2JniHelper.getPropStr163JNI("USERINFO_GRADE"));
        // serverID is a JSON number here and comes back from the order as the string 3. The order
        // is expected first among the checked orders and still unpaid, and sdkUid is stored as the
        // UIN property.
        X2JniHelper.rechargeBy163JNI("{\"playerID\":\"p1\",\"serverID\":3,\"aid\":\"a1\",\"sdkUid\":\"s1\",\"productID\":\"gems\",\"productDes\":\"60 gems\",\"memo\":\"m\"}");
        OrderInfo order = SdkMgr.getInst().getCheckedOrders().get(0);
        assertEquals("gems", order.getProductId());
        assertEquals("3", order.getServerId());
        assertEquals(OrderInfo.OS_UNPAID, order.getOrderStatus());
        assertEquals("s1", X2JniHelper.getPropStr163JNI("UIN"));
    }

    @Test
    public void exitAndKeyBackStoreTheExitData() {
        // The back key stores its JSON unchanged under exit_data. exitGameJNI then overwrites that
        // value and finishes the activity.
        X2JniHelper.onKeyBackJNI("{\"scene\":\"town\"}");
        idle();
        assertEquals("{\"scene\":\"town\"}", XGameSPUtil.getInstance(activity).getString("exit_data", ""));
        X2JniHelper.exitGameJNI("{\"scene\":\"battle\"}");
        idle();
        assertEquals("{\"scene\":\"battle\"}", XGameSPUtil.getInstance(activity).getString("exit_data", ""));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the last extend call recorded by SdkMgr; it throws if none has been recorded.
     */
    private String lastExtendCall() {
        List<String> calls = SdkMgr.getInst().getExtendCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void extendCallsReachTheSdkAndThePlugins() throws Exception {
        X2JniHelper.ntSetPropBy163JNI("ROLE_LEVEL", "42");
        assertEquals("42", SdkMgr.getInst().getPropStr("ROLE_LEVEL"));
        X2JniHelper.DRPFReportBy163JNI("{\"type\":\"level\"}");
        // a nested "firebase" object is flattened into the event and the routing hint dropped
        X2JniHelper.ntTrackCustomEventJNI("tutorial_done", "{\"step\":5,\"firebase\":{\"map\":\"m1\"},\"ad_channel\":\"x\"}");
        List<String> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertTrue(events.contains("DRPF Bundle[{type=level}]"));
        // Bundle key order is not fixed, so either order of the two flattened keys is accepted.
        assertTrue(events.toString(), events.contains("tutorial_done Bundle[{step=5, map=m1}]")
                || events.contains("tutorial_done Bundle[{map=m1, step=5}]"));
        X2JniHelper.ntExtendFuncBy163JNI("{\"methodId\":\"getString\",\"channel\":\"firebase\",\"key\":\"welcome_message\"}");
        idle();
        // This call is checked only through the log line that shows the JSON it received.
        assertTrue(ShadowLog.getLogs().toString().contains("onExtendFuncCall json :{\"methodId\":\"getString\""));
        X2JniHelper.ntShowCompactViewBy163JNI("role-1", "https://game.example/compact", true);
        assertEquals("https://game.example/compact", nextStarted().getDataString());
        X2JniHelper.OpenSurveyUrlBy163JNI("https://survey.example/x2");
        assertEquals("https://survey.example/x2", nextStarted().getDataString());
        // Checked after both page calls, so this shows only that one of them leaves WEBVIEW_MODE
        // at 1.
        assertEquals("1", SdkMgr.getInst().getPropStr("WEBVIEW_MODE"));

        // Each GM bridge call becomes one extend call whose JSON is compared as an exact string,
        // so key order and spacing matter. The permission text goes to a property instead.
        X2JniHelper.GMBridgeOpenBy163JNI("gm-refer", "Camera is needed");
        assertEquals("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"gm-refer\"}", lastExtendCall());
        assertEquals("Camera is needed", SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS"));
        X2JniHelper.GMBridgeSetGenTokenBy163JNI("tok");
        assertEquals("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tok\"}", lastExtendCall());
        X2JniHelper.GMBridgeSetRoleBy163JNI("role-9");
        assertEquals("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"role-9\"}", lastExtendCall());
        X2JniHelper.GMBridgeCloseBy163JNI();
        assertEquals("{\"methodId\":\"ntDestroy\"}", lastExtendCall());
        // The cafe calls are parsed rather than compared as strings, so only the named keys are
        // checked; the first argument becomes cafeId under the tag cafe.
        X2JniHelper.communityCafeInitBy163JNI("app", "key", "chan");
        JSONObject init = new JSONObject(lastExtendCall());
        assertEquals("init", init.getString("methodId"));
        assertEquals("cafe", init.getString("tag"));
        assertEquals("app", init.getString("cafeId"));
        X2JniHelper.communityCafeOpenWidgetBy163JNI();
        assertEquals("startWidget", new JSONObject(lastExtendCall()).getString("methodId"));
        X2JniHelper.communityCafeCloseWidgetBy163JNI();
        assertEquals("stopWidget", new JSONObject(lastExtendCall()).getString("methodId"));
        X2JniHelper.communityCafeOpenHomeBy163JNI();
        assertEquals("startHome", new JSONObject(lastExtendCall()).getString("methodId"));
        X2JniHelper.communityCafeCloseHomeBy163JNI();
        assertEquals("stopHome", new JSONObject(lastExtendCall()).getString("methodId"));
    }

    @Test
    public void wordReviewFromTheEngine() throws Exception {
        // A clean nickname returns code 200. In the words call, the four-letter hit becomes one
        // asterisk. A nickname written in full-width letters is expected to be caught as well and
        // come back as a single asterisk.
        assertEquals(200, new JSONObject(X2JniHelper.envReviewNicknameJNI("Knight")).getInt("code"));
        JSONObject hit = new JSONObject(X2JniHelper.envReviewWordsJNI("secret", "no spam here", "{}"));
        assertEquals("no * here", hit.getString("result"));
        assertEquals("*", new JSONObject(X2JniHelper.envReviewNicknameJNI("ｃｈｅａｔ")).getString("result"));
    }

    @Test
    public void postBugAndAnUncaughtExceptionWriteReports() throws Exception {
        X2JniHelper.postBug163JNI("role-1", "the bag is empty");
        // The description file holds exactly the given text in UTF-8; desc[0] assumes at least one
        // such file exists.
        File[] desc = new File(InitProxy.sUploadFilePath).listFiles((d, n) -> n.endsWith(".desc"));
        assertEquals("the bag is empty", new String(java.nio.file.Files.readAllBytes(desc[0].toPath()), "UTF-8"));
        // The exception is raised on a separate named thread, and join waits for that thread, so
        // the crash file is written before the folder is listed. The report must name the
        // exception and carry project=x2.
        Thread engine = new Thread(X2JniHelper::testJavaExceptionJNI, "UnityMain");
        engine.start();
        engine.join();
        File[] crash = new File(InitProxy.sUploadFilePath).listFiles((d, n) -> n.endsWith(".crash"));
        String report = new String(java.nio.file.Files.readAllBytes(crash[0].toPath()), "UTF-8");
        assertTrue(report.contains("ArrayIndexOutOfBoundsException"));
        assertTrue(report.contains("project=x2"));
    }
}
