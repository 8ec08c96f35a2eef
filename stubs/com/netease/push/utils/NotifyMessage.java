/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): a message to
 * show as a notification.
 */
package com.netease.push.utils;

public interface NotifyMessage {
    String getTitle();

    String getMsg();

    int getNotifyid();

    String getReqid();
}
