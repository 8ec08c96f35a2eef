/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the base of a request result.
 */
package com.netease.mpay.oversea.core.request;

public class ApiResult {
}
