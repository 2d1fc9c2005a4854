/*
 * Holds process-wide state in public static fields that other classes read and write directly,
 * with no synchronization here. These include list and scroll positions, department ids, flags,
 * lists of names and ids, selection maps, cached ListView references, and service URLs. Each URL
 * is composed when the class loads from either BASE_URL_MY, which ends in "/", or BASE_URL, which
 * does not.
 */
package com.dordator.peacock.app;

import android.widget.ListView;

import com.dordator.peacock.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalPamas {
	public static String oa_url = "";// 配置文件中的Url
	public static float bg_heignt = 0;// 工作首页背景图的高度
	public static int changeId = 0;// 标志移动项目brgId的id
	public static int change_common = 0;// 标志移动首页项目分组的id
	public static int deptID = 0;// 部门id
	public static int deptParentID = -1;// 父级部门id
	public static int click_position = -1;// 点击item页面函标志

	// 返回当前页面的位置
	public static int scroll_position = 0;
	public static int scroll_right_position = 0;// 点击右侧的位置
	public static int userDeptID = -1;// 点击人的部门ID

	public static boolean is_search_on = false;// 是否开启搜索标志

	public static List<String> names = new ArrayList<String>();// 人与群的名称
	public static List<String> userNames = new ArrayList<String>();
	public static List<Integer> ids = new ArrayList<Integer>();// 人与群的id
	public static String partner = "";// 当前oa用户的目录名称
	public static List<String> partners = new ArrayList<String>();// oa用户的目录名
	public static String url_names = "";
	public static String oa = "";
	public static String key = "";
	/**
	 * Both selection maps are keyed by Integer and start empty.
	 */
	public static Map<Integer, Boolean> map_all = new HashMap<Integer, Boolean>();
	public static Map<Integer, Boolean> map_search = new HashMap<Integer, Boolean>();
	public static String rtxGroup = "";// 获取是否是讨论组标志
	public static String addressBook = "";
	public static String transmit = "";
	public static int transmitInt = 0;// 是否需要刷新
	public static String top = "";
	public static int updateAddressInt = 0;// 是否需要更新通讯录标志
	public static String range = "";// 首页的分组标志
	public static String rangeFlag = "";
	/**
	 * Both list views are null until other code assigns them.
	 */
	public static ListView Lv_all;
	public static ListView Lv_search;
	/**
	 * Unlike the other lists, this one starts as null, so readers must check before use.
	 */
	public static List<Integer> listNoCheck = null;

	public static String scan_approved = "approved";
	public static String scan_approved_position = "";
	/**
	 * HuaWei推送 deviceToken
	 */
	public static String HW_DECICE_TOKEN = null;

	/**
	 * 手势密码
	 */
	public static boolean passlock = false;


	public static String COMPANY = "4";

	/* ********************************** Url 识别 ********************************* */
	public static boolean isCondition = true;
	/**
	 * isCondition picks the production or test host. Everything derived below is built once at
	 * class load, so changing isCondition or BASE_URL_MY later does not update the others.
	 * The system property "oa.base" points them at another server.
	 */
	public static String BASE_URL_MY = System.getProperty("oa.base", isCondition ? "https://api.app.example/" :
			"https://tapi.app.example/");
	public static String BASE_DOWNLOAD_URL = BASE_URL_MY;
	public static String BASE_URL = BASE_URL_MY + "1.0";
	public static String CHECKVERSION_URL = BASE_URL_MY + "version/check";
	public static String TODOTOREAD_URL = BASE_URL + "/todo/list";

	public static String HELP_URL = BASE_URL_MY + "help/kqc/";
	public static String HELP_CHAT_URL = BASE_URL_MY + "help/rtx";
	public static String SIGN_URL = BASE_URL_MY + "cp/meeting/saveSign";// 表的发送
	public static String NODISTURB_URL = BASE_URL_MY + "1.0/rtx2/shield";// 免打扰设置
	public static String NODISTURB_LIST_URL = BASE_URL_MY + "1.0/rtx2/shield/list";// 获取免打扰列表
	public static String GEIIMAGEURL = BASE_URL_MY + "rtx2/uploadfiles";// 下载图片
	public static String SEND_APPENDIX_URL=BASE_URL_MY+"1.0/rtx2/sendfile";//发送文件接口
	public static String SCAN_SUCCESS=BASE_URL_MY+"1.0/scansuccess";//扫描用户接口
	public static String GETDESKTOPBADGE=BASE_URL+"/desktop/relabel";//获取首页角标数目
	public static String GETDESKTOPMEETINF=BASE_URL_MY+"cp/meeting/message";//会议信息
	public static String GESTURELOCK_SAVE=BASE_URL+"/gesture/save";//手势密码保存
	public static String GESTURELOCK_MODULE=BASE_URL+"/gesture/module";//手势密码开关状态
	public static String HIDEDESKTOPBADGE=BASE_URL+"/desktop/relabel/read";//首页查看角标




    /**
     * Set to its own constant, so neither isCondition nor the "oa.base" property affects it.
     */
    public static String BASE_URL_OA =  "https://oa.app.example";// oa地址


	/* ********************************** 本地缓存版本控制 ********************************* */
	// 联系人数据库 更新时间标志
	public static String DEFALUT_TIME = isCondition ? "20170317113528" : "20170317113528";
	/**
	 * Evaluated once when the class loads, so later calls to Utils.getMessageTime are not
	 * reflected here.
	 */
	public static String MESSAGE_TIME = Utils.getMessageTime();
	// 是否导入过第一次数据库数据标志
	public static String LAST_IMPORT_DB_TIME = isCondition ? "20150601095344" : "20150601095344";

	/* ********************************** 扫码识别 ********************************* */
	public static String SCAN_UPDATE_TIME = "20150201120000";
	/**
	 * These scan fragments carry no scheme and are plain pieces of text for building or matching
	 * scanned strings.
	 */
	public static String SCAN_URL = "sso.app.example/";
	public static String SCAN_SIGN_URL = "hr/activity/sign?";
	public static String SCAN_APPROVE = "mobile=1";
	public static String SCAN_BASE = "app.example/";

}
