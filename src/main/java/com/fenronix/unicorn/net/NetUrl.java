/*
 * Holds the server endpoint URLs the app calls, as string constants built by concatenating a
 * scheme, a host, a path segment and a per-endpoint path. Most endpoints start with SERVICE_URL
 * followed by TEST_SERVICE_PROJECT. A group near the end writes "api_v1" as a literal instead, and
 * two write a "w3g/WebView" path with no project segment. Some constants are bare paths, some end
 * in a query whose values are %s specifiers in String.format syntax, and some append the fixed
 * GET_ARR query. There is no shared mutable state and no call order: every value is a compile-time
 * constant.
 */
package com.fenronix.unicorn.net;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers change
 * nothing, and a class implementing this interface can use the names unqualified. Because each
 * value is a constant expression of String literals, the Java compiler inlines it into every class
 * that reads it. After editing a value, those classes must be recompiled too, or they keep the old
 * URL. Each constant here whose name begins with ARR_ has an unprefixed twin with the same path,
 * to which ARR_ adds either GET_ARR or a query of specifiers.
 */
public interface NetUrl {
    /*http*/
    public static final String HTTP = "http://";

    /**
     * HTTPS is the scheme that SERVICE_URL is built from. HTTP and TEST_SERVICE enter no URL in
     * this interface, so the host and scheme every endpoint below resolves to are whatever the
     * SERVICE_URL line concatenates.
     */
    public static final String HTTPS = "https://";
    /*连接域名*/

    public static final String TEST_SERVICE = "test.salon-app.example";
    /*正式域名*/
    public static final String SERVICE = "www.salon-app.example";

    /* 连接服务 */
    public static final String RUN_SERVICE = "";

    public static final String TEST_SERVICE_PROJECT = "api_v1";

    /**
     * SERVICE_URL is HTTPS + SERVICE + SEGMENTATION, so it always ends with this slash. Any
     * constant that concatenates another separator or a path starting with "/" directly after
     * SERVICE_URL therefore gets two adjacent slashes in its string.
     */
    public static final String SEGMENTATION = "/";

    /*请求服务 拼接url */
    public static final String SERVICE_URL = HTTPS + SERVICE + SEGMENTATION;

    /**
     * A complete query string starting with "?", so it may only be appended to a path that has no
     * query yet, and any further parameters after it must begin with "&", as ARR_USER_MESSAGE does
     * with "&type=%s&user_type=%s". Its two values are fixed text with no %s, so formatting a URL
     * that contains it fills only the specifiers that follow it. OAUTH below is the formatted
     * alternative: two %s for the token and the secret, in that order, and no leading "?".
     * NEW_INVOICE_INFO writes the "?" itself before OAUTH and then adds "&oi_id=%s", so it takes
     * three format arguments.
     */
    public static final String GET_ARR = "?oauth_token=oauth_token&oauth_token_secret=oauth_token_secret";
    /* 授权参数 */
    public static final String OAUTH = "oauth_token=%s&oauth_token_secret=%s";

    public static final String HOME_EXPANDABLE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/index";
    /* 底部广告滚动页地址(h5) */
    public static final String HOME_H5 = SERVICE_URL + SEGMENTATION + TEST_SERVICE_PROJECT + "/Public/ads";
    /* 七牛云Token */
    public static final String QINIU_TOKEN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/getToken";

    /*<------------------------------------------ 项目接口 ------------------------------------------>*/

    /* 移动端项目不分级 */
    public static final String PROJECT_PRODUCT_MENU = SERVICE_URL + TEST_SERVICE_PROJECT + "/Index/item?type=%s";
    /*产品搜索*/
    public static final String PROJECT_PRODUCT_ = SERVICE_URL + TEST_SERVICE_PROJECT + "/Goods/lists";
    /* 定位 由于两个接口访问一个 */
    public static final String LOCATION = SERVICE_URL + TEST_SERVICE_PROJECT + "/Index/locations?lat=%s&lng=%s";
    /**
     * LOCATION_ and LOCATION share the path "/Index/locations". LOCATION adds a query taking
     * latitude first, then longitude. For example, String.format(LOCATION, 31.2, 121.5) yields
     * ".../Index/locations?lat=31.2&lng=121.5", and swapping the arguments swaps the coordinates
     * in the request. LOCATION_ is the bare path with no query of its own.
     */
    public static final String LOCATION_ = SERVICE_URL + TEST_SERVICE_PROJECT + "/Index/locations";
    /* 满意/不满意*/
    public static final String SUGGEST_VOTE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/vote";
    /*满意不满意提交*/
    public static final String SUGGEST_VOTE_SUBMIT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/doVote";
    /* 获取领券中心的券 */
    public static final String GET_COUPON = SERVICE_URL + TEST_SERVICE_PROJECT + "/Index/getCoupon";

