/*
 * Plain stand-in for the asset-update SDK's prompt screen (action startPromptActivity): it shows
 * the error text it is given.
 */
package com.galtenor.assetsonly.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PromptActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra("errContent");
        String message = getIntent().getStringExtra("errMsg");
        TextView text = new TextView(this);
        text.setText("Integration error " + getIntent().getIntExtra("dialogtype", 0) + "/"
                + getIntent().getIntExtra("mergeErrType", 0) + ": "
                + (content != null ? content : message != null ? message : ""));
        setContentView(text);
    }
}
