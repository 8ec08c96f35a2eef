/*
 * Hooks the SDK's share-finished event to a game callback and turns a map of options into a
 * ShareInfo for link or image sharing. init must run first, because in this class results reach a
 * callback only through the listener it registers, reported as REQ_SHARE with RET_OK or RET_FAIL.
 * shareLinks and sharePhoto both write the chosen name into the public platform field before
 * checking it, then map it to a channel number and call ntShare.
 */
package com.dalvadex.ng.tools;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * 分享，点赞，应用评测，好友邀请等
 *
 */
public class NgShare {


    /**
     * These names are matched against the "platform" entry. "line" and "line2" are matched by
     * literal strings instead.
     */
    public class Const {
        public static final String TYPE_TWITTER = "twitter";
        public static final String TYPE_FACEBOOK = "facebook";
        public static final String TYPE_MESSENGER = "messenger";
    }

    private NgShare() {
        super();
    }

    /**
     * Created when the class loads, so every caller shares one object and one platform field.
     */
    private static NgShare instance = new NgShare();

    public static NgShare getInstance() {
        return instance;
    }

    /**
     * 当前要分享的目标平台类型
     */
    public String platform = "";

    /**
     * 初始化分享
     *
     * @param activity 父activity
     */
    public void init(final Activity activity, final IDHSDKCallback callback) {
        // The anonymous listener holds the callback passed here. When that callback is null, share
        // results are only logged.
        SdkMgr.getInst().setShareListener(new OnShareListener() {
            @Override
            public void onShareFinished(boolean isOK) {
                if (callback == null) {
                    Log.i(DHConst.LOG_TAG, "dalvadexCallback is null");
                } else {
                    Log.d("ng share : " + isOK);
                    // A false isOK gives RET_FAIL with a failure message, and true gives RET_OK.
                    if (!isOK) {
                        callback.onDALVADEXResult(DHConst.REQ_SHARE, DHConst.RET_FAIL, "分享失败");
                    } else {
                        callback.onDALVADEXResult(DHConst.REQ_SHARE, DHConst.RET_OK, "分享成功");
                    }
                }
            }
        }, 2);
    }

    /**
     * 弹出好友关系选择页面。
     *
     * @param activity        父activity
     * @param customVariables 自定义参数,直接传入mCfg即可
     * @param callback        回调
     */
    public void gameInvite(Activity activity, HashMap<String, String> customVariables, IDHSDKCallback callback) {
        //暂未接入
        Log.d("暂未接入好友邀请");
    }

    /**
     * 向好友赠送礼物
     *
     * @param activity        父activity
     * @param customVariables 自定义参数,直接传入mCfg即可
     * @param callback        回调
     */
    public void gameInviteBestowal(Activity activity, HashMap<String, String> customVariables, IDHSDKCallback callback) {
        //暂未接入
    }

    /**
     * 对指定id进行点赞（暂未接入）
     *
     * @param activity 父Activity
     * @param objectId 要点赞的目标对象ID
     * @param likeType 点赞类型
     * @param callback 回调
     */
    public void like(Object activity, String objectId, int likeType, IDHSDKCallback callback) {
        //暂未接入
        Log.d("暂未接入点赞");
    }

    /**
     * 应用评测
     *
     * @param activity        父Activity
     * @param customVariables 自定义参数,直接传入 mCfg 即可
     */
    public void rate(Activity activity, HashMap<String, String> customVariables) {
        //暂未接入
    }

