/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): a message that
 * travels from the messaging service to the receiver as JSON text.
 */
package com.netease.push.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageImpl implements NotifyMessage {
    private final String title;
    private final String msg;
    private final String ext;
    private final int notifyid;
    private final String reqid;
    private final String sound;
    private final String channel;
    private final String data;
    private final JSONObject ngpush;

    public NotifyMessageImpl(String title, String msg, String ext, int notifyid, String reqid,
                             String sound, String channel, String data) {
        this(title, msg, ext, notifyid, reqid, sound, channel, data, null);
    }

    public NotifyMessageImpl(String title, String msg, String ext, int notifyid, String reqid,
                             String sound, String channel, String data, JSONObject ngpush) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.notifyid = notifyid;
        this.reqid = reqid;
        this.sound = sound;
        this.channel = channel;
        this.data = data;
        this.ngpush = ngpush;
    }

    public String writeToJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("msg", msg);
        json.put("ext", ext);
        json.put("notifyid", notifyid);
        json.put("reqid", reqid);
        json.put("sound", sound);
        json.put("channel", channel);
        json.put("data", data);
        json.putOpt("ngpush", ngpush);
        return json.toString();
    }

    public static NotifyMessageImpl readFromJsonString(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new NotifyMessageImpl(json.optString("title", null), json.optString("msg", null),
                json.optString("ext", null), json.optInt("notifyid"), json.optString("reqid", null),
                json.optString("sound", null), json.optString("channel", null),
                json.optString("data", null), json.optJSONObject("ngpush"));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public int getNotifyid() {
        return notifyid;
    }

    @Override
    public String getReqid() {
        return reqid;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", notifyid=" + notifyid + ", channel=" + channel + "}";
    }
}
