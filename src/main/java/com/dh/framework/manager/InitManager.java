/*
 * Decides when and on which thread each registered CacheManager.Observer runs its init, based on
 * the type code the observer reports. init stores the context that every observer callback
 * receives, then loads the listed classes by name. ConfigManager calls init first with the
 * application context and later with an activity.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.util.Log;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHHookUtils;

import java.util.List;

/**
 * 初始化管理类
 *
 */
public final class InitManager {

    /**
     * 延时初始化时间
     */
    private final static int DELAY_TIME = 10000;

    /**
     * 及时初始化方式
     */
    public static final int NOW_INIT = 1001;

    /**
     * 仅在 start_type 为空时初始化
     */
    public static final int ONCE_INIT = 1002;

    /**
     * 延时初始化方式
     */
    public static final int DELAY_INIT = 1003;

    /**
     * 在主线程中初始化
     */
    public static final int SYNC_INIT = 1004;

    /**
     * 在子线程中初始化
     */
    public static final int ASYNC_INIT = 1005;

    /**
     * 上下文对象
     */
    private static Context mContext = null;

    /**
     * 初始化Application调用
     *
     * @param context
     *            {@link Context}
     */
    public static void init(Context context, List<String> applicationClasses) {
        // The context is assigned before the classes load. Any class that registers an observer
        // from a static initializer, which Class.forName runs, therefore already gets this
        // context.
        mContext = context;
        DHHookUtils.loadClass(applicationClasses);
    }

    /**
     * 注册组件观察者
     *
     * @param observer
     *            组件观察者
     */
    public static void registerObserver(final CacheManager.Observer observer) {
        try {
            // NOW_INIT calls init at once on the caller's thread. ONCE_INIT does the same, but
            // only when the cached start_type is empty. A type code matching none of the branches
            // is ignored.
            if (observer.initType() == NOW_INIT) {
                observer.init(mContext);
            } else if (observer.initType() == ONCE_INIT) {
                if ("".equals(CacheManager.getString("start_type"))) {
                    observer.init(mContext);
                }
            } else if (observer.initType() == DELAY_INIT || observer.initType() == SYNC_INIT) {
                // DELAY_INIT and SYNC_INIT both post to the main looper, with delays of 10000 ms
                // and 0 ms. SYNC_INIT therefore still waits until the current main-thread task has
                // finished.
                DHFramework.MAINLOOP_HANDLER.postDelayed(initRunnable(observer),
                        observer.initType() == DELAY_INIT ? DELAY_TIME : 0);
            } else if (observer.initType() == ASYNC_INIT) {
                // ASYNC_INIT starts a new thread for each observer.
                new Thread(initRunnable(observer)).start();
            }
        } catch (Exception e) {
            android.util.Log.e("dhunion",e.toString());
        }
    }

    private static Runnable initRunnable(final CacheManager.Observer observer) {
        return new Runnable() {
            @Override
            public void run() {
                // Exceptions need catching here because posted or threaded runs happen outside the
                // try block in registerObserver.
                try {
                    observer.init(mContext);
                } catch (Exception e) {
                    android.util.Log.e("dhunion", e.toString());
                }
            }
        };
    }

}
