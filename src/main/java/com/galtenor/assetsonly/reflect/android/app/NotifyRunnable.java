/*
 * Runs on the main looper, stores ActivityThreadHook's current thread object in the shared cache,
 * then wakes the thread waiting on the lock.
 */
package com.galtenor.assetsonly.reflect.android.app;

class NotifyRunnable implements Runnable {

	final Object mLock;

	NotifyRunnable(Object lock) {
		mLock = lock;
	}

	@Override
	public void run() {
		try {
			ActivityThreadHook.cachedActivityThread = ActivityThreadHook.activityThread.invoke(null);
		} finally {
			// Notifying in finally wakes the waiter even when the invoke throws.
			synchronized (mLock) {
				mLock.notify();
			}
		}
	}
}
