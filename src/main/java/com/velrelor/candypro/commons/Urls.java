/*
 * Collects the app's server addresses and storage paths as static strings. Most endpoints are
 * built by appending a controller/action path to APP_INDEX, so they all share one API base. Image
 * and audio bases point at separate file hosts and serve as prefixes for relative file paths. The
 * local save directory is a relative path, and the download folder is derived from it.
 */
package com.velrelor.candypro.commons;

public class Urls {


    /**
     * Has no leading slash, so it is relative; DOWN_FILEDIR appends "/downFiles" to it, giving
     * "Qly/VelrelorLocal/downFiles".
     */
    public static String DIR_SAVEFILE = "Qly/VelrelorLocal";//下载位置

    /**
     * Not final, but every final endpoint below copies its value once when the class initializes,
     * so reassigning it later leaves those endpoints on the old base.
     */
    public  static String APP_INDEX =  "https://api.example/app.php";
    public  static String NET_IMG = "http://files.example/";
        /**
         * Same host as NET_IMG, one folder deeper.
         */
        public  static String NET_IMG_INDEX =   "http://files.example/ibocmsTgjj/";
    /**
     * Final and on a different host, unlike the other file bases.
     */
    public final static String NET_OPEN_IMG = "http://media-bucket.oss-cn-hongkong.aliyuncs.com/ibocms/open_images/";


    private static String TAG = "Urls";

public  static String NET_MP3 = "http://files.example/";

    public final static String RECOMMEND=APP_INDEX+"/Index/recommend";
    /**
     * Resolves to exactly the same address as RECOMMEND.
     */
    public final static String RECOMMEND_QLY=APP_INDEX+"/Index/recommend";
    public final static String RECOMMEND_CATEGORY=APP_INDEX+"/Index/category_top";
    public final static String RANKING_NEW=APP_INDEX+"/Info/show_new_list";
    public final static String RANKING_OPEN=APP_INDEX+"/Info/show_open_list";
    public final static String RANKING_SHARE=APP_INDEX+"/Info/show_share_list";
    public final static String SEARCH_WORLD=APP_INDEX+"/Info/show_keyword";//搜索热词
    public final static String SEARCH=APP_INDEX+"/Index/search";


    /**
     * Catalogue endpoints mix two controllers: SPEAKER_ALL uses Info, the others use Index.
     */
    public final static String CATEGORY_ALL=APP_INDEX+"/Index/category";
    public final static String BODAN_ALL=APP_INDEX+"/Index/album";
    public final static String SPEAKER_ALL=APP_INDEX+"/Info/lecture";
    public final static String CATEGORY_INFO=APP_INDEX+"/Index/categorydetail";
    public final static String ALBUM_INFO=APP_INDEX+"/Index/goodsdetail";

    /**
     * RECORD_LIST reads from Index, while its delete counterpart RECORD_DEL_BOOK is on Userinfo.
     */
    public final static String RECORD_LIST=APP_INDEX+"/Index/user_goods_open_log";
    public final static String COLLECT_LIST=APP_INDEX+"/Userinfo/show_collect";
    public final static String JIFEN_LIST=APP_INDEX+"/Userinfo/show_price";
    public final static String ORDER_LIST=APP_INDEX+"/Userinfo/show_order";
    public final static String COLLECT_DEL_BOOK=APP_INDEX+"/Userinfo/delcollect";
    public final static String RECORD_DEL_BOOK=APP_INDEX+"/Userinfo/del_user_goods_open_log";


