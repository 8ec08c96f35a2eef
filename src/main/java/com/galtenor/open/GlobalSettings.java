package com.galtenor.open;

/**
 * The host's settings for the asset-update SDK, read by name through SettingsAccessor.
 * SELECTED_AREA 2 with USE_HTTP_OR_HTTPS 0 takes the update server's address from the
 * lebian_base/sDomain preference; USE_HTTP_OR_HTTPS is switched at run time when the network
 * refuses plain http.
 */
public class GlobalSettings {
    /**
     * These fields are read by name through SettingsAccessor, so renaming one breaks that lookup.
     */
    public static boolean USE_LEBIAN = true;
    public static boolean START_CHECK_PRIVACY_PERMISSION = false;
    public static boolean AUTO_CHECK_NEWVER_ONSTART = true;
    public static boolean USE_BWBX = true;
    public static boolean USE_REGENG = false;
    public static int SELECTED_AREA = 2;
    public static int USE_HTTP_OR_HTTPS = 0;
}
