package com.galtenor.assetsonly;

/**
 * Receives the answer of downloadFullRes.
 */
public interface IDownloadFullResCallback {
    void onDownloadResult(int result);
}
