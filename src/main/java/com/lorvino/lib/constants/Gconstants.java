/*
 * Holds the constants shared by the ad code: request endpoints and a version string filled in once
 * by the static initializer, a cache name per ad format, provider codes, default images for close
 * buttons and the ad logo, and the placeholder macros that tracking URLs carry. Callers look for a
 * macro inside a URL and replace it with a real value before posting the URL. For example, the
 * banner close path turns CLOSE_AD into "1", so each macro string must match the text in the URL
 * exactly.
 */
package com.lorvino.lib.constants;

public class Gconstants {

    /**
     * These three are not final. The static initializer below assigns them when the class loads,
     * and any code may reassign them afterwards, unlike the final constants in this class.
     */
    public static String REQ_URL;
    public static String REQ_UPDATE_VERSION;
    public static String SDK_VERSION;

    /**
     * One name per ad format. Each value is a plain string, so changing one changes the name that
     * every user of the constant sees.
     */
    public static final String FLOAT_CACHE = "float_cache";
    public static final String BANNER_CACHE = "banner_cache";
    public static final String NATIVE_CACHE = "native_cache";
    public static final String SPLASH_CACHE = "splash_cache";
    public static final String VIDEO_CACHE = "video_cache";
    public static final String INNER_CACHE = "inner_cache";

    /**
     * Provider codes are distinct plain ints. Code that compares a stored provider against them
     * depends on these exact values.
     */
    public static final int HH_PROVIDER = 1;
    public static final int LH_PROVIDER = 2;
    public static final int BD_PROVIDER = 3;
    public static final int LY_PROVIDER = 4;

    public static final String AD_PROVIDER = "lieying";

    static {
        REQ_URL = "https://sspsdk.adhost.example/api/getAD";
        REQ_UPDATE_VERSION = "https://misc.adhost.example/api/UpdateVersion";
        SDK_VERSION = "1.6.5";
    }

    public static String protocol_version = "1.0";

    public static final String DEFAULT_BANNER_CLOSE_URL = "https://s.statichost.example/static/image/ic_close.png";
    public static final String DEFAULT_INNER_CLOSE_URL = "https://s.statichost.example/static/image/ic_close_caping.png";
    public static final String DEFAULT_AD_LOGO_URL = "https://s.statichost.example/static/image/tsa_ad_logo.png";

    public static final String GET_AD_CMD = "getAD";

    /**
     * Each macro is a literal token inside a tracking URL. BannerViewImpl.closeBanner replaces
     * CLOSE_AD with "1" and passes the touch coordinates to PostUtil.replaceConst before posting,
     * so "x=__HHCLOSE__" is posted as "x=1".
     */
    public static final String CLOSE_AD                 = "__HHCLOSE__";
    public static final String REQ_AD_WIDTH             = "__REQ_WIDTH__";
    public static final String REQ_AD_HEIGHT            = "__REQ_HEIGHT__";
    public static final String REAL_WIDTH               = "__WIDTH__";
    public static final String REAL_HEIGHT              = "__HEIGHT__";
    public static final String ACTION_ID                = "__ACTION_ID__";
    public static final String BEHAVIOR                 = "__BEHAVIOR__";
    public static final String CLICK_ID                 = "__CLICK_ID__";
    public static final String SCENE                    = "__SCENE__";
    public static final String TYPE                     = "__TYPE__";
    public static final String STATUS                   = "__STATUS__";
    public static final String DOWNX                    = "__DOWN_X__";
    public static final String DOWNY                    = "__DOWN_Y__";
    public static final String UPX                      = "__UP_X__";
    public static final String UPY                      = "__UP_Y__";
    public static final String VIDEO_TIME               = "__VIDEO_TIME__";
    public static final String PLAYMSEC                 = "__PLAYMSEC__";
    public static final String BEGIN_TIME               = "__BEGIN_TIME__";
    public static final String END_TIME                 = "__END_TIME__";
    public static final String DURATION                 = "__DURATION__";
    public static final String PLAY_FIRST_FRAME         = "__PLAY_FIRST_FRAME__";
    public static final String PLAY_LAST_FRAME          = "__PLAY_LAST_FRAME__";
    public static final String LON                      = "__LON__";
    public static final String LAT                      = "__LAT__";

    /**
     * Status codes for download and install. DOWNLOAD_END (7) is larger than INSTALL_END (6), so
     * the numbers do not follow the order of the names. Match them by equality, not by size.
     */
    public static final int DOWNLOAD_START              = 5;
    public static final int INSTALL_END                 = 6;
    public static final int DOWNLOAD_END                = 7;


}
