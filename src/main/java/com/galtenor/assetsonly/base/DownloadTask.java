/*
 * Holds one download's source URL, expected MD5, target path and state. The manager, the worker
 * thread and cancel all read and write these fields without locking.
 */
package com.galtenor.assetsonly.base;

import com.galtenor.assetsonly.log.Logger;

import java.io.File;

class DownloadTask {
    public String url;
    public String md5;
    public String savePath;
    public String taskId;
    protected DownloadManager.DownloadCallback callback;
    public Object tag;

    /**
     * Values set in this code: 1 new, 2 running, 3 cancelled, 4 verified and 5 failed.
     */
    public int state;
    protected int retryCount;

    public DownloadTask(String taskId, String url, String md5, String savePath, DownloadManager.DownloadCallback callback, Object tag) {
        this.taskId = taskId;
        this.url = url;
        this.md5 = md5;
        this.savePath = savePath;
        this.callback = callback;

        this.tag = tag;
        this.state = 1;
        this.retryCount = 0;
    }

    /**
     * Returns true only when the file exists and its computed MD5 equals md5 exactly. The string
     * comparison is case-sensitive, and a null digest counts as a mismatch.
     */
    public boolean verifyFile() {
        File f = new File(savePath);
        if (f.exists()) {
            String real = BaseUtil.getFileMd5(savePath);
            if (real != null && real.equals(md5)) {
                return true;
            } else {
                Logger.logDebug(DownloadManager.TAG, "verify failed, id=" + taskId + ", md5=" + md5 + ", real=" + real);
            }
        }

        return false;
    }
}
