package com.galtenor.assetsonly;

/**
 * Receives the progress of the resource download, in percent, or a negative code.
 */
public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
