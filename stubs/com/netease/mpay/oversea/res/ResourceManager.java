/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the quick-login screens' resources.
 */
package com.netease.mpay.oversea.res;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.resource.ResourceHelper;

public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public View inflate(Context context, int layout, ViewGroup parent, boolean attach) {
        return ResourceHelper.getInstance().inflate(context, layout, parent, attach);
    }

    public int getResId(int id) {
        return ResourceHelper.getInstance().resolve(id);
    }
}
