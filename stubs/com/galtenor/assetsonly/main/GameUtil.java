/*
 * Plain stand-in for the asset-update SDK's downloaded game helper: switching to the full
 * resource download starts it.
 */
package com.galtenor.assetsonly.main;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

public final class GameUtil {
    private GameUtil() {
    }

    public static void switchToDownloadFullRes(Context context, int screen, boolean save, Bundle bundle) {
        BwbxUtil.downloadFullRes(context);
    }
}
