/*
 * Small working replacement of the push SDK's receiver (com.netease.pushclient): declared in the
 * manifest (through its subclass), it routes the new-id broadcast to onGetNewDevId and the
 * message broadcast to onReceiveNotifyMessage, which posts the message as a notification unless
 * the game is in front (or always, with setForceShowMsgOnFront(true)).
 */
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";
    public static final String ACTION_NEW_ID = "com.netease.pushclient.action.NEW_ID";
    private static final String TAG = "NGPush_PushClientReceiver";

    private boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_ID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_MESSAGE.equals(action)) {
            try {
                onReceiveNotifyMessage(context, NotifyMessageImpl.readFromJsonString(intent.getStringExtra("message")));
            } catch (Exception e) {
                PushLog.e(TAG, "bad message: " + e);
            }
        }
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public void onGetNewDevId(Context context, String devId) {
        PushLog.d(TAG, "new dev id: " + devId);
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (PushManagerImpl.isInFront() && !forceShowMsgOnFront) {
            PushLog.d(TAG, "game in front, message not shown: " + message);
            return;
        }
        PushManagerImpl.post(context, message.getNotifyid(), message.getTitle(), message.getMsg(),
                message.getReqid() == null ? null : "msg:" + message.getReqid());
    }
}
