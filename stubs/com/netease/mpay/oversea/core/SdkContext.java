/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the game's id and channel facts for the quick-login screens.
 */
package com.netease.mpay.oversea.core;

import com.netease.mpay.oversea.data.model.LoginChannel;

public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    private static final Config CONFIG = new Config();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public String getGameId() {
        return Sdk.getGameConfig().getGameId();
    }

    public boolean isChannelAvailable(int channel) {
        return Sdk.getGameConfig().isChannelSupported(channel);
    }

    public static class QuickLoginConfig {
        public boolean showTitle = true;
    }

    public static class Config {
        private final QuickLoginConfig quickLoginConfig = new QuickLoginConfig();

        public QuickLoginConfig getQuickLoginConfig() {
            return quickLoginConfig;
        }

        public boolean isChannelEnabled(LoginChannel channel) {
            return Sdk.getLoginConfig().isChannelEnabled(channel.toLoginType());
        }
    }
}
