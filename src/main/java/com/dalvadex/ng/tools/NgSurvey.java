/*
 * Opens a survey URL in the SDK web view after setting web view properties and a listener that
 * only logs calls from the page.
 */
package com.dalvadex.ng.tools;

import com.dh.logsdk.log.Log;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.SdkMgr;

public class NgSurvey {


    private NgSurvey() {
        super();
    }

    private static NgSurvey instance = new NgSurvey();

    public static NgSurvey getInstance() {
        return instance;
    }

    /**
     * 打开体验调查反馈网页
     *
     * @param surveyUrl 调查反馈url
     */
    public void open(String surveyUrl) {
        // WEBVIEW_MODE设为1
        SdkMgr.getInst().setPropInt("WEBVIEW_MODE", 1);
        //Web页面回调函数
        SdkMgr.getInst().setWebViewListener(new OnWebViewListener() {
            @Override
            public void OnWebViewNativeCall(String action, String data) {
                // Calls from the page are only logged. Neither the action nor the data is passed
                // on to the game.
                Log.d("OnWebViewNativeCall, action:" + action + ", data: " + data);
            }
        }, 1);
        //设置WebView展示时是否带有关闭按钮
        SdkMgr.getInst().setPropStr("WEBVIEW_CLBTN", "1");
        //设置WebView全屏适配
        SdkMgr.getInst().setPropStr("WEBVIEW_FULLFIT", "0");
        // The mode, listener, close button and full-fit settings are reapplied on every call,
        // before the page opens.
        SdkMgr.getInst().ntOpenWebView(surveyUrl);
    }
}
