/*
 * Holds the app's shared values as public static fields, grouped by use: database table and column
 * names, preference keys, intent extra keys and numeric codes, cache paths, URL protocol markers
 * for web pages, and user-facing message strings. Most fields are final constants. Four are
 * mutable and act as process-wide state that any class can read or overwrite with no
 * synchronization: loginInfo, notifiyIntentId, SCAN_APPROVED and WEBVIEWS_BACKURL. Column
 * constants from different tables often share the same string, such as "userID" or "_id", so the
 * table name, not the column string, tells them apart.
 */
package com.dordator.peacock.utility;

import android.annotation.SuppressLint;

import com.dordator.peacock.DBmodel.LoginInfo;

/**
 * Silences Android lint's SdCardPath check, which flags hard-coded "/sdcard/" strings such as
 * CACHE_STORE_PATH and PHOT below.
 */
@SuppressLint("SdCardPath")
public class Constants {

	/**
	 * Like every static final primitive or String initialised with a literal here, this is a
	 * compile-time constant that javac copies into the classes that read it, so a changed value
	 * only reaches those classes once they are recompiled.
	 */
	public static final boolean IS_SHOW_DEBUG_INFO = true;
	/**
	 * user info 全局属性
	 */
	public static LoginInfo loginInfo;
	/**
	 * Mutable global int that starts at 0 and keeps whatever value was last assigned for the life
	 * of the process.
	 */
	public static  int notifiyIntentId;
	public static final boolean IS_ZIP = false;
	public static final boolean IS_DEBUG = false;
	public static final String WX_APPID = "YOUR_WX_APPID";
	public static final String PROTOCOL_CHARSET = "utf-8";
	public static final int CON_TIME_OUT = 10000;// 连接超时时间
	public static final int READ_TIME_OUT = 30000;// 读取超时时间
	/**
	 * Same "_id" string as NOTIFICATION_ID, PULLTIME_ID, UNREADMESSAGESTAT_ID and
	 * UNREADMESSAGE_ID.
	 */
	public static final String COLUMN_ID = "_id";

	/** 扫描二维码的回调*/
	public static final int SORT_ON = 102; // 表单回显:已处理 查看表单
	/**
	 * Together with SORT_ON these make four consecutive codes, 101 to 104, matching the states
	 * listed beside PASS_SCAN_APPROVED; SORT_ON (102) is declared before SORT_OFF (101), so the
	 * order of declaration is not the order of values.
	 */
	public static final int SORT_OFF = 101; // 表单回显:未签署 签署页面
	public static final int SORT_UPDATE = 103; // 表单回显:已提交 待审批页面
	public static final int SORT_VERIFY = 104; // 表单回显:已审核 待审批页面
	/**
	 * Not final: it starts at SORT_OFF (101) and holds whatever code was last assigned, shared by
	 * every reader in the process.
	 */
	public static int SCAN_APPROVED = SORT_OFF;// 扫描二维码标识
	/**
	 * Not final and starts empty, so comparisons against it match nothing useful until some code
	 * assigns a URL.
	 */
	public static String WEBVIEWS_BACKURL = "";//扫描二维码直接进入显示的页面的第一个页面的url，用来判断
	/**
	 * 页面传参值
	 */
	public static final int PASS_V_OA = 1001;//正常处理待办
	/**
	 * These codes pair by meaning with the string keys below: 1001 with "oa", 1002 with "rtxAdd",
	 * 1003 with "rtxTranspond".
	 */
	public static final int PASS_V_RTX_ADD = 1002;//RTX 群组处理  增加群成员
	public static final int PASS_V_RTX_TRANSPOND = 1003;//RTX自定义分级转发

	/**
	 * The value stored under this key is one of the SORT_* codes 101 to 104.
	 */
	public static final String PASS_SCAN_APPROVED = "approved";//（101未签署，102已签署，103已提交，104已审核）
	public static final String PASS_S_OA = "oa";//正常处理待办  主界面
	public static final String PASS_S_RTXADD = "rtxAdd";//RTX群组处理 
	public static final String PASS_S_RTXTRANSPOND = "rtxTranspond";//RTX分级转发
	public static final String PASS_PHOTO_PATH = "photo_path";
	public static final String PASS_SIGN_PATH = "sign_path";
	public static final String PASS_RTX_CONTENT = "RTXcontent";//webview向通容传递的内容
	public static final String PASS_ADDRESSBOOK = "pass_addressbook";//通讯录标识
	public static final String PASS_ISHOME = "pass_isHome";//是否从主界面进入
	
