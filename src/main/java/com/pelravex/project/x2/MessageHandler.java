/*
 * Turns numbered messages into UI work on the owning X2UnityActivity, running on the looper of the
 * thread that created the handler. The work covers web view load, redirect and removal, opening a
 * URL, toasts, store rating, clipboard copy, exit and back-key handling, and a callback into
 * Unity. Each what code picks one case in handleMessage. msg.obj carries the payload whose type
 * that case expects, such as a String or one of the nested holder classes. Codes with no case fall
 * to default and are ignored.
 */
package com.pelravex.project.x2;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MessageHandler extends Handler
{
	/** 更新完成 */
	public static final int	UPDATE_FINISHED	                = 1000;
	/** 更新中 */
	public static final int	UPDATING	                    = 1001;
	/** 移除WebView消息 */
	public static final int	REMOVE_WEB_MSG	                = 1010;
	/** 加载WebView消息 */
	public static final int	LOAD_WEB_MSG	                = 1011;
	/** 重定向WebView消息 */
	public static final int	REDIRECT_WEB_MSG	            = 1012;

	/** 浏览器打开URL */
	public static final int	OPEN_URL	                    = 1030;
	/** 分享 */
	public static final int	SAMPLE_SHARE	                = 1040;
	/** 商店评分 */
	public static final int	RATE_APP	                    = 1050;
	/** Toast */
	public static final int	SHOW_TOAST	                    = 1060;
	/** 退出游戏 */
	public static final int	EXIT_GAME	                    = 1070;
	/** 返回键 */
	public static final int ON_KEYBACK                      = 1080;
	/** 复制到剪切板 */
	public static final int PRIMARY_CLIP                    = 1090;

	/** GM Token失败 */
	public static final int ON_GM_TOKEN_FAILED              = 1100;
	/** Activity对象 */
	private X2UnityActivity	mActivity;

	public MessageHandler(X2UnityActivity activity)
	{
		// Held for the handler's lifetime; every activity-bound case acts through it.
		this.mActivity = activity;
	}

	private void handleOpenUrl(Message msg)
	{
		// msg.obj must be a String URL, or the cast throws.
		Uri uri = Uri.parse((String) msg.obj);
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );// 启动浏览器
		// Request code 0 is passed, so any result reaches the activity tagged 0.
		mActivity.startActivityForResult( intent, 0 );
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch ( msg.what )
		{
			case UPDATING:
				// UPDATING is routed to onLeBianFailed with the full message, while
				// UPDATE_FINISHED carries no payload.
				X2SDKHelper.getInstance().onLeBianFailed(msg);
				break;
			case UPDATE_FINISHED:
				X2SDKHelper.getInstance().onLeBianFinish();
				break;
			case REMOVE_WEB_MSG:
				mActivity.removeWebView();
				break;
			case OPEN_URL:
				handleOpenUrl( msg );
				break;
			case LOAD_WEB_MSG:
				mActivity.loadWebView(msg);
				break;
			case REDIRECT_WEB_MSG:
				mActivity.redirectWebView(msg);
				break;
			case SHOW_TOAST:
				try
				{
					String Msg;
					// A payload that is not a ToastMessage throws here and is caught below, so no
					// toast is shown.
					ToastMessage toastMessage =(ToastMessage) msg.obj;
					Msg=toastMessage.text;
					Toast toast = Toast.makeText( mActivity,Msg,
							Toast.LENGTH_SHORT );
					// Centred, then moved 100 pixels down by the y offset.
					toast.setGravity( Gravity.CENTER, 0, 100 );
					toast.show();
				} catch ( Exception e )
				{
					e.printStackTrace();
				}
				break;
			case RATE_APP:
				// Empty market name and app ID make RateUtil open the store page for this app's
				// own package without naming a store component.
				RateUtil.Rate(mActivity,"","","");
				break;
			case EXIT_GAME:
				String exit_data = (String) msg.obj;
				// EXIT_GAME and ON_KEYBACK both save their String payload under the same exit_data
				// key before calling the helper, so whichever runs later overwrites the earlier
				// value.
				XGameSPUtil.getInstance(mActivity).setString("exit_data",exit_data);
				X2SDKHelper.getInstance().exitGame();
				break;
			case ON_KEYBACK:
				String keyback_data = (String) msg.obj;
				XGameSPUtil.getInstance(mActivity).setString("exit_data",keyback_data);
				X2SDKHelper.getInstance().onKeyBack();
				break;
			case PRIMARY_CLIP:
				String text = (String) msg.obj;
				mActivity.setPrimaryClip(text);
				break;
			case ON_GM_TOKEN_FAILED:
				// Calls the method OnGMTokenFailed on the Unity object AppMain with an empty
				// argument.
				UnityPlayer.UnitySendMessage("AppMain", "OnGMTokenFailed", "");
				break;
			default:
				break;
		}
	}

	/**
	 * Holder for a web view's URL, position, size and scale; its fields match the arguments of
	 * WebViewDialog.newInstance.
	 */
	public static class WebViewMessage
	{
		public String	url;
		public float	x;
		public float	y;
		public float	width;
		public float	height;
		public float scale;

		public WebViewMessage(String url,float x,float y,float width,float height,float scale)
		{
			this.url = url;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.scale = scale;
		}
	}
	public static class RateMessage
	{
		public String marketPkgName;
		public String marketActivityName;
		public String appID;

		public RateMessage(String marketPkgName, String marketActivityName, String appID)
		{
			this.marketPkgName = marketPkgName;
			this.marketActivityName = marketActivityName;
			this.appID = appID;
		}
	}
	public static class ShareMessage
	{
		public String filePath;
		public String assetFileName;
		public String text;

		public ShareMessage(String filePath, String assetFileName, String text)
		{
			this.filePath = filePath;
			this.assetFileName = assetFileName;
			this.text = text;
		}
	}
	/**
	 * Payload that the SHOW_TOAST case expects in msg.obj.
	 */
	public static class ToastMessage
	{
		public String	text;

		public ToastMessage(String text)
		{
			this.text = text;
		}
	}
}
