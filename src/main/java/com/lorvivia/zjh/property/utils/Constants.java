/*
 * Static constants for the whole app: an environment switch, HTTP timeouts, IM account IDs,
 * third-party app keys, SharedPreferences key names, log tags, server endpoint URLs and storage
 * paths. The URLs are built from SERVER, SERVER_VERSION and IS_TEST_ENV, so flipping that one flag
 * moves every endpoint between the test and production hosts. FILE is the only group whose values
 * depend on the device: they are computed when that nested class is first used. There are no
 * methods.
 */
package com.lorvivia.zjh.property.utils;

import android.os.Environment;

/**
 * Because IS_TEST_ENV is a compile-time constant, the URL strings built from it are constant
 * expressions that Java copies into the classes that use them. Changing the flag therefore needs
 * those classes recompiled too.
 */
public final class Constants {
	//判断是否是测试环境，已便自动切换不同的环境
	public static final boolean IS_TEST_ENV = false;

	// HTTP请求的超时时间
	public static final int HTTP_CONN_TIME_OUT = 60 * 1000;
	/**
	 * Both HTTP timeouts are in milliseconds: 60 * 1000 = 60000 ms, one minute each.
	 */
	public static final int HTTP_READ_TIME_OUT = 60 * 1000;
	
    // 环信
    public static final String EASEMOB_PREFIX = "zanjiahao"; // 环信系统前缀
    /**
     * IM IDs join the prefix and a suffix with a hyphen, for example "zanjiahao-guanjia1".
     */
    public static final String IM_SERVER_ID = EASEMOB_PREFIX + "-guanjia1";
    public static final String IM_ANNOUNCEMENT_ID = EASEMOB_PREFIX + "-gonggao"; // 系统公告

    // 第三方应用
    public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
    
 // Shared preference名
    public static final class PREFS {
    	/**
    	 * Each string is a key under which values are stored on the device. Renaming one leaves
    	 * values already saved under the old key unreachable.
    	 */
    	public final static String COOKIE = "cookie";
        public final static String BLUETOOTH_KEYS = "bluetooth_keys";
        public final static String LAST_TIME_USED_VERSION = "last_time_used_version";
        public final static String USER_VILLAGE_INFO = "user_village_info";

        //登录信息
        public final static String USER_LOGIN_INFO = "user_login_info_v2";
        // 最后一次登录的手机号
        public final static String LAST_INPUT_MOBILE = "last_input_mobile";
        // 加密后的密码
        public final static String ENCODE_PASSWORD = "encode_password";
        /**
         * Boolean-style flags for user settings and new-order markers.
         */
        public final static String SAVE_FLOW_MODE = "save_flow_mode"; // 是否是流量模式
        public final static String IS_THERE_NEW_WORKORDER = "is_there_new_workorder"; // 是否有新工单
        public final static String IS_THERE_NEW_SENDORDER = "is_there_new_sendorder"; // 是否有新发件单

        /**
         * Controls whether notifications use sound and vibration.
         */
        public final static String NOTICE_VOICE = "notice_voice"; // 是否开启声音震动等提示
    }
    
    // Log的TAG
    public static final class TAG {
        /**
         * Tag used for location log messages.
         */
        public final static String LOCATION = "location";
    }
    
    // 服务器相关
    public static final class URL {
        // 固定地址
        public final static String SERVER = "propertyapp.example";
        
        // 版本号
        public final static String SERVER_VERSION = "v3";

        // 根据服务器上不同的部署结构，设置对应的参数值
        public final static String TEST_URL_WEB_SERVER = "http://webapp" + ".test." + SERVER;
        public final static String TEST_URL_API_SERVER = "http://api" + ".test." + SERVER;

        public final static String PRODUCT_URL_WEB_SERVER = "http://webapp" + "." + SERVER;
        public final static String PRODUCT_URL_API_SERVER = "http://api" + "." + SERVER;

        // -----------------------根据服务器地址、版本号，得到具体的各个接口的URL----------------------//
        public static final String WEB_SERVER = IS_TEST_ENV ? TEST_URL_WEB_SERVER : PRODUCT_URL_WEB_SERVER;
        /**
         * With IS_TEST_ENV false, both server roots resolve to the production hosts.
         */
        public static final String API_SERVER = IS_TEST_ENV ? TEST_URL_API_SERVER : PRODUCT_URL_API_SERVER;
        public static final String API_SERVER_VERSION = API_SERVER + "/" + SERVER_VERSION;
        
