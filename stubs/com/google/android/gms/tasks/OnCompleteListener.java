/*
 * Stand-in for Google Play services' task listener (part of the analytics service stand-in).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
