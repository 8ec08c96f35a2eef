package com.dh.callback;

/**
 * Result of a lobby tool call: the tool's method id (500 push, 600 share, 700 survey), its
 * result code (0 success) and the result text.
 */
public interface IDHSDKCallback {
    /**
     * A resultCode other than 0 means the call did not succeed; check it before result.
     */
    void onDALVADEXResult(int methodId, int resultCode, String result);
}