        public static final String EMPLOYEE_INFO = API_SERVER_VERSION + "/employee";

        
        // 登录注册
        public final static String API_VERIFYCODE = API_SERVER_VERSION + "/user/verification"; // 获取验证码
        /**
         * Registration and password endpoints share the "/user" path prefix under the versioned
         * API root.
         */
        public final static String API_REGISTER = API_SERVER_VERSION + "/user/register"; // 注册
        public final static String API_CHANGEPASSWORD = API_SERVER_VERSION + "/user/password"; // 修改密码
     // ----------------------------------------------------------------------------------
        // 登入
        public final static String API_LOGIN = API_SERVER_VERSION + "/employee/login";
        // 注销登录
        public final static String LOG_OUT = API_SERVER_VERSION + "/public/logout";
        // 工单
        public final static String WORK_SHEET = WEB_SERVER + "/staff/workorder/lists";
        // 工单详情api
        public final static String WORK_SHEET_DETAIL = WEB_SERVER + "/staff/workorder/detail";
        // web 工单详情
        public final static String WORK_SHEET_DETIAL_WEB = WEB_SERVER + "/staff/workorder/detail/";
        // 报修
        public final static String HOUSEKEEP_REPAIR = API_SERVER_VERSION + "/housekeep/workorder";
        // 工资单
        public final static String WORKER_SUMMARY = API_SERVER_VERSION + "/employee/repair/summary";
        public final static String WORKER_WORKSHEET_HISTORY = API_SERVER_VERSION + "/employee/repair/lists";

        // 工资奖金
        // 奖金以及工资信息
        public final static String WORKER_INFO = WEB_SERVER + "/wuye/reward/imformation";
        //运营接口
        public final static String VILLAGE_NOTICE = API_SERVER_VERSION + "/village/notice/list";
        /**
         * Endpoints built on WEB_SERVER have no version segment, while those built on
         * API_SERVER_VERSION include "/v3". Changing SERVER_VERSION therefore moves only the
         * second kind.
         */
        public final static String GROUP_CATEGORY = API_SERVER_VERSION + "/group/category";
        public final static String GROUP_ARTICLE = API_SERVER_VERSION + "/group/article";
        public final static String GROUP_ARTICLE_LIST = API_SERVER_VERSION + "/group/article/list";
        public final static String GROUP_ARTICLE_COMMENT = API_SERVER_VERSION + "/group/article/comment";
        public final static String GROUP_ARTICLE_PRAISE = API_SERVER_VERSION + "/group/article/praise";
        //上发邻作品评分
        public static final String SHANGFALING_MESSAGE_LIST = API_SERVER_VERSION + "/shangfaling/message/list"; //上发邻消息列表
        public static final String SHANGFALING_MESSAGE_SETHEATVALUE = API_SERVER_VERSION + "/shangfaling/message/setheatvalue";//上发邻评分
        /**
         * The single-message URL is the base path that the list, score, follow and report URLs
         * extend.
         */
        public static final String SHANGFALING_MESSAGE_SINGLE = API_SERVER_VERSION + "/shangfaling/message"; //上发邻消息详情
        public static final String SHANGFALING_MESSAGE_FOLLOW = API_SERVER_VERSION + "/shangfaling/message/follow"; //上发邻评论action
        public static final String SHANGFALING_PUBLISH_HISTORY=API_SERVER_VERSION+"/shangfaling/message/ulist"; //上发邻发布历史
        public static final String REPORT_MESSAGE = API_SERVER_VERSION + "/shangfaling/message/report"; //上发邻举报文章

        // 我的钱包（物业只有积分功能）
        public static final String USER_WALLET = API_SERVER_VERSION + "/user/wallet";

