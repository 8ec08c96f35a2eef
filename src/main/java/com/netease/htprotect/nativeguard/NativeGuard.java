/*
 * Contract for starting the guard and loading its native library.
 */
package com.netease.htprotect.nativeguard;

import android.content.Context;

public interface NativeGuard {

    public int initialize(Context context);

    public void loadNativeLibrary(Context context);
}
