/*
 * Shared result fields: success starts false and errorCode starts at 200 until a parser sets them.
 */
package com.netease.mpay.oversea.login.net;

import com.netease.mpay.oversea.core.request.ApiResult;

public class BaseResult extends ApiResult {
    public boolean success;
    public int errorCode = 200;
}