    /**
     * Uses the same action name, doVote, as SUGGEST_VOTE_SUBMIT but sits under the Studio
     * controller rather than Vip. The two strings differ, so they reach separate server actions.
     */
    public static final String STUDIO_VOTE_SUBMIT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/doVote";

    /*<----------------------------------------- 项目相关 ------------------------------------------>*/

    /* 找项目 */
    public static final String CHIOCEPROJECT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/getOption?city=%s&oi_id=%s&level=%s";
    /* 找发型师 */
    public static final String RECOMMEND_MAN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/recommendBarber";
    /* 确定预约优惠券情况列表 */
    public static final String COUPON_ABLE_LIST = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/new_coupon_able_list";
    /* 提交预约订单 */
    public static final String COMMIT_APPOINT_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/submitOrder";
    /*<----------------------------- 108我的 ---------------------------->*/
    /* 用户个人信息 */
    public static final String USER_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/user_info";
    /* 我的预约 */
    public static final String USER_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Order/get_my_order";
    /* 用户积分 */
    public static final String USER_MONET = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_user_money";
    /* 申请发票 */
    public static final String USER_INVOICE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/no_invoice_order";
    /* 我的消息 */
    public static final String USER_MESSAGE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_message";
    /* 我的收藏 */
    public static final String USER_COLLECTION = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_collect";
    /* 优惠卷 */
    public static final String USER_DISCOUNT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_coupon";
    /* 账户余额 */
    public static final String USER_BALANCE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_user_money";
    /* 消费记录 */
    public static final String CONSUME_HISTORY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/consume_log";
    /* 充值积点列表 */
    public static final String RECHARGE_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/getRechargeOrder";
    /* 充值记录[新版] */
    public static final String RECHARGE_HISTORY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/recharge_log106";
    /* 提现[新版] */
    public static final String NEW_WITHDRAWAL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money" + GET_ARR;
    /* 提现[测试用] */
    public static final String TEST_WITHDRAWAL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money";
    /* 提现[新版] */
    public static final String ONEW_WITHDRAWAL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money_history" + GET_ARR;
    /* 提现[测试用] */
    public static final String OTEST_WITHDRAWAL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money_history";
    /* 提现提交记录 */
    public static final String EXTRACT_HISTORY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money_history";
    /* 提现提交 */
    public static final String COMMIT_EXTRACT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/out_of_money_submit";
    /* 用户全部预约发票申请列表 */
    public static final String ARR_USER_INVOICE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/no_invoice_order" + GET_ARR;
    /* 用户添加发票信息 */
    public static final String ARR_USER_INFO_INVOICE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/check_invoice" + GET_ARR;
    /* 查看消息 */
    public static final String ARR_USER_MESSAGE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_message" + GET_ARR + "&type=%s&user_type=%s";
    /* 我的收藏 */
    public static final String ARR_USER_COLLECTION = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_collect" + GET_ARR + "&type=%s&limit=%s&page=%s";
    /* 优惠劵 */
    public static final String ARR_USER_DISCOUNT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_coupon" + GET_ARR + "&type=%s";
    /* 我的档案 */
    public static final String ARR_USER_ARCHIVES = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_my_file" + GET_ARR;
    /* 我的余额 */
    public static final String ARR_USER_MONET = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_user_money" + GET_ARR;
    /* 用户信息展示 */
    public static final String ARR_USER_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/user_info" + GET_ARR;
    /* 用户登录 */
    public static final String ARR_USER_LOGIN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/login_with_vrcode?phone=%s&vrcode=%s";
    /* 用户登录(无参数) */
    public static final String USER_LOGIN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/login_with_vrcode";
    /* 获取手机验证码 */
    public static final String ARR_USER_PHONE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/api_get_sms?phone=%s";
    /* 获取手机验证码(无参数) */
    public static final String USER_PHONE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/api_get_sms";
    /*<-------------------------------- 工作室项目介绍  ---------------------------------- >*/
    /* 工作室列表 */
    public static final String STUDIO_LIST = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/studio_list108";
    /* 普通发型师 */
    public static final String PROJECT_PERSON_ = SERVICE_URL + TEST_SERVICE_PROJECT + "/Craftsman/lists108";
    /*<----------------------------------- 工作室 ------------------------------------->*/
    public static final String AREA_LIST = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/area_list";
    /*工作室详情*/
    public static final String STUDIO_DETAIL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/detail";
    /* 工作室员工 */
    public static final String GET_CRAFTMAN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/get_craftsman";
    /* 发型师专长 */
    public static final String MAN_ADEPT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Index/adept?type=%s";

