/*
 * Shared names used across the app: string keys for first-launch and login flags, unread counters,
 * payment and recharge order numbers, balance, selected city and location, login tokens and
 * invoice data, plus the integer code CITY_SELECT (101) and a default city ID.
 */
package com.fenronix.unicorn.utils;

/**
 * An interface with only constant fields, so classes can implement it to use the names unqualified
 * or read them as Constants.NAME.
 */
public interface Constants {

    /**
     * 是否是第一次登陆APP
     */
    String IS_FIRST_ENTER = "is_first_enter";
    /**
     * 是否登录
     */
    String IS_LOGIN = "is_login";
    /**
     * 短信验证码TAG名称
     */
    String VERIFICATION_CODE_TAG = "verification_code_tag";
    /**
     * 短信验证码
     */
    String VERIFICATION_CODE = "verification_code";
    /**
     * 一键登录
     */
    String QUICK_LOGIN_TAG = "quick_login_tag";
    /**
     * 消息未读数量
     */
    String PERSONAL_MESSAGE_COUNT = "personal_message_count";
    /**
     * 系统未读消息数量
     */
    String SYSTEM_MESSAGE_COUNT = "system_message_count";
    /**
     * 是否已经读取过的 剪发
     */
    String HAIR_FILE_HAS_READ = "hair_file_has_read";
    /**
     * 首页展开指引
     */
    String HOME_EXPANDABLE_LIST = "home_expandable_list";
    /**
     * 头发文件数量
     */
    String HAIR_FILE_COUNT = "hair_file_count";
    /**
     * 推送
     */
    String UM_DEVICE_TOKEN = "um_device_token";
    /**
     * 支付宝 支付订单号
     */
    String ALI_PAY_OUT_TRADE_NO = "ali_pay_out_trade_no";
    /**
     * 微信 支付订单号
     */
    String WX_PAY_OUT_TRADE_NO = "wx_pay_out_trade_no";
    /**
     * 支付宝 充值订单号
     */
    String ALI_RECHARGE_OUT_TRADE_NO = "ali_recharge_out_trade_no";
    /**
     * 微信 充值订单号
     */
    String WX_RECHARGE_OUT_TRADE_NO = "wx_recharge_out_trade_no";
    /**
     * 用户余额
     */
    String USER_BALANCE = "user_balance";
    /**
     * 订单号
     */
    String OUT_TRADE_NO = "out_trade_no";
    /**
     * 公用的选择地址的TAG
     */
    int CITY_SELECT = 101;
    /**
     * 城市
     */
    String CITY = "city";
    /**
     * 区县
     */
    String COUNTY = "county";
    /**
     * 省
     */
    String PROVINCE = "province";
    /**
     * 全部地址
     */
    String LOCATION = "location";
    /**
     * 用户选择城市
     */
    String CHOICE_CITY = "user_choice_city";
    /**
     * 用户选择城市ID
     */
    String USER_CHIOCE_CITY_ID = "user_chioce_city_id";
    /**
     * 默认城市ID
     */
    String DEFAULTCITYID = "110100";
    // 用户登陆成功保存的userInfo
    String PERSONAL_INFO = "personal_info";
    // 用户登录成功时的token
    String OAUTH_TOKEN = "oauth_token";
    // 用户登录成功时的token_secret
    String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    // 地址
    String LOCATON_LAT = "locaton_lat";
    /**
     * Longitude partner of LOCATON_LAT; the value repeats the name's spelling, and anything
     * matching on this exact string depends on it staying as it is.
     */
    String LOCATON_LNG = "locaton_lng";
    /**
     * Values here are snake_case copies of the constant names, unlike the two opportunity keys
     * below, whose values are upper case.
     */
    String H5_ACTIVITY = "h5_activity";
    String STUDIO_LIST = "studio_list";
    String START = "start";
    String SUGGEST_VOTE = "suggest_vote";
    // 400电话
    String PHONE_400 = "phone_400";
    // 用户已经看了消息
    String MESSAGE_HAS_READ = "message_has_read";

    //开票信息
    String INVOICE_INFO = "invoice_info";
    /**
     * No two string values in this interface repeat, so each key, this one included, names a
     * separate entry.
     */
    String INVOICE_HISTORY = "invoice_history";
    // 线上机会
    String ONLINE_OPPORTUNITY = "ONLINE_OPPORTUNITY";
    // 线下机会
    String OFFLINE_OPPORTUNITY = "OFFLINE_OPPORTUNITY";

}
