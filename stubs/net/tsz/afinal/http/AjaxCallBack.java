/*
 * Small working replacement of the afinal library's HTTP callback (net.tsz.afinal.http): the
 * request's start, then exactly one success (the body) or failure.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public AjaxCallBack() {
    }

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
