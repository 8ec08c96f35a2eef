/*
 * Reflection helpers that resolve classes by name and create objects from them. Each one logs a
 * failure and returns null instead of throwing. The String overloads pass the result of getClass
 * into the Class overloads, so a missing class gives null at every stage. loadClass only makes the
 * named classes load and run their static initializers.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 获取类实例、静态实例的工具类
 *
 */
public class DHHookUtils {

    /**
     * 获取类的Class实例
     *
     * @param path
     *            类包路径
     * @return Class
     */
    public static Class<?> getClass(String path) {
        Class<?> clazz = null;
        try {
            // Class.forName also initializes the class, running its static initializers.
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            Log.v(e.getLocalizedMessage());
        }
        Log.v("getClass name: " + path + ", hasFound: " + clazz);
        return clazz;
    }

    /**
     * 获取类的实例对象
     *
     * @param clazz
     * @return
     */
    public static Object getClassInstance(Class<?> clazz) {
        Object object = null;
        try {
            if (clazz != null) {
                // newInstance needs an accessible no-argument constructor. Exceptions thrown by
                // that constructor are not among those caught here and propagate.
                object = clazz.newInstance();
            }
        } catch (InstantiationException e) {
            Log.v(e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.v(e.getLocalizedMessage());
        }
        Log.v("getClassInstance: " + object);
        return object;
    }

    /**
     * 获取类的实例
     *
     * @param path
     * @return
     */
    public static Object getClassInstance(String path) {
        return getClassInstance(getClass(path));
    }

    /**
     * 获取单例实例对象
     *
     * @param clazz
     * @return
     */
    public static Object getClassSingleton(Class<?> clazz) {
        Object object = null;
        if (clazz != null) {
            try {
                // getMethod finds only public methods, inherited ones included. invoke gets a null
                // receiver, so getInstance has to be static.
                Method method = clazz.getMethod("getInstance");
                object = method.invoke(null);
            } catch (NoSuchMethodException e) {
                Log.v(e.getLocalizedMessage());
            } catch (SecurityException e) {
                Log.v(e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                Log.v(e.getLocalizedMessage());
            } catch (IllegalArgumentException e) {
                Log.v(e.getLocalizedMessage());
            } catch (InvocationTargetException e) {
                // An exception thrown inside getInstance arrives wrapped here, is logged, and
                // leaves the result null.
                Log.v(e.getLocalizedMessage());
            }
        }
        Log.v("getClassSingleton: " + object);
        return object;
    }

    /**
     * 获取单例实例对象
     *
     * @param path
     * @return
     */
    public static Object getClassSingleton(String path) {
        return getClassSingleton(getClass(path));
    }

    /**
     * Loads each name in list order, and InitManager.init calls it with the configured class
     * names. Missing names are skipped and the rest still load.
     */
    public static void loadClass(List<String> vals) {
        if (vals != null && vals.size() > 0) {
            for (String val : vals) {
                try {
                    // Errors other than ClassNotFoundException, such as a failing static
                    // initializer, are not caught and propagate.
                    Class.forName(val);
                } catch (ClassNotFoundException e) {
                    // 找不到的类直接跳过
                }
            }
        }
    }
}
