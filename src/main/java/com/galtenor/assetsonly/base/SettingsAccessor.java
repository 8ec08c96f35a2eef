/*
 * Reads and writes static fields of a settings class, loaded through the app's class loader and
 * found by field name. Any failure, such as a missing class or field, a wrong type or a field not
 * accessible from here, only prints the stack trace. The getters then return their default, and
 * the setter does nothing.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.lang.reflect.Field;

public class SettingsAccessor {

    public static int getIntSetting(Context context, String settingName, int def) {
        try {
            ClassLoader classLoader = BaseUtil.getAppClassLoader(context);

            // getDeclaredField finds only fields declared on that class itself, not inherited
            // ones, and the null target works only for static fields.
            return Class.forName("com.galtenor.open.GlobalSettings",
                    false, classLoader).getDeclaredField(settingName).getInt(null);

        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    public static boolean getBooleanSetting(Context context, String buildSwitch, boolean def) {
        try {
            ClassLoader classLoader = BaseUtil.getAppClassLoader(context);

            Field field = Class.forName("com.galtenor.open.GlobalSettings",
                    false, classLoader)
                    .getDeclaredField(buildSwitch);

            return field.getBoolean(null);
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }


    public static void setIntSetting(Context context, String globalSettingsKey, int value) {
        try {
            Field field = Class.forName("com.galtenor.open.GlobalSettings",
                    false, BaseUtil.getAppClassLoader(context))
                    .getDeclaredField(globalSettingsKey);
            // The write changes a static field, so every later read in the same process and class
            // loader sees it, such as requestHttps checking USE_HTTP_OR_HTTPS.
            field.setInt(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
