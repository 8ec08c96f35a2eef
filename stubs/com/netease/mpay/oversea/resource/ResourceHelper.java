/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the login screens' resources: inflating, ids, and dimensions looked up by name.
 */
package com.netease.mpay.oversea.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.core.Sdk;

public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    public View inflate(Context context, int layout, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(context).inflate(layout, parent, attach);
    }

    public int resolve(int id) {
        return id;
    }

    /** The dimension of that name in pixels, or 0 when there is none. */
    public int getDimension(String name) {
        Context context = Sdk.getContext();
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public int getInteger(int id) {
        return Sdk.getContext().getResources().getInteger(id);
    }
}
