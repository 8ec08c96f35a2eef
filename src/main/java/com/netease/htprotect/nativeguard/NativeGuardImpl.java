package com.netease.htprotect.nativeguard;

import android.content.Context;

public class NativeGuardImpl implements NativeGuard {

    @Override
    public final int initialize(Context context) {
        if(null != context) {
            // The load runs only for a non-null context, so a null context returns 0 without
            // touching native code.
            loadNativeLibrary(context);
            return 1;
        }
        return 0;
    }

    /**
     * XORs each char of src with the key char at the same position, cycling the key. For example,
     * a key of length 4 applies key[0] to src[0] and src[4]. The output has the same length as
     * src. An empty key throws ArithmeticException from i % j.
     */
    public String xorString(String src,String key)
    {
        char[] sc = src.toCharArray();

        char[] kc = key.toCharArray();
        int i;
        int j = kc.length;
        StringBuffer buf = new StringBuffer();
        for( i=0;i<src.length();i++ )
        {
            char a,b;
            a = sc[i];
            // The modulo repeats the key so a key shorter than src still covers every char.
            b = kc[i%j];
            a = (char)(a^b);
            buf.append(a);
        }

        return buf.toString();
    }
    
    @Override
    public final void loadNativeLibrary(Context context) {
        try {
            String log = "\177Z4Yeo2~EZ#e";
            String keynamexor = "1?@\u0011";
            // The library name is stored XOR-encoded and is only recovered at run time by this
            // call.
            String key = xorString(log,keynamexor);
            // A failed load (UnsatisfiedLinkError, or LibLoadException when the APK has no such
            // entry) is swallowed below, so it leaves the caller with no signal.
            LibLoader.loadLibrary(context, key);
        } catch (UnsatisfiedLinkError | RuntimeException e) {

        }
    }
}