    /*-------------------------由产品详情页直接跳转至下单页面----------------------------*/
    /* 从产品页点击预约按钮可得 */
    public static final String APPOINT_FROM_PRODUCT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/product";
    /* 从工作室点击预约按钮可得 */
    public static final String APPOINT_FROM_STUDIO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/studio108";
    /* 从发型师点击预约按钮可得 */
    public static final String APPOINT_FROM_MAN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/craftsman";
    /*预约日历*/
    public static final String APPOINT_CALENDAR = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/calendar";
    /*预约日历(android)*/
    public static final String APPOINT_CALENDAR_ANDROID = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/calendar_android";
    /*<-------------------------------------工作室、产品、发型师  点击预约按钮可得---------------------------------->*/
    /*通用预约提交界面*/
    public static final String CONFIRM_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/confirmOrder";
    /* 服务确认 */
    public static final String CONFIRM_ORDER_ = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/serverount";
    /* 预约投票 */
    public static final String CONFIRM_VOTE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/vote";
    /*<-----------------------------------------108我的---------------------------------------->*/
    /* 全部档案 */
    public static final String USER_ARCHIVES = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_my_file" ;
    /* 查看发型记录 */
    public static final String FILE_HAIR = SERVICE_URL + "w3g/WebView/file" ;
    /*修改昵称*/
    public static final String MODIFY_NICKNAME = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/modify_name";
    /*修改性别*/
    public static final String MODIFY_GENDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/modify_sex";
    /*修改头像*/
    public static final String MODIFY_PHOTO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/modify_head";
    /*保存个人信息*/
    public static final String SAVE_PERSONAL_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/modify_all";

    /*<-----------------------------个人档案------------------------->*/
    /*用户发型档案*/
    public static final String HAIR_FILE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_my_file";
    /**
     * 发型师 *
     */
    /*评价由发型师*/
    public static final String MAN_EVALUATE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Craftsman/evaluate";
    /*发型师详情*/
    public static final String Man_Detail = SERVICE_URL + TEST_SERVICE_PROJECT + "/Craftsman/detail";
    /* 成员历史作品 */
    public static final String MAN_HISTORY_WORK = SERVICE_URL + TEST_SERVICE_PROJECT + "//Craftsman/history_works?c_id=%s&oi_id=%s&page=%s&limit=%s";

    /**
     * 产品（原项目）*
     */
    /* 产品详情 */
    public static final String Project_Detail = SERVICE_URL + TEST_SERVICE_PROJECT + "/Goods/detail";
    /* 推荐工作室*/
    public static final String RECOMMEND_STUDIO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/recommendStudio";
    /**
     * 工作室 *
     */
    /* 工作室评价列表 */
    public static final String STUDIO_EVALUATE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Studio/evaluate";
    /* 推荐发型师 */
    public static final String STUDIO_RECOMMEND_MAN = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/studio_craftsman";

    /**
     * 优惠券 *
     */
    /* 可领取列表 *///  新版
    public static final String RECOMMEND_DISCOUNT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Bespeak/coupon";

