package com.dh.framework.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ExecutorManager {

    /**
     * All tasks share two core threads, so long-running tasks can hold back the others.
     */
    private static ScheduledExecutorService executors = Executors.newScheduledThreadPool(2);

    /**
     * 子线程中执行
     *
     * @param runnable
     *            子线程
     */
    public static void post(Runnable runnable) {
        if (runnable != null) {
            executors.execute(runnable);
        }
    }

    /**
     * 延时执行（默认为：毫秒）
     *
     * @param runnable
     *            子线程
     * @param delay
     *            延迟时间
     */
    public static void postDelay(Runnable runnable, long delay) {
        if (runnable != null) {
            // The delay is in milliseconds here, unlike the seconds-based overloads below.
            executors.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 指定时间执行（单位：秒）
     *
     * @param runnable
     *            子线程
     * @param period
     *            间隔时间
     */
    public static void scheduleAtFixedRate(Runnable runnable, long period) {
        if (runnable != null) {
            // period is given in seconds. With period 5, runs start at 0, 5000 and 10000 ms. The
            // first run is immediate.
            executors.scheduleAtFixedRate(runnable, 0, period * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 指定时间执行（单位：秒）
     *
     * @param runnable
     *            子线程
     * @param delay
     *            间隔时间
     */
    public static void scheduleWithFixedDelay(Runnable runnable, long delay) {
        if (runnable != null) {
            // delay is given in seconds. Each run starts that long after the previous one ends,
            // and the first run is immediate.
            executors.scheduleWithFixedDelay(runnable, 0, delay * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 指定时间执行
     *
     * @param runnable
     *            子线程
     * @param initialDelay
     *            初始时间
     * @param delay
     *            间隔时间
     * @param unit
     *            时间单位 {@link TimeUnit}
     */
    public static void scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        if (runnable != null) {
            executors.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
        }
    }
}