	//todo和done的归档
	public static final int INTENT_TYPE_TODO = 1;
	/**
	 * These 1 to 3 values overlap READMESSAGE_RESULTCODE (1) and READTODO_RESULTCODE (2), so a
	 * bare number cannot show which group it came from.
	 */
	public static final int INTENT_TYPE_TOREAD = 2;
	public static final int INTENT_TYPE_DONE = 3;

	public static final int READMESSAGE_RESULTCODE = 1;
	public static final int READTODO_RESULTCODE = 2;

	// sp_
	public static final String SP_NAME = "huaxiaSP";
	/**
	 * Preference keys are lookup names, so renaming any of these strings leaves values already
	 * saved under the old name unreachable.
	 */
	public static final String SP_RTX_LAST_PUSH_TIME = "rtx_push_time";
	public static final String SP_MESSAGE_LAST_PUSH_TIME = "msg_push_time";
	public static final String FIRST = "first_Import_database";//第一次导入表
	public static final String SP_UDATE_CONTACT_TIME= "update_contact_time";//表单变化更新联系人表
	public static final String SP_MODULE_NUM = "sp_module_num";     // 指点中心  模块数目标志
	/**
	 * "updateContactTime" and SP_UDATE_CONTACT_TIME's "update_contact_time" are two distinct keys
	 * despite their similar meaning.
	 */
	public static final String SP_FIRST_UPDATE_TIME = "updateContactTime";//检查是否更新联系人
	public static final String MODULE_LIST_LOCK = "module_list_lock";         //多功能列表上锁
 	public static final String FIRST_DECLARE="first_declaration";//第一次启动应用，弹出个人信息页面
 	public static final String SP_MESSAGE_PUSH_LAST_TIME = "sp_message_push_last_time";
 	public static final String ALL_SWITCH = "all_switch"; 
 	public static final String ALL_GESTURELOCK = "all_gesturelock";
	//User
	public static final String TABLENAME_LOGINUSER = "LoginUser";
	/**
	 * Column names of the LoginUser table; "userID" is the same string used by the Contact,
	 * RTXDetailPullTime, Dashboard and search history tables.
	 */
	public static final String LOGINUSER_COLUMN_USERID = "userID";
	public static final String LOGINUSER_COLUMN_TOKEN = "token";
	/**
	 * Prefixed SP_ and listed among the LoginUser columns, but it is a preference key rather than
	 * a column name.
	 */
	public static final String SP_HW_DECICETOKEN = "hw_decicetken";
	public static final String LOGINUSER_COLUMN_TOKENEXPIRE = "tokenExpire";
	public static final String LOGINUSER_COLUMN_COOKIE = "cookie";
	public static final String LOGINUSER_COLUMN_COOKIEEXPIRE = "cookieExpire";
	public static final String LOGINUSER_COLUMN_USERNAME = "userName";
	public static final String LOGINUSER_COLUMN_USERICON = "userIcon";
	public static final String LOGINUSER_COLUMN_ISAUTOLOGIN = "isAutoLogin";
	public static final String LOGINUSER_COLUMN_ISCURRENTUSER = "isCurrentUser";
	//是否退出登录的标志
	public static final String SP_IS_LOGIN_OUT = "sp_is_login_out";
	
