package com.galtenor.assetsonly.base;

/**
 * One module file that the update server offers: its type (main, must, ui, zip or vm), flag,
 * address, version, size and md5.
 */
class UpdateInfo {
    final String type;
    final String flag;
    final String source;
    final int versionCode;
    final long size;
    final String md5;

    /**
     * All fields are final, so an offer never changes after construction.
     */
    UpdateInfo(String type, String flag, String source, int versionCode, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.source = source;
        this.versionCode = versionCode;
        this.size = size;
        this.md5 = md5;
    }
}
