/*
 * Performs the same three forwarding actions as AssistService, chosen by the "method" extra, from
 * an activity in onResume, and then finishes itself.
 */
package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

/**
 * 按method执行对应的操作后finish掉自身。
 */
public class ForwardActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent intent = getIntent();
            int method = intent.getIntExtra("method", 0);
            switch (method) {
                case 1:
                    //启动activity
                    Intent start = intent.getParcelableExtra("param");
                    // Starting from an activity context lets the forwarded Intent launch without
                    // adding a new-task flag.
                    startActivity(start);
                    break;
                case 2:
                    //启动服务
                    Intent startService = intent.getParcelableExtra("param");
                    BaseUtil.startService(startService, this);
                    break;
                case 3:
                    //发送广播
                    Intent sendBroadcast = intent.getParcelableExtra("param");
                    sendBroadcast(sendBroadcast);
                    break;
                default:
                    break;
            }
            Logger.logDebug("ForwardActivity", "method=" + method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish is outside the try, so the activity closes whether forwarding succeeded, failed,
        // or matched no method.
        finish();
    }
}