    /**
     * BODAN_INFO_LIST is on Index; the other playlist endpoints here are on Useralbum.
     */
    public final static String BODAN_INFO_LIST=APP_INDEX+"/Index/albumdetail";
    public final static String BODAN_ADD=APP_INDEX+"/Useralbum/insert_album";
    public final static String BODAN_LIST=APP_INDEX+"/Useralbum/show_album";
    public final static String BODAN_DEL=APP_INDEX+"/Useralbum/del_album";
    public final static String BODAN_ADD_BOOK=APP_INDEX+"/Useralbum/add_goods_album";
    public final static String BODAN_DETAIL=APP_INDEX+"/Useralbum/show_album_detail";
    public final static String BODAN_EDIT=APP_INDEX+"/Useralbum/edit_album";
    public final static String BODAN_DEL_BOOK=APP_INDEX+"/Useralbum/del_goods_album";
    public final static String DO_SCORE=APP_INDEX+"/Userinfo/grade";
    public final static String COLLECT_ADD=APP_INDEX+"/Userinfo/addcollect";
    public final static String COLLECT_CHECK=APP_INDEX+"/Userinfo/goods_is_collect";

    /**
     * Account endpoints are on the User controller; FEEDBACK is the exception, on Userinfo.
     */
    public final static String ACCOUNT_LOGIN=APP_INDEX+"/User/account_login";
    public final static String ACCOUNT_REGISTER=APP_INDEX+"/User/register";
    public final static String ACCOUNT_USER_INFO=APP_INDEX+"/User/show_user_info";
    public final static String ACCOUNT_GET_CODE_PHONE=APP_INDEX+"/User/phone_code";
    public final static String ACCOUNT_GET_CODE_EMAIL=APP_INDEX+"/User/mail_code";
    public final static String ACCOUNT_FIND_PSW=APP_INDEX+"/User/find_pass";
    public final static String ACCOUNT_CHECK_BE=APP_INDEX+"/User/verify_acount_be";
    public final static String ACCOUNT_BIND_YANZHENG=APP_INDEX+"/User/verify_bind";
    public final static String ACCOUNT_CHANGE_PSW=APP_INDEX+"/User/edit_pass";
    public final static String ACCOUNT_BIND=APP_INDEX+"/User/bind_acount";
    public final static String ACCOUNT_CHANGE_USERINFO=APP_INDEX+"/User/edit_user_info";
    public final static String FEEDBACK=APP_INDEX+"/Userinfo/feedback";

    public final static String KEY_CODE = APP_INDEX + "/Order/order_keycode";
    public final static String SUB_STATE = APP_INDEX + "/Userinfo/auto_vip_status";
    public final static String SUB_VERIFY_IOS = APP_INDEX + "/Ios/verify_con";

    /**
     * Notices and messages come in list/status pairs: NOTICE_ALL with NOTICE_CHANGE_STATUS,
     * MSG_ALL with MSG_CHANGE_STATUS.
     */
    public final static String NOTICE = APP_INDEX + "/News/show_notice_context";
    public final static String LOGIN_REPORT = APP_INDEX + "/Userlog/user_login_log";
    public final static String SHARE_REPORT = APP_INDEX + "/Userlog/share_log";
    public final static String NOTICE_ALL = APP_INDEX + "/News/show_title";
    public final static String NOTICE_CHANGE_STATUS = APP_INDEX + "/News/news_change_status";
    public final static String MSG_ALL = APP_INDEX + "/Usermsg/user_msg_list";
    public final static String MSG_CHANGE_STATUS = APP_INDEX + "/Usermsg/user_msg_status";


    public final static String GET_ORDERID = APP_INDEX + "/Order/order_cash";
    public final static String VIP_PAY = APP_INDEX + "/Bank/ios_android_pay";
    public final static String VIP_PAY_SUB = APP_INDEX + "/Android/con";
    public final static String OPEN_IMG=APP_INDEX+"/Info/open_images";
    /**
     * Absolute address on a separate host, not derived from APP_INDEX, so changing the API base
     * does not move it.
     */
    public final static String SECRET_URL="http://app.example/ios_secret/tgjj_self.html";
    //分享链接
    public final static String SHARE_URL="http://api.example//share.php/Index/showGoods/cid/";

    // 下载音频用的
    public static final String DOWN_FILEDIR = Urls.DIR_SAVEFILE + "/downFiles";

}
