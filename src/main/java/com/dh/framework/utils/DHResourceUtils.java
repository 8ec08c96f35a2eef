/*
 * Resolves resource ids by name within the app's own package through Resources.getIdentifier. Thin
 * wrappers cover the drawable, id, layout, string and style types. getString goes one step further
 * and reads the text for the resolved string id. An id of 0 means the name was not found or the
 * context was null.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * @ClassName: DHResourceUtils
 * @Description: 根据名字获取资源ID
 */
public class DHResourceUtils {

    private static final String RESOURCE_STYLE = "style";

    private static final String RESOURCE_DRAWABLE = "drawable";

    private static final String RESOURCE_ID = "id";

    private static final String RESOURCE_LAYOUT = "layout";

    private static final String RESOURCE_STRING = "string";


    private static int getResourcesId(String name, String type, Context context) {
        if (context == null) {
            return 0;
        }

        int resId = 0;
        int index = 0;
        // Makes up to three getIdentifier lookups and stops at the first non-zero id; if all three
        // fail, 0 is returned.
        while (resId == 0 && index < 3) {
            resId = context.getResources().getIdentifier(name, type, context.getPackageName());
            index++;
        }
        return resId;
    }

    public static int getDrawable(String name, Context context) {
        return DHResourceUtils.getResourcesId(name, RESOURCE_DRAWABLE, context);
    }

    public static int getId(String name, Context context) {
        return DHResourceUtils.getResourcesId(name, RESOURCE_ID, context);
    }

    public static int getLayout(String name, Context context) {
        return DHResourceUtils.getResourcesId(name, RESOURCE_LAYOUT, context);
    }

    public static String getString(String name, Context context) {
        if (context == null) {
            return "";
        }

        // An unknown name resolves to id 0, and Resources.getString then throws
        // Resources.NotFoundException instead of returning "".
        return context.getResources().getString(DHResourceUtils.getStringId(name, context));
    }

    public static int getStringId(String name, Context context) {
        return DHResourceUtils.getResourcesId(name, RESOURCE_STRING, context);
    }

    public static int getStyle(String name, Context context) {
        return DHResourceUtils.getResourcesId(name, RESOURCE_STYLE, context);
    }

}
