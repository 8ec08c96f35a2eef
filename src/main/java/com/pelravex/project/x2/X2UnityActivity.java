/*
 * Main Unity activity of the app. It loads the FMOD native libraries, sets up the window and notch
 * handling, fills the shared static fields and then starts X2SDKHelper. After calling super, each
 * lifecycle callback is forwarded to X2SDKHelper. It keeps the navigation bar hidden by reapplying
 * immersive flags shortly after resume, focus gain and volume key presses. Other code reaches it
 * through the static mainActivity and messageHandler fields. queryUpdate reports update results
 * through messageHandler, while loadWebView, removeWebView and redirectWebView manage a single
 * WebViewDialog from handler messages.
 */
package com.pelravex.project.x2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.galtenor.assetsonly.IQueryUpdateCallback;
import com.galtenor.assetsonly.LebianSdk;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.pelravex.project.x2.notchfit.NotchFit;
import com.pelravex.project.x2.notchfit.args.NotchProperty;
import com.pelravex.project.x2.notchfit.args.NotchScreenType;
import com.pelravex.project.x2.notchfit.core.OnNotchCallBack;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class X2UnityActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate before X2SDKHelper.init, which reads it. It is null until then, and each new
     * instance's onCreate replaces it.
     */
    public static X2UnityActivity mainActivity = null;
    public static MessageHandler messageHandler = null;
    public static final String TAP_SOCIAL = "taptap://taptap.com/app?tab_name=review&app_id=162615";
    public static final String TAP_UPDATE = "taptap://taptap.com/app?app_id=162615&source=outer|update";
    /**
     * Read once when the class loads, so a later locale change on the device is not picked up by
     * these fields.
     */
    public static String COUNTRY_CODE = Locale.getDefault().getCountry();
    public static String LANGUAGE = Locale.getDefault().getLanguage();
    /**
     * Holds at most one dialog: loadWebView does nothing while it is set, and removeWebView clears
     * it.
     */
    private WebViewDialog webViewDialog = null;

    /**
     * Filled by the NotchFit callback. Until that callback runs, getNotchSize reports a width and
     * height of 0.
     */
    private int notchWidth = 0;
    private int notchHeight = 0;
    /**
     * Holds the EmulatorCheckUtil result from onCreate; it stays 0 if that call throws.
     */
    private int emulatorProperty = 0;

    static {
        System.loadLibrary("fmod");
        System.loadLibrary("fmodL");
        System.loadLibrary("fmodstudio");
        System.loadLibrary("fmodstudioL");
    }

    /**
     * Uses reflection on ActivityThread to set mHiddenApiWarningShown to true for the current
     * process. Below API P it does nothing, and any reflection failure is only printed.
     */
    private void disableApiDialog() {//禁用Android P 及以上版本API限制弹窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // The pixel format is set on the window before super.onCreate runs.
        getWindow().setFormat(PixelFormat.RGB_565);
        super.onCreate(bundle);

        disableApiDialog();

        // Both static fields must be assigned before X2SDKHelper.init, which uses mainActivity
        // throughout and passes both fields to DALVADEXHelper.
        mainActivity = this;
        messageHandler = new MessageHandler(mainActivity);
        getWindow().getDecorView().setKeepScreenOn(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The callback's locals shadow the fields, so it writes through X2UnityActivity.this.
        // getNotchSize reads whatever values have arrived so far.
        NotchFit.fit(mainActivity, NotchScreenType.FULL_SCREEN, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                int notchHeight = property.getNotchHeight();
                int notchWidth = property.getNotchWidth();
                X2UnityActivity.this.notchWidth = notchWidth;
                X2UnityActivity.this.notchHeight = notchHeight;
                System.err.println(notchHeight + "============" + notchWidth);
            }
        });
        // init runs before X2SDKHelper.onCreate, which has an empty body.
        X2SDKHelper.getInstance().init();
        X2SDKHelper.getInstance().onCreate();
        this.hideNavBar();
        // In debuggable builds, a "Debug" toast is shown through X2JniHelper.
        if(AppUtil.isApkDebugable()){
            X2JniHelper.showToastJNI("Debug");
        }
        // A failing emulator check is only printed, which leaves emulatorProperty at 0.
        try {
            emulatorProperty = EmulatorCheckUtil.getSingleInstance().readSysProperty(mainActivity);
            System.out.println("EmulatorCheckUtil "+ emulatorProperty);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the notch size as JSON with keys W and H; a 100 by 80 notch gives W 100 and H 80.
     */
    public String getNotchSize() {
        Map<String,Integer> map = new HashMap<>();
        map.put("W",notchWidth);
        map.put("H",notchHeight);
        return JSON.toJSONString(map);
    }

    public int getEmulatorProperty(){
        return emulatorProperty;
    }

    /**
     * Builds an NTAssociatedFile from the bug text and posts it, with bugDesc, through the crash
     * reporter that X2SDKHelper.init started.
     */
    public void postBug163(String bug , String bugDesc) {
        NTAssociatedFile associatedFile = NTCrashHunterKit.sharedKit().initWithFile("crash",bug,null,null);
        NTCrashHunterKit.sharedKit().postFile(associatedFile,null,bugDesc);

    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. The callers here are
     * lifecycle, focus and key callbacks on the main thread, so hideNavBar runs there 200 ms
     * later.
     */
    private void executeDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                X2UnityActivity.this.hideNavBar();
            }
        }, 200L);
    }

    private void hideNavBar() {
        try {
            // Below API 19 only low profile is used; from API 19 on the full immersive set is
            // applied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    View decorView = this.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Each lifecycle override below calls super before the matching X2SDKHelper method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        X2SDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        X2SDKHelper.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        X2SDKHelper.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. X2SDKHelper then checks isFinishing() and may call
        // System.exit(0), so in that case nothing placed after this line would run.
        X2SDKHelper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        X2SDKHelper.getInstance().onNewIntent(intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.w("debug", "VolumeKeuDown");
            // Reapplies the hidden navigation bar 200 ms after a volume key press.
            this.executeDelayed();
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        X2SDKHelper.getInstance().onPause();
        System.err.println("===========onPause===============");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.GROUP_ALL: {
                // The grant results are read but not used; an interrupted request gives an empty
                // grantResults array.
                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
            }
            case PermissionUtil.GROUP_DEVICE_ID: {
                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        X2SDKHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        X2SDKHelper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        X2SDKHelper.getInstance().onResume();
        // Every resume schedules hideNavBar 200 ms later.
        this.executeDelayed();
        System.err.println("===========onResume===============");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        X2SDKHelper.getInstance().onSaveInstanceState(bundle);
    }


    @Override
    protected void onStart() {
        super.onStart();
        X2SDKHelper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        X2SDKHelper.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus schedules hideNavBar; losing focus just logs.
        if (!hasFocus) {
            System.err.println("===========onWindowLostFocus===============");
        } else {
            System.err.println("===========onWindowHasFocus===============");
            this.executeDelayed();
        }
        X2SDKHelper.getInstance().onWindowFocusChanged(hasFocus);
    }


    /**
     * Returns at once. The result reaches the game only through the messages the callback sends to
     * messageHandler.
     */
    public void queryUpdate() {
        System.err.println("queryUpdate====================1");
        IQueryUpdateCallback callback = new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                Log.d("MainActivity", "onResume result=" + result);
                // Results 2 and 3 are sent as UPDATE_FINISHED (no update); every other result is
                // sent as UPDATING with the result code boxed in obj.
                if (result == 2 || result == 3) {
                    Message message = new Message();
                    message.what = MessageHandler.UPDATE_FINISHED;
                    messageHandler.sendMessage(message);
                    System.err.println("queryUpdate====================noupdate");
                } else {
                    Message message = new Message();
                    message.what = MessageHandler.UPDATING;
                    message.obj = result;
                    messageHandler.sendMessage(message);
                    System.err.println("queryUpdate====================needupdate");
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this new thread a message loop before the query runs.
                // Looper.loop then blocks the thread until that looper quits.
                Looper.prepare();

                LebianSdk.queryUpdate(X2UnityActivity.this, callback, null);
                Looper.loop();
            }
        }).start();
        System.err.println("queryUpdate====================1");
    }


    /**
     * @param mailMessage  包含mailContent,mailAddress,mailTitle,hintText
     */
    public void sendMail(String mailMessage) {
        // Reads the four fields from the JSON text with JsonHelper, then builds a mailto intent
        // and shows a chooser titled with hintText. Exceptions from building or starting the
        // intent are swallowed, so the caller gets no error.
        final String mailAddress = JsonHelper.getValueFromJson("mailAddress", mailMessage);
        final String mailContent = JsonHelper.getValueFromJson("mailContent", mailMessage);
        final String mailTitle = JsonHelper.getValueFromJson("mailTitle", mailMessage);
        final String hintText = JsonHelper.getValueFromJson("hintText", mailMessage);
        // The intent is started on the UI thread, whichever thread calls sendMail.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("mailto:" + mailAddress);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    //设置邮件标题
                    intent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
                    //设置邮件内容
                    intent.putExtra(Intent.EXTRA_TEXT, mailContent);
                    //弹出对话框
                    X2UnityActivity.mainActivity.startActivity(Intent.createChooser(intent, hintText));
                } catch (Exception e) {

                }
            }
        });
    }

    public void setPrimaryClip(final String info) {
        // Copies info to the clipboard as plain text with the label "Label", going through
        // mainActivity rather than this.
        ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(mainActivity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", info);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Creates a dialog only when none exists, so a second call before removeWebView is ignored.
     * msg.obj must be a MessageHandler.WebViewMessage; its url, position, size and scale go
     * straight to WebViewDialog.newInstance.
     */
    public void loadWebView(Message msg) {
        if (webViewDialog == null) {
            MessageHandler.WebViewMessage webViewMessage = ((MessageHandler.WebViewMessage) msg.obj);
            webViewDialog = WebViewDialog.newInstance(webViewMessage.url, webViewMessage.x, webViewMessage.y, webViewMessage.width, webViewMessage.height, webViewMessage.scale);
            webViewDialog.showDialog(getFragmentManager(), "webview_dialog");
        }
    }

    /**
     * Dismisses the dialog if there is one and always clears the field, so the next loadWebView
     * creates a new dialog.
     */
    public void removeWebView() {
        if (webViewDialog != null) {
            webViewDialog.dismissDialog();
        }
        webViewDialog = null;
    }

    /**
     * Passes msg.arg1 to the current dialog; with no dialog, the message is dropped.
     */
    public void redirectWebView(Message msg) {
        if (webViewDialog != null) {
            webViewDialog.redirectNewWebView(msg.arg1);
        }
    }
}
