/*
 * Holds the shared log tag, the result codes (0 ok, 1 fail, 2 cancel) and the request codes that
 * callbacks pass to say which feature reported a result.
 */
package com.dalvadex.ng.tools;

public abstract class DHConst {

    public static final String LOG_TAG = "DHUnion";

    /**
     * 成功
     */
    public static final int RET_OK = 0;
    /**
     * 失败
     */
    public static final int RET_FAIL = 1;

    /**
     * 取消
     */
    public static final int RET_CANCEL = 2;

    /**
     * 网易push初始化
     */
    public static final int REQ_PUSH_INIT = 500;

    /**
     * 分享
     */
    public static final int REQ_SHARE = 600;

    /**
     * 体验调查
     */
    public static final int REQ_NG_SURVEY = 700;
}
