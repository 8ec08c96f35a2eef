/*
 * Gives access to the framework's ActivityThread through reflective holders. Loading the class
 * runs FieldBinder, which fills the static holders. getActivityThread caches the current thread
 * object: it first tries a direct reflective call, and if that yields null it posts NotifyRunnable
 * to the main looper and waits up to 300 ms for it to set the shared cache.
 */
package com.galtenor.assetsonly.reflect.android.app;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.assetsonly.reflect.ClassesTarget;
import com.galtenor.assetsonly.reflect.FieldBinder;
import com.galtenor.assetsonly.reflect.NamedField;
import com.galtenor.assetsonly.reflect.RefHolder;
import com.galtenor.assetsonly.reflect.ValueHolder;

import java.util.List;

public class ActivityThreadHook {

	/**
	 * The holder fields declared below have no initializers, so the values bindFields stores
	 * during this line are not overwritten later in static initialization. Adding an initializer
	 * to one would reset it.
	 */
	public static Class activityThreadClass = FieldBinder.bindFieldsByName(ActivityThreadHook.class, "android.app.ActivityThread");

	static Object cachedActivityThread = null;

	// 当前线程对象
	@ClassesTarget(name = "currentActivityThread", value = {})
	static ValueHolder<Object> activityThread;

	public static class AppBindDataHook {
		// 类定义
		public static Class appBindDataClass = FieldBinder.bindFieldsByName(AppBindDataHook.class,
				"android.app.ActivityThread$AppBindData");

		@NamedField(name = "providers")
		public static RefHolder<List> providers;
	}

	@NamedField(name = "mBoundApplication")
	public static RefHolder<Object> boundApplication; // activityThread.mBoundApplication

	/**
	 * 获取当前线程对象。注意，可能会阻塞当前线程。
	 */
	public static synchronized Object getActivityThread() {
		// Being synchronized on the class serializes callers. The value is cached only once it is
		// non-null, so a null result is retried on the next call.
		if (cachedActivityThread == null) {
			cachedActivityThread = activityThread.invoke(null);
			if (cachedActivityThread == null) {
				cachedActivityThread = fetchOnMainThread();
			}
		}
		return cachedActivityThread;
	}

	private static Object fetchOnMainThread() {
		Handler handler = new Handler(Looper.getMainLooper());
		Object lock = new Object();
		handler.post(new NotifyRunnable(lock));
		// On the main thread, the posted runnable cannot run while this thread blocks, so no wait
		// happens and the current cache, possibly null, is returned.
		if (cachedActivityThread == null && Looper.getMainLooper() != Looper.myLooper()) {
			synchronized (lock) {
				try {
					// checked again under the lock, so a notification that came first is not waited for
					if (cachedActivityThread == null) lock.wait(300);
				} catch (InterruptedException e) {
					// An interrupt during the wait is rethrown unchecked, without declaring
					// InterruptedException.
					throw ActivityThreadHook.<RuntimeException>sneakyThrow(e);
				}
			}
		}
		return cachedActivityThread;
	}

	// 不声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
