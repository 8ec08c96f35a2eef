/*
 * Receives callbacks from the push client library. New device IDs are only logged. Incoming
 * notification messages are logged, forced to display even while the app is in front, and then
 * passed to the base class for its normal handling.
 */
package com.pelravex.project.x2;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class MyPushClientReceiver extends PushClientReceiver
{

	/**
	 * Resolves to NGPush_MyPushClientReceiver.
	 */
	public static final String	TAG	   = "NGPush_" + MyPushClientReceiver.class.getSimpleName();

	private static final Random	random	= new Random( System.currentTimeMillis() );

	@Override
	public void onGetNewDevId(Context context, String regid)
	{
		Log.d( TAG, "onGetNewDevId" );
		Log.d( TAG, "regid:" + regid );
		return;
	}

	@Override
	public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage)
	{
		Log.i( TAG, "onReceiveNotifyMessage" );
		Log.d( TAG, "notifyMessage=" + notifyMessage );
		
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = 0;
		
		
		resId = resources.getIdentifier( "ic_alarm_on_black_24dp", "drawable", packageName );
		
		// Set before the super call, so the base handling sees the flag for this message.
		setForceShowMsgOnFront( true );
		
		super.onReceiveNotifyMessage( context, notifyMessage );
		return;
	}
}