    /**
     * 分享连接，只有在玩家选择了对应的分享渠道时才有效
     *
     * @param activity        父Activity
     * @param customVariables 自定义键值对
     * @param callback        回调
     */
    public void shareLinks(Activity activity, HashMap<String, String> customVariables, final IDHSDKCallback callback) {

        // customVariables must not be null. If DHTextUtils.isEmpty reports the platform empty, the
        // method returns before sending anything, but after the field has already been
        // overwritten.
        platform = customVariables.get("platform");
        if (DHTextUtils.isEmpty(platform)) {
            Log.e("platform 不能为空");
            return;
        }

        // Missing keys give null values, which go straight into the ShareInfo setters.
        String contentUrl = customVariables.get("contentURL");
        String contentTitle = customVariables.get("contentTitle");
        String imageUrl = customVariables.get("imageURL");
        String contentDescription = customVariables.get("contentDescription");

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setType("TYPE_LINK");
        shareInfo.setLink(contentUrl);
        shareInfo.setTitle(contentTitle);
        shareInfo.setText(contentDescription);
        shareInfo.setImage(imageUrl);

        // Maps the name to a channel number: for example "twitter" selects 111 and "line2" selects
        // 203. Any other non-empty name sets no channel, and the share is still sent.
        if (platform.equals(Const.TYPE_FACEBOOK)) {
            shareInfo.setShareChannel(108);
        } else if (platform.equals(Const.TYPE_TWITTER)) {
            shareInfo.setShareChannel(111);
        } else if (platform.equals(Const.TYPE_MESSENGER)) {
            shareInfo.setShareChannel(115);
        } else if (platform.equals("line")) {
            shareInfo.setShareChannel(114);
        } else if (platform.equals("line2")) {
            shareInfo.setShareChannel(203);
        }
        SdkMgr.getInst().ntShare(shareInfo);
    }

    /**
     * 分享本地视频（暂未接入）
     *
     * @param activity        父Activity
     * @param customVariables 自定义键值对
     * @param callback        回调
     */
    public void shareVideo(Activity activity, HashMap<String, String> customVariables, IDHSDKCallback callback) {
        //暂未接入视频分享
        Log.d("暂未接入视频分享");
    }

    /**
     * 分享本地图片,只有在玩家选择了对应的分享渠道时才有效。
     * <p>
     * imageURI为空时使用bitmap
     *
     * @param activity        父Activity
     * @param customVariables 自定义键值对
     * @param callback        回调
     */
    public void sharePhoto(Activity activity, HashMap<String, Object> customVariables, IDHSDKCallback callback) {

        // The cast assumes the value is a String. Any other type throws ClassCastException before
        // the empty check runs.
        platform = (String) customVariables.get("platform");
        if (DHTextUtils.isEmpty(platform)) {
            Log.e("platform 不能为空");
            return;
        }
        Log.e("指定类型分享:" + platform);

        String imageUri = (String) customVariables.get("imageURI");

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setType("TYPE_IMAGE");
        // The URI takes precedence, so a map holding both sends only the URI. Otherwise the
        // "bitmap" entry is cast to Bitmap, which is null if the key is absent.
        if (DHTextUtils.isEmpty(imageUri)) {
            Bitmap shareBitmap = (Bitmap) customVariables.get("bitmap");
            shareInfo.setShareBitmap(shareBitmap);
        } else {
            shareInfo.setImage(imageUri);
        }

        // Same name-to-channel mapping as in shareLinks.
        if (platform.equals(Const.TYPE_FACEBOOK)) {
            shareInfo.setShareChannel(108);
        } else if (platform.equals(Const.TYPE_TWITTER)) {
            shareInfo.setShareChannel(111);
        } else if (platform.equals(Const.TYPE_MESSENGER)) {
            shareInfo.setShareChannel(115);
        } else if (platform.equals("line")) {
            shareInfo.setShareChannel(114);
        } else if (platform.equals("line2")) {
            shareInfo.setShareChannel(203);
        }
        SdkMgr.getInst().ntShare(shareInfo);
    }

    /**
     * 多媒体分享（暂未接入）
     *
     * @param activity        父Activity
     * @param customVariables 自定义键值对
     * @param callback        回调
     */
    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> customVariables, IDHSDKCallback callback) {
        //暂未接入多媒体分享
        Log.d("暂未接入多媒体分享");
    }
}