    /**
     * 订单状态 sp_type 0、补款 1、退款 2、回拔 3、价格修改*
     */
    /* 补款订单 */
    public static final String FILL_COST_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/SubOrder/sub_order";
    /* 额外服务选择 */
    public static final String EXTRA_PAGE = SERVICE_URL + TEST_SERVICE_PROJECT + "/SubOrder/extra_page";
    /* 补款订单余额支付 */
    public static final String FILL_COST_BALANCE_PAY = SERVICE_URL + TEST_SERVICE_PROJECT + "/SubOrder/balance_pay";
    /* 点击开始服务 */
    public static final String GO_HERE = SERVICE_URL + "api_v1/Order/here_to";
    /* 余额支付 */
    public static final String BALANCE_PAY = SERVICE_URL + "api_v1/Order/balance_pay";
    /* 取消订单 */
    public static final String CANCEL_ORDER = SERVICE_URL + "api_v1/Order/cancel_order";
    /* 再次预约 */
    public static final String APPOINT_AGAIN = SERVICE_URL + "api_v1/Order/again";
    /* 发型计划 */
    public static final String ORDER_DETAIL = SERVICE_URL + "api_v1/Order/get_one_order";
    /* 评价 */
    public static final String ORDER_EVALUATE = SERVICE_URL + "api_v1/Order/evaluate";
    /* *< 预约记录 > */
    /* 查看评价 */
    public static final String SEE_EVALUATTE = SERVICE_URL + "api_v1/Order/see_evaluate";
    /* 提交评价内容 */
    public static final String SUBMIT_EVALUATE = SERVICE_URL + "api_v1/Order/submit_evaluate";
    /* 回访时间 */
    public static final String UPDATE_TIME = SERVICE_URL + "api_v1/Order/update_time";
    /* 替换 */
    public static final String EXCHANGE_OTHERS = SERVICE_URL + "api_v1/Bespeak/substitute";
    //*------------------------------H5--------------------------------------*/
    /* 价格体系 */
    public static final String PRICE_SYSTEM = SERVICE_URL + "w3g/WebView/view?name=price";
    /* 加入我们 */
    public static final String JOIN_US = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_job_list";
    /* 关于我们 */
    public static final String ABOUT_US = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/aboutus";
    /**
     * 个人中心 以下无需验证 *
     */
    /* 发票信息 */
    public static final String USER_INFO_INVOICE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/check_invoice";
    /**
     * INVOICE_INFO and USER_INFO_INVOICE hold identical text, and ARR_USER_INFO_INVOICE is that
     * same text followed by GET_ARR. Equal compile-time String constants are interned, so
     * INVOICE_INFO == USER_INFO_INVOICE is true. Because each is its own declaration, editing one
     * leaves the other unchanged.
     */
    public static final String INVOICE_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/check_invoice";
    /* 可开发票订单列表 */
    public static final String NEWTEST_INVOICE_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_invoice_list" + GET_ARR;
    /* 已开发票订单列表 */
    public static final String OLDTEST_INVOICE_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_invoice_list" ;
    /* 发票历史 */
    public static final String HISTORY_INVOICE_DETAIL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_one_invoice";
    /* 发票历史 */
    public static final String NEW_INVOICE_INFO = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/get_one_invoice?"+OAUTH+"&oi_id=%s";
    /* 退款记录 */
    public static final String REFUND_HISTORY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/refund_log";
    /* 退款详情 */
    public static final String REFUND_DETAIL = SERVICE_URL + TEST_SERVICE_PROJECT + "/Order/refund_log";
    /* 发票提交 */
    public static final String SUBMIT_INVOICE_APPLY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/save_invoice";
    /* 提交意见反馈 */
    public static final String COMMIT_OPINION = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/sub_suggest";
    /*提交简历*/
    public static final String SUBMIT_RESUME = SERVICE_URL + TEST_SERVICE_PROJECT + "/Vip/join_job";
    /* 获取微信支付预付订单号 */
    public static final String UNIFIED_ORDER = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/unifiedorder";
    /* 验证微信支付 */
    public static final String CHECK_WXPAY = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/check_pay";
    /* 设置支付密码(不要了) */
    public static final String TEST_COUNT = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/set_ppwd";
    /**
     * Holds the same "/Oauth/set_ppwd" URL as TEST_COUNT. Both are separate compile-time
     * constants, so callers reading either get the same string, and a change to one line does not
     * carry over to the other.
     */
    public static final String SET_PAY_SECRET = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/set_ppwd";
    /**
     * Differs from SET_PAY_SECRET only in the final action, check_ppwd instead of set_ppwd, under
     * the same Oauth controller. Neither constant carries a query, so any parameters come from
     * outside this interface.
     */
    public static final String CHECK_PAY_PWD = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/check_ppwd";
    /* 获取 图片验证码 */
    public static final String GET_PIC_CODE = SERVICE_URL + TEST_SERVICE_PROJECT + "/Oauth/login";
    /* 收藏 */
    public static final String COLLECTION = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/collect";
    /* 分享成功回调 */
    public static final String SHARE_CALLBACK = SERVICE_URL + TEST_SERVICE_PROJECT + "/Public/callback_ads_share";
}
