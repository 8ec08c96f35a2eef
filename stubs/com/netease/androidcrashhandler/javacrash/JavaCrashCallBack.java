/*
 * Small working replacement of the crash-report service (com.netease.androidcrashhandler): told
 * of each Java crash or ANR once its report is written.
 */
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable error);
}