	//usinfo
	public static final String TABLENAME_CONTACT = "Contact";
	/**
	 * Column names of the Contact table; the user ID column shares its string with
	 * LOGINUSER_COLUMN_USERID.
	 */
	public static final String CONTACT_USER_ID = "userID";
	public static final String CONTACT_FULLPINYINNAME = "fullPinYinName";
	public static final String CONTACT_PERSON_CODE_MDM = "person_code_mdm";
	public static final String CONTACT_FULLNAME = "fullName";
	public static final String CONTACT_FIRST_NAME = "firstName";
	public static final String CONTACT_LAST_NAME = "lastName";
	public static final String CONTACT_DEPT_NAME = "deptName";
	public static final String CONTACT_DEPT_ID = "deptID";
	public static final String CONTACT_TITLE = "title";
	public static final String CONTACT_GENDER = "gender";
	public static final String CONTACT_WORK_PHONE = "workPhone";
	public static final String CONTACT_PHONE = "phone";
	public static final String CONTACT_EMAIL = "email";
	public static final String CONTACT_UNAVAILABLE = "unavailable";
	public static final String CONTACT_BIRTHDAY = "birthday";
	public static final String CONTACT_ADDRESS = "address";
	public static final String CONTACT_STATUS = "status";
	public static final String CONTACT_JOBLEVEL = "jobLevel";
	public static final String CONTACT_USERICON = "userIcon";
	public static final String CONTACT_USERICONBIG = "userIconBig";
	public static final String CONTACT_TOUSERID = "toUserID";
	public static final String CONTACT_DELETETIME = "deleteTime";
	public static final String CONTACT_SIGN = "sign";
	public static final String CONTACT_ISDELETE = "isDelete";
	public static final String CONTACT_UPDATETIME = "updateTime";

	//Notification
	public static final String TABLENAME_NOTIFICATION = "Notification";
	/**
	 * Column names of the Notification table, starting with the same "_id" key as COLUMN_ID.
	 */
	public static final String NOTIFICATION_ID = "_id";
	public static final String NOTIFICATION_NOTIFICATIONID = "notificationID";
	public static final String NOTIFICATION_FROMUSERID = "fromUserID";
	public static final String NOTIFICATION_TOUSERID = "toUserID";
	public static final String NOTIFICATION_TYPEID = "typeID";
	public static final String NOTIFICATION_TITLE = "title";
	public static final String NOTIFICATION_CONTENT = "content";
	public static final String NOTIFICATION_HTML = "html";
	public static final String NOTIFICATION_BIZMODULEID = "bizModuleID";
	public static final String NOTIFICATION_BIZENTITYID = "bizEntityID";
	public static final String NOTIFICATION_ISREAD = "isRead";
	public static final String NOTIFICATION_ISTOP = "isTop";
	public static final String NOTIFICATION_SENDTIME = "sendTime";
	public static final String NOTIFICATION_GOTOMODE = "gotoMode";
	public static final String NOTIFICATION_GOTOURL = "gotoURL";
	public static final String NOTIFICATION_TODOTYPE = "todoType";
	public static final String NOTIFICATION_URGENTTYPE = "urgentType";
	public static final String NOTIFICATION_ISTOPOFTOP = "isTopOfTop";
	
	//DEPARTMENT
	public static final String TABLENAME_DEPARTMENT = "Department";
	/**
	 * Column names of the Department table; "deptID" and "deptName" match CONTACT_DEPT_ID and
	 * CONTACT_DEPT_NAME.
	 */
	public static final String DEPARTMENT_DEPTID = "deptID";
	public static final String DEPARTMENT_DEPTNAME = "deptName";
	public static final String DEPARTMENT_PARENTID = "parentID";
	public static final String DEPARTMENT_ISDELETE= "isDelete";
	
	
	//RTX详情  更新数据信息
	public static final String TABLENAME_RTXDETAILPULLTIME = "RTXDetailPullTime";
	/**
	 * Columns of RTXDetailPullTime: each row stores a lastTime for a userID and key pair.
	 */
	public static final String PULLTIME_ID = "_id";
	public static final String PULLTIME_USERID = "userID";
	public static final String PULLTIME_KEY = "key";
	public static final String PULLTIME_LASTTIME = "lastTime";

	//常用联系人
	public static final String TABLENAME_FREQUENTCOTACT = "FrequentContact";

	//Desktop
	public static final String TABLENAME_DESKTOP = "Dashboard";
	/**
	 * The constant is named Desktop but the table it names is "Dashboard".
	 */
	public static final String DESKTOP_BIZMODULEID = "bizModuleID";
	public static final String DESKTOP_USERID = "userID";
	public static final String DESKTOP_TYPEID = "typeID";
	public static final String DESKTOP_ORDERINDEX = "orderIndex";
	public static final String DESKTOP_MODULENAME = "moduleName";
	public static final String DESKTOP_MODULEDESCRIPTION = "moduleDescription";
	public static final String DESKTOP_DASHBOARDICON = "dashboardIcon";
	public static final String DESKTOP_NOTIFICATTIONICON = "notificationIcon";
	public static final String DESKTOP_GOTOURL = "gotoURL";
	public static final String DESKTOP_PARAMETER = "parameter";
	public static final String DESKTOP_MEMO = "memo";

