/*
 * Holds shared compile-time constants: string keys, a FileProvider authority and small int codes
 * for modes and entry points. It has no state or methods. Because each value is a static final
 * literal, Java inlines it into every class that reads it, so changing a value needs those classes
 * recompiled too.
 */
package com.brinevex.luncha_android.WholeUtils;

/**
 * 关于应用中常用量的设置
 */

public class ConstantPool {

    // 选择照片使用的 FileProvider authority
    public static final String CHOICE_PHOTO_PROVIDER = "com.brinevex.easyphoto.fileprovider";

    /**
     * The two string keys sit beside two int codes, 0 and 1, which are distinct and can be
     * compared with ==.
     */
    public static final String KLINE_MODE_KEY = "kline_mode_key";
    public static final String KLINE_MODE_CONTENT_KEY = "kline_mode_content_key";
    public static final int KLINE_MODE_A = 0;
    public static final int KLINE_MODE_USA = 1;


    // 发布动态对应切入的位置
    public static final int POST_ENTER_HOME = 0;
    /**
     * The POST_ENTER codes run 0 to 3 with no gaps, while the FROM codes run 1 to 9. The two sets
     * overlap in value, so a bare int can't show which set it came from.
     */
    public static final int POST_ENTER_COMMUNITY = 1;
    public static final int POST_ENTER_COMMUNITY_DETAIL = 2;
    public static final int POST_ENTER_CHOICE = 3;

    /**  从首页navigationbar进入  */
    public static final int FROM_HOME = 1;
    /**
     * Each FROM code from 1 to 9 is unique, so they can serve together as switch cases.
     */
    public static final int FROM_MARKET = 2;
    /**  从社区页进入  */
    public static final int FROM_COMMUNITY = 3;
    /**  从无navigationbar首页进入  */
    public static final int FROM_HOME_NOHEAD = 4;

    /**  从关注列表进入  */
    public static final int FROM_FRIENDS = 5;

    /**  从我的帖子进入  */
    public static final int FROM_MYPOST = 6;

    /**  从收藏列表进入  */
    public static final int FROM_FAVARITE = 7;

    /**  从搜索列表进入  */
    public static final int FROM_SEARCH = 8;

    /**  从搜索结果列表进入  */
    public static final int FROM_SEARCH_RESULT = 9;




    /**
     * 微信登录用到的key
     */
    public static final String WECHAT_LOGIN_SP_KEY = "wechat_login_sp_key";
    /**
     * The two keys in each login pair differ only by the "_sp" segment, so swapping them would
     * still compile.
     */
    public static final String WECHAT_LOGIN_KEY = "wechat_login_key";

    /**
     * QQ登录用到的key
     */
    public static final String QQ_LOGIN_SP_KEY = "qq_login_sp_key";
    public static final String QQ_LOGIN_KEY = "qq_login_key";

    /** 保存获取questionaccessToken的app key */
    public static final String ACCESS_TOKEN_CACHE_KEY_1 = "access_token_cache_key_1";
    /**
     * The four access-token keys are distinct strings: two cache keys numbered 1 and 2, plus
     * separate content and time keys.
     */
    public static final String ACCESS_TOKEN_CONTENT_KEY = "access_token_content_key";
    public static final String ACCESS_TOKEN_TIME_KEY = "access_token_time_key";
    public static final String ACCESS_TOKEN_CACHE_KEY_2 = "access_token_cache_key_2";

    /**
     * 微博登录用到的key
     */
    public static final String SINA_LOGIN_KEY = "sina_login_key";
    public static final String SINA_LOGIN_SP_KEY = "sina_login_sp_key";


    /**
     * 表情存储用到的key
     */
    public static final String EMOJI_SAVE_SP_KEY = "emoji_save_sp_key";
    public static final String EMOJI_SAVE_KEY = "emoji_save_key";



    /**
     * 发送消息类型ID
     */
    public static final String SEND_MODE_ID = "SEND_MODE_ID";

    /**
     * 发送消息类型名字
     */
    public static final String SEND_MODE_NAME = "SEND_MODE_NAME";


    /**
     * 发动态编辑内容的判断
     */
    public static final String SEND_MODEL_TAB_CACHE = "send_model_tab_cache";
    /**
     * Unlike the uppercase SEND_MODE values, these keys are lowercase, and string keys are
     * case-sensitive.
     */
    public static final String SEND_MODEL_CONTENT_CACHE = "send_model_content_cache";

}
