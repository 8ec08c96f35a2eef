package com.pelravex.project.x2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

public class RateUtil
{
    /**
     * Null or empty appID opens this package's page. An empty market_name leaves the choice of
     * store to the system.
     */
    public static void Rate(Activity activity,String market_name,String market_activity,String appID)
    {
        // Built up front but only attached when market_name is non-empty.
        ComponentName name = new ComponentName(market_name, market_activity);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if(appID == null || appID.equals(""))
        {
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));// 跳到app现在的商品页面
        }
        else
        {
            intent.setData(Uri.parse("market://details?id="+appID));// 跳到app现在的商品页面
        }

        if(market_name != null && !market_name.equals(""))
            intent.setComponent(name);
        try
        {
            // 打开应用市场的商品页面
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // Shown when no installed app can open market links.
            Toast toast = Toast.makeText( activity,activity.getResources().getString(R.string.start_app_store_faild),
                    Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.CENTER, 0, 100 );
            toast.show();
        }
    }
}