	/** 密码锁定  */
	public static final String GESTURELOCK_ISCB = "gesturelock_iscb";// 进入后台
	/**
	 * Gesture-lock preference keys: whether the app went to the background, whether the user
	 * logged out, the lock choice, the lock timeout, the saved pattern and the count of failed
	 * matches.
	 */
	public static final String GESTURELOCK_ISQUIT = "gesturelock_isquit";// 是否退出登录
	public static final String GESTURELOCK_SORT = "gesturelock_sort";// 设置手势密码选择
	public static final String GESTURELOCK_TIME = "gesturelock_time";// 锁定时间选择
	public static final String SP_GESTURELOCK = "gesturelock";// 设置手势密码时保存的存储
	public static final String SP_GESTURELOCK_UNMATCH = "gesturelock_unMatch";// 手势密码匹配次数

	/** cache缓存文件夹 **/
	public static final String CACHE_STORE_PATH = "/sdcard/huaxiaOaCache/";
	/**
	 * Android's media scanner skips any directory that holds a file named ".nomedia", which keeps
	 * cached images out of the gallery.
	 */
	public static final String NOMEDIA_FILE = ".nomedia";
	public static final String RTX_REC_PATH = "rtx_recv";// RTX 接收附件目录
	public static final String PATH_DOCUMENT_DIR = "/docment/";// 缓存文档存储跟目录
	/**
	 * Spells out CACHE_STORE_PATH plus "picture/" in full, so moving the cache root means editing
	 * both strings.
	 */
	public static final String PHOT = "/sdcard/huaxiaOaCache/picture/";//图片缓存路径
	public static final String TYPE_DOC="Word文件";//拖出特殊处理的转换类型
	
	/** TODO_READ_DONE 表单详情回显 */
	public static final String SP_TODOTOREAD_COVER = "html";//详情缓存 web静态资源文件

	// Notification Sign
	public static final String TABLENAME_NOTIFICATIONSETTING = "NotificationSetting";
	public static final String TABLENAME_NOTIFICATIONTYPE = "NotificationType";
	/**
	 * Column names of NotificationType; "typeID" is also the type column in Notification, Message
	 * and both unread-stat tables.
	 */
	public static final String NOTIFICATIONTYPE_TYPEID = "typeID";
	public static final String NOTIFICATIONTYPE_TYPENAME = "typeName";

	public static final String TABLENAME_MESSAGE = "Message";
	/**
	 * Column names of the Message table; the sender fields (icon, name, title, department name)
	 * reappear under the same strings in UnreadMessageStat.
	 */
	public static final String MESSAGE_MESSAGEID = "messageID";
	public static final String MESSAGE_TOUSERID = "toUserID";
	public static final String MESSAGE_FROMUSERID = "fromUserID";
	public static final String MESSAGE_TYPEID = "typeID";
	public static final String MESSAGE_TITLE = "title";
	public static final String MESSAGE_CONTENT = "content";
	public static final String MESSAGE_ISREAD = "isRead";
	public static final String MESSAGE_SENDTIME = "sendTime";
	public static final String MESSAGE_FROMUSERICON = "fromUserIcon";
	public static final String MESSAGE_FROMUSERNAME = "fromUserName";
	public static final String MESSAGE_FROMUSERTITLE = "fromUserTitle";
	public static final String MESSAGE_FROMUSERDEPTNAME = "fromUserDeptName";
	public static final String MESSAGE_PARTNER = "partner";
	public static final String MESSAGE_GENDER = "gender";
	public static final String MESSAGE_MESSAGESOURCE = "messageSource";
	public static final String MESSAGE_ISLOADING = "isloading";