        //通用接口
        public final static String API_USER = API_SERVER_VERSION + "/user"; // 账户信息
        /**
         * Feedback and version checks live under "/public", like the logout endpoint.
         */
        public final static String API_FEEDBACK = API_SERVER_VERSION + "/public/feedback"; // 意见反馈
        public final static String API_CHECKUPDATE = API_SERVER_VERSION + "/public/version"; // 检查软件更新
        /**
         * Resolves to the same URL as API_USER, so the two constants are interchangeable as
         * strings.
         */
        public static final String UPLOAD_USERINFO = API_SERVER_VERSION + "/user";  // 上传用户信息

        //蓝牙钥匙办理
        public static final String APPLY_BLUETOOTHKEY = API_SERVER_VERSION + "/door";
        /**
         * Lock records and key application records both sit under the "/door" path used for
         * applying for a key.
         */
        public static final String DOOR_LOCK_RECORD = API_SERVER_VERSION + "/door/lock/record"; // 开锁记录
        //蓝牙钥匙申请记录
        public final static String BLUETOOTH_KEY_APPLY_RECORD = API_SERVER_VERSION + "/door/index/apply_list";

        //通行证
        public static final String EMPLOYEE_PASS = API_SERVER_VERSION + "/employee/pass"; // 进出记录查询
        /**
         * Pass-feedback URL extends the pass-query URL with "/record".
         */
        public static final String EMPLOYEE_PASS_FEEDBACK = API_SERVER_VERSION + "/employee/pass/record";  // 进出反馈

        //服务项
        public static final String SERVICE_ITEM = WEB_SERVER + "/protocol/index.htm";


        /**
         * 获取一个楼盘的信息
         */
        public static final String SERACH_BY_VILLAGE = API_SERVER_VERSION + "/user/index/serachByVillage";

        /**
         * 获取用户所在的楼盘的信息
         */
        public static final String USER_COTTAGE = API_SERVER_VERSION + "/user/cottage";

        // 用户积分收益列表
        public final static String USER_REWARD_HISTORY = API_SERVER_VERSION + "/user/reward";


        //----------------------------员工积分系统----------------------

        //签到、面授记录
        public static final String SIGN_HISTORY = WEB_SERVER + "/staff/signin/lists";

        //收费记录
        public static final String PROPERTYFEE = WEB_SERVER + "/staff/fee/lists";

        //发件记录
        public static final String PASS_HISTORY = WEB_SERVER + "/staff/pass/lists";

        //我的积分记录
        public static final String MY_REVIEWS = WEB_SERVER + "/staff/reward";

        //首页面授
        public static final String STAFF_EVALUATE_LIST= API_SERVER_VERSION + "/employee/signin/evaluate";

        //首页面绶滚动条
        public static final String MAINPAGE_MSUBTITLING = API_SERVER_VERSION + "/employee/signin/evaluateList";
    }
    
    public final static class FILE {
        /**
         * Unlike the other constants, this is read from the device's external storage when FILE is
         * first initialised, so every path built from it depends on the device.
         */
        public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        /**
         * A URI that uses a fixed "/sdcard" path, not SD_PATH, so on devices where these differ it
         * can point somewhere other than BASE_DIR.
         */
        public final static String BASE_IMAGE = "file:///sdcard/zjh_property/images";
        // ImageLoader加载的缓存路径，相对于SD卡根路径
        public final static String IMAGE_LOADER_CACHE = "/zjh_property/images/cache";

        // 存储在SD卡上的路径
        // 根路径
        public final static String BASE_DIR = SD_PATH + "/zjh_property";

        // App缓存路径
        public final static String IMAGE_CACHE = FILE.BASE_DIR + "/images/cache";// 图片缓存，除了
                                                                                 // ImageLoader加载的缓存
        public final static String LOG_DIR = FILE.BASE_DIR + "/logfile"; // 保存Log日志文件
        /**
         * Example: on a device whose external storage is "/storage/emulated/0", this becomes
         * "/storage/emulated/0/zjh_property/images/capture".
         */
        public final static String CAPTURE_IMAGE_DIR = FILE.BASE_DIR + "/images/capture"; // 拍照图片

        public final static String APK_DIR = FILE.BASE_DIR + "/apk"; // APK下载目录
        /**
         * Resolves to BASE_DIR + "/apk/zjh_property.apk", a single fixed file name inside the APK
         * directory.
         */
        public final static String APK_FILE = APK_DIR + "/zjh_property.apk"; // APK保存文件

    }
    
}
