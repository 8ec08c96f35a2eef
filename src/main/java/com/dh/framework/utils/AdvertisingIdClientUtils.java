/*
 * Reads the device's advertising id by binding to the advertising-id service and making one raw
 * binder call, so no client library is needed. The call waits up to ten seconds for the
 * connection, refuses to run on the main thread, and throws when the service is absent, cannot be
 * bound or does not connect. Once the bind succeeds, the connection is released in a finally block
 * whether the query succeeds or throws.
 */
package com.dh.framework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the device's advertising-id service for the advertising id. Blocking: it must not run
 * on the main thread. It throws when the device has no such service, and the caller falls back.
 */
public final class AdvertisingIdClientUtils {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingIdClientUtils() {
    }

    public static String getGoogleAdId(Context context) throws Exception {
        // The connection callback is delivered on the main thread, so waiting for it here on that
        // same thread would block until the timeout and never see the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // Checked first so that a device without the service fails at once with an IOException
        // instead of waiting out the timeout.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            throw new IOException("advertising id service not available");
        }
        // Capacity one: the connected callback hands its binder across threads to the poll below,
        // and a second offer is simply dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not bound");
        }
        try {
            // A null result means the callback did not arrive within 10 seconds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The request carries only the interface token; the reply holds any remote
                // exception first, which readException rethrows, and then the id string.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs even when the wait or the transaction throws, so the binding is not left open.
            context.unbindService(connection);
        }
    }
}