	// UnreadMessageStat 
	public static final String TABLENAME_UNREADMESSAGESTAT = "UnreadMessageStat";
	/**
	 * Columns of UnreadMessageStat: per-sender summary rows with a count, an update time and a
	 * sort position.
	 */
	public static final String UNREADMESSAGESTAT_ID = "_id";
	public static final String UNREADMESSAGESTAT_ORDERINTOP = "orderInTop";
	public static final String UNREADMESSAGESTAT_CONTENT = "content";
	public static final String UNREADMESSAGESTAT_UPDATETIME = "updateTime";
	public static final String UNREADMESSAGESTAT_COUNT = "count";
	public static final String UNREADMESSAGESTAT_TOUSERID = "toUserID";
	public static final String UNREADMESSAGESTAT_FROMUSERID = "fromUserID";
	public static final String UNREADMESSAGESTAT_TYPEID = "typeID";
	public static final String UNREADMESSAGESTAT_TITLE = "title";
	public static final String UNREADMESSAGESTAT_SENDTIME = "sendTime";
	public static final String UNREADMESSAGESTAT_FROMUSERICON = "fromUserIcon";
	public static final String UNREADMESSAGESTAT_FROMUSERNAME = "fromUserName";
	public static final String UNREADMESSAGESTAT_FROMUSERTITLE = "fromUserTitle";
	public static final String UNREADMESSAGESTAT_FROMUSERDEPTNAME = "fromUserDeptName";
	public static final String UNREADMESSAGESTAT_PARTNER = "partner";
	public static final String UNREADMESSAGESTAT_GENDER = "gender";
	/**
	 * Pinyin columns used alongside the sender and receiver fields.
	 */
	public static final String UNREADMESSAGESTAT_FROM_MDM="fromPinYin";// 发件人首字母的拼音
	public static final String UNREADMESSAGESTAT_TO_MDM="toPinYin";
	public static final String UNREADMESSAGESTAT_FULLPINYINNAME="fullPinYinName";//全拼的拼音
	// UnreadNotificationStat
	public static final String TABLENAME_UNREADMESSAGE = "UnreadNotificationStat";
	public static final String UNREADMESSAGE_ID = "_id";
	public static final String UNREADMESSAGE_ORDERINTOP = "orderInTop";
	public static final String UNREADMESSAGE_MODULENAME = "moduleName";
	public static final String UNREADMESSAGE_MODULEICON = "moduleIcon";
	public static final String UNREADMESSAGE_CONTENT = "content";
	public static final String UNREADMESSAGE_UPDATETIME = "updateTime";
	public static final String UNREADMESSAGE_COUNT = "count";
	public static final String UNREADMESSAGE_TOUSERID = "toUserID";
	public static final String UNREADMESSAGE_BIZMODULEID = "bizModuleID";
	public static final String UNREADMESSAGE_TYPEID = "typeID";
	public static final String UNREADMESSAGE_TITLE = "title";
	public static final String UNREADMESSAGE_SENDTIME = "sendTime";
	public static final String UNREADMESSAGE_GOTOMODE = "gotoMode";
	public static final String UNREADMESSAGE_GOTOURL = "gotoURL";
	public static final String UNREADMESSAGE_TODOTYPE = "todoType";



	// NotificationSearchHistory
	public static final String TABLENAME_MESSAGESEARCHHISTORY = "NotificationSearchHistory";
	/**
	 * Columns of NotificationSearchHistory; ContactSearchHistory below uses the identical four
	 * column strings.
	 */
	public static final String MESSAGESEARCHHISTORY_USERID = "userID";
	public static final String MESSAGESEARCHHISTORY_KEYWORD = "keyword";
	public static final String MESSAGESEARCHHISTORY_COUNT = "count";
	public static final String MESSAGESEARCHHISTORY_TIME = "time";

	//ContactSearchHistory
	public static final String TABLENAME_CONTACTSEARCHHISTORY = "ContactSearchHistory";
	public static final String CONTACTSEARCHHISTORY_USERID = "userID";
	public static final String CONTACTSEARCHHISTORY_KEYWORD = "keyword";
	public static final String CONTACTSEARCHHISTORY_COUNT = "count";
	public static final String CONTACTSEARCHHISTORY_TIME = "time";

