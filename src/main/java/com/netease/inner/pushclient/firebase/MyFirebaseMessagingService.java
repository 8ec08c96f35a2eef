/*
 * Receives Firebase Cloud Messaging callbacks and forwards them into the app's push client under
 * the "fcm" channel. A new token is recorded through PushManager and broadcast as a new-ID intent.
 * An incoming message may first trigger an upload of a "receiveMsg" receipt event through
 * UploadUtil. Its data payload is then packed into a NotifyMessageImpl JSON string and broadcast
 * as a message intent. Both broadcasts are limited to this app's own package.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.PushManager;
import com.netease.push.utils.Crypto;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManagerImpl;
import com.netease.pushclient.UnisdkDeviceUtil;
import com.netease.pushclient.UploadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NGPush_" + "firebase" + "_" +MyFirebaseMessagingService.class.getSimpleName();

    /**
     * The token to keep is the argument s; the FirebaseInstanceId id and token fetched below are
     * only logged.
     */
    @Override
    public void onNewToken(String s) {

        Log.d(TAG,"Refreshed token: " + s);
        String regId = FirebaseInstanceId.getInstance().getId();
        // Get new FCM registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG,"Refreshed token: " + refreshedToken+", id:"+regId);
        sendRegistrationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG,"From: " + remoteMessage.getFrom());
        Map<String,String> messageMap = remoteMessage.getData();
        String reqid = messageMap.get("reqid");

        // The receipt upload happens only when PushSetting.getVerCode reports at least 31 for this
        // package. Normal message handling below runs either way.
        if (PushSetting.getVerCode(this, this.getPackageName()) >= 31) {
            JSONObject bodyJson = new JSONObject();
            try {
                bodyJson.put("eventType", "receiveMsg");
                bodyJson.put("project", PushManagerImpl.project);
                bodyJson.put("reqId", reqid);
                bodyJson.put("packageName", this.getPackageName());
                bodyJson.put("notificationState", PushManagerImpl.checkNotifySetting());
                bodyJson.put("msgType", "2");
                bodyJson.put("channelType", "fcm");
                bodyJson.put("platform", "ad");
                bodyJson.put("timezone", UnisdkDeviceUtil.getTimeZone());
                bodyJson.put("sdkversion", "1.4.2");
                // Seconds since the epoch, narrowed to int.
                bodyJson.put("timestamp", (int)(System.currentTimeMillis() / 1000));
                if (messageMap.get("ngpush") != null) {
                    JSONObject ngpushJson = new JSONObject(messageMap.get("ngpush"));
                    Log.d(TAG, "ngpushJson: " + ngpushJson);
                    bodyJson.put("ngpush", ngpushJson);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            UploadUtil.SendRequest(bodyJson);
        }

        // Check if message contains a data payload.
        if (messageMap != null && messageMap.size() > 0) {
            Log.d(TAG,"Message data payload: " + messageMap);
            handleMessage(this,messageMap,remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG,"Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages() {

    }

    /**
     * The resulting intent carries the serialized message plus "lasttime" in epoch seconds.
     */
    private void handleMessage(Context context, Map<String,String> message, RemoteMessage remoteMessage) {
        PushLog.i(TAG, "handleMessage");
        PushLog.d(TAG, "message=" + message);
        int notifyid = 0;
        JSONObject msgJson = new JSONObject();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = message.get("title");
        String msg = message.get("msg");
        String ext = message.get("ext");
        String strNotifyid = message.get("notify_id");
        String reqid = message.get("reqid");
        // An absent or empty notify_id leaves notifyid at 0.
        if (!TextUtils.isEmpty(strNotifyid)) {
            try {
                // "123" gives 123. A value such as "abc" makes parseInt throw, so notifyid comes
                // from Crypto.getUniqueInteger instead, and the notification fields below are
                // skipped because they sit after parseInt in the same try.
                notifyid = Integer.parseInt(strNotifyid);
                // Data-only messages carry no notification payload.
                if (notification != null) {
                    try {
                        msgJson.put("click_action", notification.getClickAction());
                        msgJson.put("color", notification.getColor());
                        msgJson.put("tag", notification.getTag());
                        msgJson.put("icon", notification.getIcon());
                        msgJson.put("link", notification.getLink());
                        msgJson.put("sound", notification.getSound());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            } catch (Exception e) {
                PushLog.e(TAG, "parseInt exception:" + e.toString());
                notifyid = Crypto.getUniqueInteger(strNotifyid);
            }
        }
        PushLog.d(TAG, "title=" + title);
        PushLog.d(TAG, "msg=" + msg);
        PushLog.d(TAG, "ext=" + ext);
        PushLog.d(TAG, "notifyid=" + notifyid);
        PushLog.d(TAG, "reqid=" + reqid);
        Map<String, String> param = remoteMessage.getData();
        JSONObject ngpushJson = null;
        // Every data entry is copied into msgJson after the notification fields, so a data key
        // such as "sound" replaces the notification's value.
        for (String key : param.keySet()) {
            PushLog.d(TAG, "FirebasePushMessage key=" + key + "FirebasePushMessage value=" + param.get(key));
            try {
                msgJson.put(key, param.get(key));
                if ("ngpush".equals(key)) {
                    // The raw ngpush string is already stored before parsing. If parsing fails,
                    // ngpushJson stays null and the constructor without it is used.
                    ngpushJson = new JSONObject(param.get(key));
                    PushLog.d(TAG, "ngpushJson=" + ngpushJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        NotifyMessageImpl notifyMessage;
        if (ngpushJson != null) {
            notifyMessage = new NotifyMessageImpl(title, msg, ext, notifyid, reqid, "", "fcm", msgJson.toString(),ngpushJson);
        } else {
            notifyMessage = new NotifyMessageImpl(title, msg, ext, notifyid, reqid, "", "fcm", msgJson.toString());
        }
        String sMessage;
        try {
            sMessage = notifyMessage.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            // Returning here means nothing is broadcast for this message.
            return;
        }

        Intent intent = PushClientReceiver.createMessageIntent();
        intent.putExtra("message", sMessage);
        intent.putExtra("lasttime", System.currentTimeMillis() / 1000L);
        // Setting the package restricts delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "handleMessage, sendBroadcast");
        context.sendBroadcast(intent);
    }

    /**
     * The shown code makes no network call here; it records the token under the "fcm" channel and
     * broadcasts it.
     */
    private void sendRegistrationToServer(String token) {

        String mRegId = token;
        PushLog.d(TAG, "mRegId=" + mRegId);
        PushManager.getInstance().setRegistrationID(this, "fcm", mRegId);
        broadcastRegid(this, mRegId);
    }

    /**
     * The broadcast carries the token in the "devid" extra.
     */
    private void broadcastRegid(Context context, String regid) {
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", regid);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "broadcast regid:" + regid);
        context.sendBroadcast(intent);
    }
}
