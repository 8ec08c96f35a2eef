/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the SDK's context and its login and game configuration, read from assets/netease_mpay_oversea_config.json: the enabled channels (and which the home screen shows), quick login and account restore.
 */
package com.netease.mpay.oversea.core;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.net.response.channel.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Sdk {
    public static final String CONFIG_ASSET = "netease_mpay_oversea_config.json";
    private static Context context;
    private static LoginConfig loginConfig = new LoginConfig();
    private static GameConfig gameConfig = new GameConfig();

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        loginConfig = new LoginConfig();
        gameConfig = new GameConfig();
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            JSONArray channels = json.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                loginConfig.channels.add(new ChannelInfo(LoginType.fromAuthKey(
                        "guest".equals(channel.getString("type")) ? "uuid" : channel.getString("type")),
                        channel.optBoolean("home")));
            }
            JSONObject quick = json.optJSONObject("quickLogin");
            loginConfig.quickLogin.enabled = quick != null && quick.optBoolean("enabled");
            SdkContext.getConfig().getQuickLoginConfig().showTitle = quick == null || quick.optBoolean("showTitle", true);
            loginConfig.restoreAccount = json.optBoolean("restoreAccount");
            gameConfig.loginAccount = json.optString("loginAccount", "");
            gameConfig.gameId = json.optString("gameId", "");
        } catch (Exception e) {
            android.util.Log.e("MpaySdk", "config not read: " + e);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public static GameConfig getGameConfig() {
        return gameConfig;
    }

    public static class QuickLoginSetting {
        public boolean enabled;
    }

    public static class LoginConfig {
        final ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        final QuickLoginSetting quickLogin = new QuickLoginSetting();
        boolean restoreAccount;

        public QuickLoginSetting getQuickLoginSetting() {
            return quickLogin;
        }

        public ArrayList<ChannelInfo> getChannelLoginTypes() {
            return new ArrayList<ChannelInfo>(channels);
        }

        public boolean isChannelEnabled(LoginType type) {
            for (ChannelInfo channel : channels) {
                if (channel.type == type) {
                    return true;
                }
            }
            return false;
        }

        public boolean isRestoreAccountEnabled() {
            return restoreAccount;
        }
    }

    public static class GameConfig {
        String loginAccount = "";
        String gameId = "";

        public boolean isChannelSupported(int channelId) {
            for (ChannelInfo channel : loginConfig.channels) {
                if (channel.type.getChannelId() == channelId) {
                    return true;
                }
            }
            return false;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public String getGameId() {
            return gameId;
        }
    }
}
