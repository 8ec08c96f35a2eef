/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): a message to
 * show as a notification.
 */
package com.netease.push.utils;

public interface NotifyMessage {
    String getTitle();

    String getMsg();

    String getExt();

    int getNotifyid();

    String getReqid();

    String getChannel();

    /** The message's whole data as JSON text. */
    String getData();
}
