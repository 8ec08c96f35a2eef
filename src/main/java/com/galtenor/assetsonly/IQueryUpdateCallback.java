package com.galtenor.assetsonly;

/**
 * Receives the answer of queryUpdate: 2 or 3 to go on, other codes when it failed or an update is due.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
