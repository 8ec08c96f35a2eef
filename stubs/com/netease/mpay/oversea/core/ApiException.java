/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a failed account request; NetworkException when the server could not be reached.
 */
package com.netease.mpay.oversea.core;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;
    public final ApiError error;

    public ApiException(ApiError error) {
        super(error.msg);
        this.error = error;
    }

    public static class NetworkException extends ApiException {
        private static final long serialVersionUID = 1L;

        public NetworkException(ApiError error) {
            super(error);
        }
    }
}