	// 我的收藏 MyCollectionListLM
	public static final String TABLENAME_MYCOLLECT = "MyCollectionListLM";
	public static final String MYCOLLECT_SOURCE = "source";
	public static final String MYCOLLECT_COLLECTIONTIME = "collectionTime";
	public static final String MYCOLLECT_TYPE = "type";
	public static final String MYCOLLECT_IMAGENAME = "imageName";
	public static final String MYCOLLECT_DETAILURL = "detailUrl";
	public static final String MYCOLLECT_TO_USER_ID = "toUserID";
	public static final String MYCOLLECT_TITLE = "title";
	public static final String MYCOLLECT_DATE = "MyCollectDate";
	public static final String MYCOLLECT_BOOLEAN = "boolean_collect";

	/**
	 * Action string for a broadcast about messages.
	 */
	public static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";

	// 是否使用移动网络
	public static final String SP_USE_MOBILE_NETWORK = "sp_use_mobile_network";

	/** 拍照选择 参数传递  */
	public static final String TAKEPHOTO_PHOTOES = "photos";
	/**
	 * Extra keys for the photo picker: the list of photos and how many were chosen.
	 */
	public static final String TAKEPHOTO_PHOTONUM = "photoNum";
	
	/** 网页url字段  */
    public static final String AGREEMENT_INTERFACE = "hxinterface";  // 传参协议字段
    public static final String AGREEMENT_NAVINDEX = "hxnavindex";
    public static final String AGREEMENT_NAVBAR = "hxnavbar";
    public static final String AGREEMENT_GESTURE = "hxoagesture";
    public static final String AGREEMENT_REFRESH = "refresh=0"; // 禁止刷新协议
    public static final String AGREEMENT_TEL = "tel";
    public static final String AGREEMENT_PERSON = "hxoaperson://";
    public static final String AGREEMENT_CONTACT = "hxoacontact://";
    public static final String AGREEMENT_SWEEP = "hxoasweep://sweep/";  //扫描二维码协议字段
    public static final String AGREEMENT_PHOTO = "hxoaphoto://";
    public static final String AGREEMENT_SHARE = "hxoashare://share/";
    public static final String AGREEMENT_HXOAGOFUNC = "hxoagofunc://";
    public static final String AGREEMENT_BACK = "hxoaback://";
    public static final String AGREEMENT_GOTO = "hxoagoto://";
    public static final String AGREEMENT_RTX = "hxoagotortx://";
    public static final String AGREEMENT_CLOSE = "webviews";
    public static final String AGREEMENT_RANGE = "range";
    public static final String AGREEMENT_CLIP = "hxoacopy://"; // 页面内容复制
    public static final String AGREEMENT_ADD = "hxoaadd=true";
    public static final String AGREEMENT_HXAPPTRANSFER = "hxapptransfer://";
    public static final String AGREEMENT_SIGN = "hxsign://"; //跳转到签名板规则
    /**
     * "final static" and "static final" mean the same in Java.
     */
    public final static String AGREEMENT_TAB = "hxoatab://";// NavigationButtonToolBar后台切换协议
    public static final String AGREEMENT_SUCCESS = "oasubmitsuccess://";//表单提交成功后，js跳转
    public static final String AGREEMENT_FAILED = "oasubmitfailed://";//表单提交失败后，js跳转
    /**
     * Placeholder text shown to users when there is nothing to display.
     */
    public static final String NullContent = "暂无内容";
    
    /** 网页请求  */
	public final static String HTTP_ERROR_SERVER_RETURN = "服务器返回数据异常";
	/**
	 * User-facing error messages for a bad server response and for a network failure.
	 */
	public final static String HTTP_ERROR_NETWORK = "网络不给力";

	//页面跳转
	public final static String INTENT_KEY_HELP ="help";//表明从帮助页面跳转过来
	public final static String INTENT_KEY_SHOWCOVER = "showCover";//表明显示代办详情页面的封面页面
	public final static String INTENT_KEY_2DEPTLIST= "detail2deptlist";//表明是从联系人详情跳转到部门列表页面，需要返回到部门列表，而不是主页
    /**
     * Key and value carry the same string, "detail2deptlist".
     */
    public final static String INTENT_VALUE_2DEPTLIST ="detail2deptlist";
    public final static String INTENT_FLAG_TODO = "todo_intent_flag";
    public final static String INTENT_KEY_SIGN_URL = "signUrl";
}
