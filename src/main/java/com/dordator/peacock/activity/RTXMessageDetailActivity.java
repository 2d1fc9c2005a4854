/*
 * Hosts one chat conversation: it loads stored messages from RTXOperateDao into a pull-to-refresh
 * list, and sends text, or a picked or photographed image, through RTXLogic. Each outgoing message
 * is added to the list at once as a pending row keyed by an elapsedRealtime stamp, and the
 * RTXLogic callbacks later find that row by the same stamp and mark it sent or failed. While the
 * screen is started, a Timer polls the stored pull time every five seconds and reloads the first
 * page when it changes; onStop and onDestroy cancel it. Group routing and the new-group flow read
 * shared state from GlobalPamas, which finish() resets.
 */
package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.Logic.RTXLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.ExpressionImageAdapter;
import com.dordator.peacock.adapter.MyPagerAdapter;
import com.dordator.peacock.adapter.RTXDetailAdapter2;
import com.dordator.peacock.adapter.RTXSendImageAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.RTXDetailPullTimeDao;
import com.dordator.peacock.dbDao.RTXOperateDao;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.model.Expression;
import com.dordator.peacock.model.ExpressionMap;
import com.dordator.peacock.model.RTXStatus;
import com.dordator.peacock.model.response.RTXDetailResult;
import com.dordator.peacock.model.response.RTXGetImageResult;
import com.dordator.peacock.model.response.RTXListResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.CopyUtil;
import com.dordator.peacock.utility.FileOperate;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.TakePhoto;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.AllGridView;
import com.dordator.peacock.view.MyOnPageChangeListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Name:RTXMessageDetailActivity
 * @Description:详细列表
 */
@SuppressLint({ "NewApi", "InlinedApi" })
public class RTXMessageDetailActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	public static final String TAG = "RTXMessageDetailActivity";
	// Static handle to the live instance, passed to CopyUtil.paste when reading the clipboard;
	// onCreate overwrites it on each new instance.
	public static RTXMessageDetailActivity self = null;
	//照片-相机
	public static final int RTX_SEND_IMAGE_REQUESTCODE = 100;
	// Request code for the camera intent; onCreate also passes it to TakePhoto.restore so a
	// recreated screen can still read the camera result.
	public static final int RTX_SEND_REQUEST_CAMERA = 1;
	// Request code for the member screen; its RESULT_OK answer retitles the chat as a group in
	// onActivityResult.
	public final int RTX_ADD_PARTNER = 101;

	/*聊天类布局*/
	protected RTXOperateDao dao;
	// Gray strip shown beside the back key while the expression or image panel is open, and hidden
	// whenever the panels close.
	private View view;
	private Button btn_send;
	private Button btn_keyboard;
	private TextView tv_expression;
	private Button btn_sendimg;
	private TextView tv_status;
	private EditText et_input;
	private TextView tv_title;
	private Button btn_help;
	private LinearLayout btn_group;
	// Polling task scheduled in onResume; it is recreated on each resume because a cancelled
	// TimerTask cannot be scheduled again.
	private AutoGetRTX getRTXTask;
	// Daemon timer that runs getRTXTask off the main thread; onStop and onDestroy cancel it and
	// set it to null.
	private Timer timer;
	LinearLayout ll_expression;
	private LinearLayout ll_sendimg;
	/*图片事件*/
	private TakePhoto function;
	// Cache file name of the last image sent; addSendMessage stores it as the pending row's
	// content and the forward error path puts it back.
	private String imagePath;
	// Byte count of the last image read by addImageView, copied into the pending image row's size.
	private long imageSize;
	private AllGridView gv_sendimg;
	private RTXSendImageAdapter sendImgAdapter;
	private ArrayList<HashMap<String, Object>> sendImgList;
	// Upload answer saved by sendAddImage's success callback; callSendMessageForward reads its
	// filename, size, url and small fields, so it must be set before that call.
	private RTXGetImageResult rtx_gir;
	private ImageView view_right_top_pic;
	
	/*聊天记录列表*/
	private ListView mListView;
	// Wrapper whose inner ListView is mListView; it owns the pull gesture and the refresh spinner.
	private PullToRefreshListView mPullToRefreshListView;
	
	/*网络请求Data*/
	private int fromUserID;
	// Key for every dao query on this conversation, together with partner.
	private int toUserID;
	// Semicolon-joined ids naming the conversation, for example "9;5"; it is empty for a
	// one-to-one chat unless getIntentData can derive it, and group sends replace it with
	// GlobalPamas.partner.
	private String partner;
	private int userID;
	private RTXDetailAdapter2 rtxAdapter;
	private String fromUserName;//聊天对象名称
	
	// Rows backing the adapter; the send callbacks find pending rows in it by their Flag stamp, so
	// it must hold the same rows the adapter shows.
	private List<MessageStat> mItemList =new ArrayList<MessageStat>();
	// Page size for every dao page query.
	private int num = 10;
	// Highest history page loaded so far; pull-down raises it by one and a polling refresh sets it
	// back to 1.
	private int page = 1;
	private ILoadingLayout proxy;
	// Last pull time seen by requestRTXDetail; a poll only sends a request when the stored time
	// differs from it.
	public String time;
	
	//表情
	private PopupWindow popupWindow = null;
	private UnreadRTXOperateDao unreadRTXDao;
	// Shared expression catalogue that initGridViewData splits into ViewPager pages.
	public List<Expression> expressionList=ExpressionMap.listExp;
	public LinearLayout ll_vp_selected_index;
	ViewPager vp_id ;
	MyPagerAdapter myPagerAdapter ;
	ArrayList<GridView> grids;
	// Each expression page is a 7 by 3 grid.
	int columns=7,rows=3;
	// 7 × 3 = 21 cells, minus one for the backspace key, leaves 20 expressions per page.
	int pageExpressionCount=columns*rows-1;

	// Reads the conversation keys from the launch extras; a missing id becomes -1 and a missing
	// partner or name becomes "".
	public void getIntentData(){
		fromUserID = this.getIntent().getExtras().getInt("fromUserID",-1);
		toUserID = this.getIntent().getExtras().getInt("toUserID",-1);
		partner = this.getIntent().getExtras().getString("partner","");
		fromUserName = this.getIntent().getExtras().getString("fromUserName", "");
		// With no partner given, one is built from the two pinyin extras so both sides produce the
		// same key whatever the direction.
		if (partner.trim().equals("")) {
			String fromUserMDM = this.getIntent().getExtras().getString("fromPinYin");
			String toUserMDM = this.getIntent().getExtras().getString("toPinYin");
			if (fromUserMDM != null && toUserMDM != null) {
				String[] strs = new String[]{fromUserMDM, toUserMDM};
				// Sorting the pinyin strings fixes the id order; if both strings are equal, the
				// second put overwrites the first, so both halves carry toUserID.
				Arrays.sort(strs);
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put(fromUserMDM, fromUserID);
				map.put(toUserMDM, toUserID);
				// Example: fromPinYin "wang" with id 5 and toPinYin "li" with id 9 sort to
				// ["li","wang"], which gives partner "9;5".
				partner = String.valueOf(map.get(strs[0])) + ";" + String.valueOf(map.get(strs[1]));
			} 
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_rtx_message_detail);
		// Keeps the soft keyboard closed when the screen opens; the input only raises it after
		// user action.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		isNeedLogin = false;
		self = this;
		dao = new RTXOperateDao(this);
		userID = LoginInfo.getCurrentUserID(self);
		// Must run before initView, which queries the dao with toUserID and partner and uses
		// fromUserName for the title and icon.
		getIntentData();
		initView();
		// Runs after initView because its touch listener is attached to mListView, which initView
		// creates.
		setMessageListener();
		clearDBunreadCount();
		//表情
		initGridView();
		//图片事件
		initSendImgGridView();
		// The picker or the camera may return to a recreated screen; their result is read through
		// function.
		function = TakePhoto.restore(savedInstanceState, RTX_SEND_REQUEST_CAMERA);
	}

	// Lets the pending TakePhoto write what it needs, so TakePhoto.restore can rebuild it if the
	// screen is recreated before the picker or camera returns.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (function != null) {
			function.save(outState);
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initView(){
		//返回键前面的灰色背景
		view = findViewById(R.id.rtx_detail_lingview);
		view.setVisibility(View.GONE);
		//发送文本按钮
		btn_send = (Button) findViewById(R.id.rtx_detail_btn_send);
		btn_send.setVisibility(View.GONE);
		/*表情*/
		//表情_小键盘
		btn_keyboard = (Button) findViewById(R.id.rtx_add_keyboard);
		btn_keyboard.setVisibility(View.GONE);
		//表情
		tv_expression = (TextView) findViewById(R.id.rtx_add_expression);
		tv_expression.setVisibility(View.VISIBLE);
		//表情布局
		ll_expression = (LinearLayout) findViewById(R.id.ll_expression);
		ll_expression.setVisibility(View.GONE);
		vp_id =(ViewPager) findViewById(R.id.vp_id);
		vp_id.setOnPageChangeListener(new MyOnPageChangeListener());
		ll_vp_selected_index = (LinearLayout)findViewById(R.id.ll_vp_selected_index);
		/*图片事件*/
		ll_sendimg = (LinearLayout) findViewById(R.id.ll_sendimg);
		//发送图片
		btn_sendimg = (Button) findViewById(R.id.rtx_add_img);
		btn_sendimg.setVisibility(View.VISIBLE);
		gv_sendimg = (AllGridView) findViewById(R.id.gv_sendimg);
		/*聊天状态-正在输入*/
		tv_status = (TextView) findViewById(R.id.rtx_detail_status);
		/*标题*/
		tv_title = (TextView) findViewById(R.id.rtx_detail_tv_title);
		/*右上角人员头像*/
		view_right_top_pic = (ImageView)findViewById(R.id.id_chat_member_list_v);
		// A title holding both "、" and "..." follows the group-title format that onActivityResult
		// builds, so it gets the group icon.
		if (fromUserName.contains("、") && fromUserName.contains("...")) {//群组图片
		   view_right_top_pic.setImageResource(R.drawable.select_member_troop_icon);
		   
		}else{
		   view_right_top_pic.setImageResource(R.drawable.select_member_troop_single_icon);
		}
		tv_title.setText(fromUserName);//设置文本标题
		/*btn_group*/
		btn_group = (LinearLayout) findViewById(R.id.rtx_detail_bt_group);
		btn_help = (Button) findViewById(R.id.rtx_detail_btn_help);
		/*聊天记录列表*/
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.rtx_detail_listView);
		mListView = mPullToRefreshListView.getRefreshableView();
		mItemList.clear();
		// Loads the first page (page 1, num rows) of stored messages before the adapter is built,
		// so the list opens on existing history.
		int count=dao.getMessageStatsCount(toUserID,partner);
		Log.log(TAG, "initView=="+count);
		mItemList=dao.getMessageStats(toUserID,partner,count,page,num);
		rtxAdapter = new RTXDetailAdapter2(this,getStateBar(),mItemList,getSaveIntData("resolution", 0));
		mListView.setAdapter(rtxAdapter);
		// Scrolls to the newest row; with an empty list this selects -1.
		mListView.setSelection(mItemList.size()-1);
		// Only the top pull is enabled, which onPullDownToRefresh uses to load older pages.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setOnRefreshListener(this);
		/*刷新文字*/
		proxy = this.mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉可以加载更多数据");
		proxy.setRefreshingLabel("正在帮你加载...");
		proxy.setReleaseLabel("松开立即加载更多数据");
		proxy = this.mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel("上拉可以刷新");
		proxy.setRefreshingLabel("正在帮你刷新...");
		proxy.setReleaseLabel("松开立即刷新");
		btn_group.setVisibility(View.VISIBLE);
		btn_help.setVisibility(View.GONE);
	}
	
	@Override
	protected void onClick(int vId) {
		super.onClick(vId);
		switch (vId) {
		case R.id.rtx_detail_bt_back://返回
			// Both the back button and the hardware back key run the same steps: hide the
			// keyboard, return RESULT_FIRST_USER, refresh the conversation list, then finish.
			hideKeyboard();
			setResult(RESULT_FIRST_USER);
			getListRTX();
			finish();
			break;
         // The member screen gets the same keys this screen was opened with; its result comes back
         // under RTX_ADD_PARTNER.
         case R.id.rtx_detail_bt_group:
 		    Intent intent = new Intent(this, RTXGroupMemberActivity.class);
 		    intent.putExtra("fromUserID", fromUserID);
 		    intent.putExtra("fromUserName", fromUserName);
 		    intent.putExtra("toUserID", toUserID);
 		    intent.putExtra("partner", partner);
 		    startActivityForResult(intent,RTX_ADD_PARTNER); 
 		    break;
		case R.id.rtx_detail_btn_send://发送
			// Blank or whitespace-only text is refused with a toast and nothing is sent.
			if(et_input.getText().toString().trim().equals("")){
				Toast.makeText(this, "不能发送空消息!", 0).show();
				return;
			}
			// Monotonic stamp that later ties the server callback to the pending row through
			// MessageStat.Flag.
			long time = SystemClock.elapsedRealtime();
			// The send call must come first: both calls read et_input, and addSendMessage clears
			// it at the end, so in the other order an empty string would be sent.
			callSendMessageInterface(time);
			addSendMessage(time,1);
			break;
		}
	}
	
	/**
	 * 恢复输入区的默认状态
	 */
	private void setDefault(){
		// Returns the input bar to text mode: clears the text, closes both panels and the gray
		// strip, and shows the expression and image buttons again.
		et_input.setText("");
		//返回键前面的灰色背景
		view.setVisibility(View.GONE);
		ll_sendimg.setVisibility(View.GONE);
		ll_expression.setVisibility(View.GONE);
		btn_keyboard.setVisibility(View.GONE);
		tv_expression.setVisibility(View.VISIBLE);
		btn_sendimg.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.GONE);	
	}
	
	// Wires every input-bar control; all handlers keep one rule, at most one of the expression and
	// image panels is open, with the gray strip shown while one is.
	public void setMessageListener(){
		et_input = (EditText) findViewById(R.id.rtx_detail_et_sendmessage);//发送文字
		setEditTextFocusable();
		hideKeyboard();//隐藏键盘
		//输入框的点击监听事件
		et_input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_expression.setVisibility(View.VISIBLE);
				btn_keyboard.setVisibility(View.GONE);
				ll_expression.setVisibility(View.GONE);
				ll_sendimg.setVisibility(View.GONE);
				//返回键前面的灰色背景
				view.setVisibility(View.GONE);
			}
		});
		//输入框的焦点事件
		et_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				tv_expression.setVisibility(View.VISIBLE);
				btn_keyboard.setVisibility(View.GONE);
				ll_expression.setVisibility(View.GONE);
				ll_sendimg.setVisibility(View.GONE);
				//返回键前面的灰色背景
				view.setVisibility(View.GONE);
				// When focus leaves the input, focus is requested back, so the input keeps focus
				// except when the expression button clears it.
				if(!hasFocus){
				setEditTextFocusable(); 
				}
			}
		});
		
		//输入框的长按事件
		et_input.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The paste popup appears only when CopyUtil.paste returns non-empty text.
				if(!CopyUtil.paste(self).equals("")){
					showPopUp(v);
				}
				// Returning true consumes the long press, so the EditText's own text-selection
				// handling does not run as well.
				return true;
			}
		});
		
		//edittext的change监听事件
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-blank text swaps the image button for the send button; blank text swaps
				// them back, so only one of them shows at a time.
				if(et_input.getText().toString().trim() != null &&
						!et_input.getText().toString().trim().equals("")){
					btn_send.setVisibility(View.VISIBLE);
					btn_sendimg.setVisibility(View.GONE);
				}else{
					btn_send.setVisibility(View.GONE);
					btn_sendimg.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//list的touch事件
		mListView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the history closes the keyboard and both panels.
				hideKeyboard();
				tv_expression.setVisibility(View.VISIBLE);
				btn_keyboard.setVisibility(View.GONE);
				ll_sendimg.setVisibility(View.GONE);
				ll_expression.setVisibility(View.GONE);
				//返回键前面的灰色背景
				view.setVisibility(View.GONE);
				// Returning false leaves the event to the list, so scrolling still works.
				return false;
			}
		});	
	
		//表情图
		tv_expression.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.log(TAG, "tv_expression");
				hideKeyboard();
				sethideKeyboard2(v);
				v.clearFocus();
				//当前立即显示的布局
				if (ll_expression.getVisibility() == View.GONE) {
					hideKeyboard();
					ll_expression.setVisibility(View.VISIBLE);//显示表情图布局
					ll_sendimg.setVisibility(View.GONE);//关闭图片布局
					view.setVisibility(View.VISIBLE);//显示“返回键”前面灰色背景
					tv_expression.setVisibility(View.GONE);//关闭表情按钮
					btn_keyboard.setVisibility(View.VISIBLE);//显示键盘按钮
				}
			}
		});
		
		//键盘
		btn_keyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.log(TAG, "btn_keyboard");
				tv_expression.setVisibility(View.VISIBLE);//显示表情按钮
				btn_keyboard.setVisibility(View.GONE);//关闭键盘按钮
				ll_expression.setVisibility(View.GONE);//关闭表情图布局
				ll_sendimg.setVisibility(View.GONE);//关闭图片布局
				//返回键前面的灰色背景
				view.setVisibility(View.GONE);
				// Toggles the soft keyboard instead of showing it, so it appears only if it was
				// hidden.
				sethideKeyboard();
			}
		});

		//添加图片
		btn_sendimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.log(TAG, "btn_sendimg");
				hideKeyboard();
				tv_expression.setVisibility(View.VISIBLE);
				btn_keyboard.setVisibility(View.GONE);
				//当前立即显示的布局
				if (ll_sendimg.getVisibility() == View.GONE) {
					ll_sendimg.setVisibility(View.VISIBLE);//显示图片布局
					ll_expression.setVisibility(View.GONE);//关闭表情图布局
					//返回键前面的灰色背景
					view.setVisibility(View.VISIBLE);
				} else {
					ll_sendimg.setVisibility(View.GONE);//关闭图片布局
					view.setVisibility(View.GONE);//关闭灰色背景
				}
			}
		});
	}
	
	private void sethideKeyboard(){
		// 切换键盘显示状态
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
	}
	
	// Hides the keyboard through the window token of the given view, which works whether or not
	// that view has focus.
	private void sethideKeyboard2(View view) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// Sets the stored unread count to zero for this conversation, but only when the launch extra
	// typeID is 2; a failed query is printed and skipped.
	public void clearDBunreadCount(){
	    int typeID = this.getIntent().getExtras().getInt("typeID", -1);
	    if(typeID == 2){
	    	UnreadRTXOperateDao rtxDao = new UnreadRTXOperateDao(this);
	   		UnreadMessageStat stat = null;
	   		try {
	    			stat = rtxDao.queryUnreadMessageStat(toUserID, partner);
	   		} catch (SQLException e) {
	    			e.printStackTrace();
	   		}
	   		if(stat != null){
	   			stat.count = 0;
	   			rtxDao.update(stat);
	   		}
	  	}
	}
	
	@Override
	protected void onResume() {
		// Asks for the peer's status each time the screen comes to the front.
		getRTXStatus();
		getRTXTask = new AutoGetRTX();
        timer = new Timer(true) ; 
        // First poll at once, then every 5000 ms at a fixed rate, until onStop cancels it.
        timer.scheduleAtFixedRate(getRTXTask, 0, 5000); 
		super.onResume();
	}
	
	// Asks the server for the conversation list newer than the saved push time; on success it
	// stores the new timestamp, clears unread again and applies any pending pin.
	public void getListRTX(){
		RTXLogic rtxLogic = new RTXLogic(){
			@Override
			public void updateUIBySucess(RTXListResult result){
				saveData("rtx_push_time"+userID,result.timestamp);
				clearDBunreadCount();
				setOnTop();
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {

			}
		};
		// The push time is saved per user under "rtx_push_time"+userID; without a saved value the
		// default GlobalPamas.MESSAGE_TIME is used.
		String date = getSaveStringData("rtx_push_time"+userID, GlobalPamas.MESSAGE_TIME);
		rtxLogic.getlist(this,userID, date);
	}
	
	/**
	 * 图片事件
	 */
	private void initSendImgGridView(){
		initSendImgGridViewData();
		sendImgAdapter = new RTXSendImageAdapter(this, sendImgList);
		gv_sendimg.setAdapter(sendImgAdapter);
		gv_sendimg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of initSendImgGridViewData: 0 is the photo picker, 1
				// is the camera.
				switch (position) {
				case 0:
					//选择照片
					CommonUtils.launchActivityForResult(RTXMessageDetailActivity.this,
							PhotoSelectorActivity.class,
							RTX_SEND_IMAGE_REQUESTCODE, 1);
					// Created after the picker launch; addImageView only reads it once the result
					// arrives.
					function = new TakePhoto(RTX_SEND_IMAGE_REQUESTCODE);
					break;
				case 1:
					//相机
					function = new TakePhoto(RTX_SEND_REQUEST_CAMERA);
					// The camera writes into the picture cache folder under the name TakePhoto
					// chooses, which onActivityResult reads back through getFileName and getName.
					Intent takePhoto = function.setIntent("/sdcard/huaxiaOaCache/picture/", 0);
					startActivityForResult(takePhoto, RTX_SEND_REQUEST_CAMERA);	
					break;
				}
			}
		});
	}

	// Builds the two image-panel tiles, each a map with "item_text" and "item_icon" keys for
	// RTXSendImageAdapter.
	private ArrayList<HashMap<String, Object>> initSendImgGridViewData(){
		sendImgList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item_text", "照片");
		map.put("item_icon", R.drawable.rtx_sendimg_btn);
		sendImgList.add(map);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item_text", "相机");
		map2.put("item_icon", R.drawable.camera_img);
		sendImgList.add(map2);
		return sendImgList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//图片事件
		if (requestCode == RTX_SEND_IMAGE_REQUESTCODE
				&& resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable("photos");
			// A cancelled or empty pick returns here; only the first photo is used even when
			// several are returned.
			if (photos == null || photos.isEmpty()) {
				return;
			}
			PhotoModel photo = photos.get(0);
			String imagePath = photo.getOriginalPath();
			// The picked file is copied into the picture cache folder as "<current millis>.jpg",
			// because addImageView only reads from that folder.
			String fileName = Long.toString(System.currentTimeMillis())+".jpg";
			String cpfileName = "/sdcard/huaxiaOaCache/picture/"+fileName;
			FileOperate.copyfile(imagePath, cpfileName, false);	
			// addImageView runs only if the copy produced the file.
			if (new File(cpfileName).exists()) {
				addImageView(fileName);
			}
		}
		//相机
		if (requestCode == RTX_SEND_REQUEST_CAMERA
				&& resultCode == RESULT_OK) {
			// The camera already wrote into the cache folder, so only the file's presence is
			// checked.
			if (new File(function.getFileName()).exists()) {
				addImageView(function.getName());
			}
		}
		
		//添加群组成员，标题只显示前两位成员
		if (requestCode == RTX_ADD_PARTNER 
				&& resultCode == RESULT_OK) {
			try {
				// GlobalPamas.partner holds the chosen ids joined by ";"; the title uses the first
				// two and the total count.
				String[] ps = GlobalPamas.partner.split(";");
				StringBuilder sb = new StringBuilder();
				ContactDao contactDao = new ContactDao(this);
				// Example: partner "3;8;12" gives the title "<name of 3>、<name of 8>...(3人)",
				// where each name is last name plus first name.
				for (int i = 0; i < 2; i++) {
					if (i == 1) {
						String lastName = contactDao.getContactAttr(Integer.parseInt(ps[i])).last_name;
						String firstName = contactDao.getContactAttr(Integer.parseInt(ps[i])).first_name;
						if (lastName == null && lastName == null) {
							lastName = "";
						}
						sb.append(lastName + firstName);
					}else{
						String lastName = contactDao.getContactAttr(Integer.parseInt(ps[i])).last_name;
						String firstName = contactDao.getContactAttr(Integer.parseInt(ps[i])).first_name;
						if (lastName == null && lastName == null) {
							lastName = "";
						}
						sb.append(lastName + firstName);
						sb.append("、");
					}
				}
				// Kept for finish(), which reports a failed group creation with this member count.
				number = ps.length;
				tv_title.setText(sb.toString()+"..."+"("+number+"人)");
				view_right_top_pic.setImageResource(R.drawable.select_member_troop_icon);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The new group starts with an empty list, so the old conversation's rows are dropped
			// from view.
			rtxAdapter.getList().clear();
			rtxAdapter.notifyDataSetChanged();
		}
	}
	
	// Reads the cached image, Base64-encodes it and starts the upload, then adds a pending image
	// row under the same time stamp; a null TakePhoto.getPhoto(name, 100) or a missing file shows
	// the "too large" dialog instead.
	private void addImageView(String name) {
		if (function.getPhoto(name,100) != null) {
			File file = new File("/sdcard/huaxiaOaCache/picture/"+name);
			if(file.exists()){
				try {
					InputStream in = new FileInputStream(file);
					// The buffer is sized from available() and filled by a single read call; that
					// same value becomes the size shown on the pending row.
					byte[] data = new byte[in.available()];
					imageSize = in.available();
					in.read(data);
					in.close();
					String imageString = Base64.encodeToString(data, Base64.DEFAULT);
					// One stamp is shared by the upload, its callbacks and the pending row, so any
					// callback can find the row by Flag.
					long time = SystemClock.elapsedRealtime();
					imagePath = name;
					// imagePath is set before sendAddImage and addSendMessage so the pending row
					// shows this file.
					sendAddImage(imagePath, imageString,time);
					addSendMessage(time,2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				showConfirmDialog(null, "照片过大请重新选择");
			}
		}else{
			showConfirmDialog(null, "照片过大请重新选择");
		}
	}
	
	// Uploads the image first; only a successful upload leads to callSendMessageForward, which
	// sends the message that points to the uploaded file.
	private void sendAddImage(final String name, String imageString,final long time){
		RTXLogic logic = new RTXLogic(){
			@Override
			public void updateImageUrlSuccess(RTXGetImageResult result,long time) {
				/*保存上传成功的结果*/
				Log.log(TAG, "result----------->"+result.url);
				// The upload answer must be stored before callSendMessageForward, which reads its
				// fields.
				rtx_gir = result;
				callSendMessageForward(time);
				Log.log(TAG,"function.getName()>>"+function.getName());
			}

			@Override
			public void updateImageUrlError(RequestBaseResult result,long time) {
				Log.log(TAG,"result--->"+"ERROR");
				// On upload failure the first row with this stamp is marked failed (isloading -1)
				// and kept as an image row naming the local file.
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
						MessageStat stat = mItemList.get(i);
						Log.log(TAG, "stat_Error-->"+stat.typeID);
						mItemList.remove(i);
						stat.isloading=-1;
						stat.typeID = 2;
						stat.content = name;
						mItemList.add(i,stat);
						rtxAdapter.setList(mItemList);
						rtxAdapter.notifyDataSetChanged();
						mListView.setSelection(mItemList.size() - 1);
						setDefault();
						break;
					}
				}
			}

			@Override
			public void updateUIByError(long time) {
				// A request-level error takes the same steps as an upload error.
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
						MessageStat stat = mItemList.get(i);
						Log.log(TAG, "stat_Error--->"+stat.typeID);
						mItemList.remove(i);
						stat.isloading=-1;
						stat.typeID = 2;
						stat.content = name;
						mItemList.add(i,stat);
						rtxAdapter.setList(mItemList);
						rtxAdapter.notifyDataSetChanged();
						mListView.setSelection(mItemList.size() - 1);
						setDefault();
						break;
					}
				}
			}
		};
		logic.getImageUrl(name, imageString, time);
		// Both panels and the gray strip close as soon as the upload starts.
		ll_expression.setVisibility(View.GONE);
		ll_sendimg.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
	}
	
	/**
	 *上传的压缩文件验证用 
	 */
	@SuppressWarnings("unused")
	public long getBitmapsize(Bitmap bitmap){
		// From API level 12 the byte count comes from getByteCount; before that it is row bytes
		// times height, e.g. a 100 px wide ARGB_8888 bitmap has 400 row bytes, so 50 rows give
		// 20000.
		if(Build.VERSION.SDK_INT >= 12){
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes()*bitmap.getHeight();
	}
	
	private void initGridView() {
		List<List<Expression>> lists = initGridViewData();
		//设置gridView
		grids = new ArrayList<GridView>();
		// Dimensions are read once and converted to whole pixels for every page grid and dot.
		final int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
		final int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
		final int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
		final int chat_dot_margin_lr = (int) getResources().getDimension(R.dimen.chat_dot_margin_lr);
		final int chat_dot_wh = (int) getResources().getDimension(R.dimen.chat_dot_wh);
		// Each chunk from initGridViewData becomes one page grid plus one indicator dot; with no
		// expressions there are no pages and no adapter is set.
		for (int i = 0; i < lists.size(); i++) {
			final List<Expression> l=lists.get(i);
			if (l != null) {
				final GridView gv = new GridView(this);
				gv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT
						,ActionBar.LayoutParams.WRAP_CONTENT));//设置GridView的宽高
				
				gv.setNumColumns(columns);//设置列数
				// A transparent selector hides the highlight on pressed cells.
				gv.setSelector(R.color.tran);
				
				gv.setGravity(Gravity.CENTER);
				gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);//设置内边距
				gv.setHorizontalSpacing(gv_spacing);//水平分隔符
				gv.setVerticalSpacing(gv_spacing);//垂直分隔符

				ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(this,l);
				gv.setAdapter(expressionImageAdapter);
				gv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// The backspace cell carries a negative drawable id; any other cell
						// inserts its code at the cursor.
						Expression e = (Expression)gv.getItemAtPosition(arg2);//获取点击位置的表情
						int index = et_input.getSelectionStart();//获取光标位置
						Editable edit = et_input.getEditableText();

						// Only the text before the cursor is examined, so backspace works at any
						// cursor position.
						String content_forward = edit.toString().substring(0, index);
						// Matches a bracketed code with one or two characters inside, such as
						// "[a]" or "[ab]", so codes are 3 or 4 characters long.
						final String reg = "\\[.?\\]|\\[..?\\]";
						//小于0是删除键
						if(e.getDrableId()<0){
							if (index > 0) {
								boolean delExpression = false;
								Pattern p = Pattern.compile(reg); 
								Matcher matcher = p.matcher(content_forward);
								// Text shorter than 3 characters cannot end in a code and falls
								// through to deleting one character.
								if (content_forward.length() >= 3) {
									if(content_forward.length()==3){
										// With exactly 3 characters the search starts at 0; a code
										// is removed only if the match is the very end of the
										// text.
										if(matcher.find(content_forward.length()-3)){
											String flag = matcher.group();
											if(content_forward.substring(content_forward.length()-flag.length(), content_forward.length()).equals(flag)){
												delExpression = true;
												edit.delete(index-flag.length(), index);
											}
										}
									}else{
										// With 4 or more characters the search starts 4 from the
										// end, e.g. "hi[ab]" searched from 2 finds "[ab]", which
										// equals the last 4 characters, so all 4 are deleted.
										if(matcher.find(content_forward.length()-4)){
											String flag = matcher.group();
											if(content_forward.substring(content_forward.length()-flag.length(), content_forward.length()).equals(flag)){
												delExpression = true;
												edit.delete(index-flag.length(), index);
											}
										}
									}
								}
								// If no whole code ends at the cursor, one character is deleted.
								if(!delExpression)
									edit.delete(index - 1, index);
							}
						}else if (index >= 0 && index < edit.length()) {//光标在文本中间时插入
							// A cursor inside the text inserts the code there; a cursor at the end
							// goes to the append branch.
							edit.insert(index, e.getCode());
						}else{
							edit.append(e.getCode());
						}
						//如果添加表情，则把键盘按钮显示出来
						btn_keyboard.setVisibility(View.VISIBLE);
					}
				});
				// Page grids are kept in the same order as the dots, so MyOnPageChangeListener can
				// match a page to its dot.
				grids.add(gv);//加入表情GridViews列表
				
				//添加跟随移动的小点
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(chat_dot_wh, chat_dot_wh);
				lp.leftMargin = chat_dot_margin_lr;
				lp.rightMargin = chat_dot_margin_lr;
				iv.setLayoutParams(lp);
				// The first dot starts focused because the pager opens on page 0.
				if (i ==0) {
					iv.setBackgroundResource(R.drawable.page_focused);
				} else {
					iv.setBackgroundResource(R.drawable.page_unfocused);
				}
				ll_vp_selected_index.addView(iv);
			}
			//ViewPager适配器
			myPagerAdapter = new MyPagerAdapter(grids);
			vp_id.setAdapter(myPagerAdapter);
		}
	}
	
	private void getRTXStatus(){	
		// The peer's status is only asked for in a one-to-one chat, that is with a peer id and no
		// group partner set in GlobalPamas.
		if((fromUserID != -1) &&     
				   TextUtils.isEmpty(GlobalPamas.partner)){
				  RTXLogic logic = new RTXLogic(){
					  @Override
					  public void updateUIBySucess(RTXStatus result) {
					   rtxStatusIn(result);
					  };
				  };
				  logic.getRTXStatus(fromUserID);
		   }
	}
	
	// Shows the status text with a slide-in animation, then rtxStatusOut plays the slide-out 2000
	// ms later; a null status keeps the old text.
	private void rtxStatusIn(RTXStatus status){
		if(status != null){
			tv_status.setText(status.text);
		}
		tv_status.setVisibility(View.VISIBLE);
		Animation translateAnimation = AnimationUtils.loadAnimation(RTXMessageDetailActivity.this, R.anim.rtx_status_in);
		tv_status.startAnimation(translateAnimation);
		rtxStatusOut();
	}
	
	private void rtxStatusOut(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation translateAnimation = AnimationUtils.loadAnimation(RTXMessageDetailActivity.this, R.anim.rtx_status_out);
				tv_status.startAnimation(translateAnimation);
			}
		}, 2000);
	}
	
	//获取表情data,20个为1组
	private List<List<Expression>> initGridViewData() {
		// Splits the expressions into pages of 20 and ends each page with a backspace cell, e.g.
		// 45 expressions give pages of 20, 20 and 5 expressions, plus a backspace on each.
		List<List<Expression>> lists=new ArrayList<List<Expression>>();
		List<Expression> list=null;
		for (int i = 0; i < expressionList.size(); i++) {
			// A new page starts at every multiple of 20; the previous page is closed with its
			// backspace and stored first.
			if (i%pageExpressionCount==0) {
				if (list!=null) {
					list.add(new Expression(-1,"backSpace"));
					lists.add(list);
				}
				list=new ArrayList<Expression>();
			}
			list.add(expressionList.get(i));
			// The last expression closes the final page whatever its size; an empty catalogue
			// gives an empty list.
			if (i>=expressionList.size()-1) {
				list.add(new Expression(-1,"backSpace"));
				lists.add(list);
			}
		}
		return lists;
	}

	// Runs on the timer's own thread, so requestRTXDetail and its dao reads run off the main
	// thread.
	class AutoGetRTX extends TimerTask {
		@Override
        public void run() {
			requestRTXDetail();
        }
	}
	
	private void requestRTXDetail(){
		RTXDetailPullTimeDao date_dao = new RTXDetailPullTimeDao(this);
		// The stored pull time for this conversation is the change marker for polling.
		String date= date_dao.getRTXDetailPullTime(partner,toUserID);
		/*拉取时间未变化时不请求*/
		if(!date.equals(time)){
		time = date;
		RTXLogic logic = new RTXLogic(){
			@Override
			public void updateUIBySucess(RTXDetailResult result) {
				// A non-empty answer reloads page 1 from the dao instead of merging rows, so older
				// pages loaded by pull-down are dropped and page goes back to 1.
				if (result.list.size() != 0) {
					mItemList.clear();
					int count = dao.getMessageStatsCount(toUserID,partner);
			        mItemList = dao.getMessageStats(toUserID,partner,count,1,num);
					rtxAdapter.setList(mItemList);
					rtxAdapter.notifyDataSetChanged();
					mListView.setSelection(mItemList.size());
					page = 1;
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {
    			// On error it falls back to getDetail with the same time, partner and peer.
    			getDetail(getApplicationContext(), time, partner, toUserID);
			}
		};
		logic.getDetail(this, date, partner, toUserID);
		}
	}

	// Adds a pending outgoing row (isloading 1) at the bottom, stamped with time in Flag; type 1
	// takes the input text, type 2 takes imagePath and imageSize, then the input is cleared.
	public void addSendMessage(long time,int type){
		Log.log(TAG, time+"");
		MessageStat stat = new MessageStat();
		stat.fromUserID=toUserID;
		stat.toUserID=fromUserID;
		stat.sendTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)).format(new Date(System.currentTimeMillis()));
		stat.messageSource = 1;
		// The send callbacks find this row by comparing Flag with the stamp they were given.
		stat.Flag = time;
		stat.isloading = 1;
		switch (type) {
		case 1:
			stat.content = et_input.getText().toString();
			stat.typeID = 1;
			break;
		case 2:
			stat.content = imagePath;
			stat.size = imageSize;
			stat.typeID = 2;
			break;
		}
		mItemList.add(stat);
		rtxAdapter.setList(mItemList);
		rtxAdapter.notifyDataSetChanged();
		mListView.setSelection(mItemList.size() - 1);
		// Clearing the input also fires the TextWatcher, which brings the image button back.
		et_input.setText("");
	}

	// Sends the current input text; success marks the row with this stamp as sent (isloading 0),
	// failure marks it failed (-1).
	public void callSendMessageInterface(final long time) {
		RTXLogic logic = new RTXLogic() {
			@Override
			//发送成功后的回调
			public void updateUIBySucess(String result, String content,final long time) {
				// In the new-group flow a successful send also sets isAddPartner, which stops
				// finish() from reporting a failed group.
				if (GlobalPamas.rtxGroup.equals("rtxAdd")) {
					for(int i = 0;i<mItemList.size();i++){
						if(mItemList.get(i).Flag==time){
							MessageStat stat = mItemList.get(i);
							Log.log(TAG, "stat--->"+stat.typeID);
							mItemList.remove(i);
							stat.isloading=0;
							mItemList.add(i,stat);
							rtxAdapter.setList(mItemList);
							rtxAdapter.notifyDataSetChanged();
							mListView.setSelection(mItemList.size() - 1);
						}
					}
					// The early return skips the plain loop below, which would apply the same
					// change again.
					isAddPartner = true;
					return;
				}
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
					   MessageStat stat = mItemList.get(i);
					   Log.log(TAG, "stat--->"+stat.typeID);
					   mItemList.remove(i);
					   stat.isloading=0;
					   mItemList.add(i,stat);
					   rtxAdapter.setList(mItemList);
					   rtxAdapter.notifyDataSetChanged();
					   mListView.setSelection(mItemList.size() - 1);
					}
				}
			}

			@Override
			//发送失败后的回调
			public void updateUIByError(RequestBaseResult result,final long time) {
				// Only the first row with this stamp is marked failed, and the group flag is
				// cleared.
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
						MessageStat stat = mItemList.get(i);
						mItemList.remove(i);
						stat.isloading=-1;
						mItemList.add(i,stat);
						rtxAdapter.setList(mItemList);
						rtxAdapter.notifyDataSetChanged();
						mListView.setSelection(mItemList.size() - 1);
						isAddPartner = false;
						break;
					}
				}
			}
		};
		// Forwarding or creating a group sends to GlobalPamas.partner and stores it in partner, so
		// later sends and dao queries use the group key.
		if (GlobalPamas.transmit.equals("rtxTranspond")
				||GlobalPamas.rtxGroup.equals("rtxAdd")) {
			partner = GlobalPamas.partner;
			Log.log(TAG,"pp0=="+partner);
			logic.sendGroup(partner, et_input.getText().toString(),time);
			return;
		}
		// Otherwise a known peer id means a one-to-one send; without one the message goes to the
		// partner group.
		if (fromUserID != -1) {
			logic.sendSingle(fromUserID, et_input.getText().toString(), time);
		}else {
			logic.sendGroup(partner, et_input.getText().toString(), time);
		}
	}
	
	// Sends the message for an image already uploaded by sendAddImage, using rtx_gir, with the
	// same routing as text sends and the same stamp to update the pending row.
	private void callSendMessageForward(final long time){
		Log.log(TAG,"callSendMessageForward");
		RTXLogic logic = new RTXLogic(){
			@Override
			public void updateUIBySucess(String receiver) {
				// In the new-group flow the row is marked sent and isAddPartner is set; the loop
				// after it then sets the same state again.
				if (GlobalPamas.rtxGroup.equals("rtxAdd")) {
					for(int i = 0;i<mItemList.size();i++){
						if(mItemList.get(i).Flag==time){
							MessageStat stat = mItemList.get(i);
							mItemList.remove(i);
							stat.isloading=0;
							mItemList.add(i,stat);
							rtxAdapter.setList(mItemList);
							rtxAdapter.notifyDataSetChanged();
							mListView.setSelection(mItemList.size() - 1);
						}
					}
					isAddPartner = true;
				}
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
						MessageStat stat = mItemList.get(i);
						mItemList.remove(i);
						stat.isloading=0;
						mItemList.add(i,stat);
						rtxAdapter.setList(mItemList);
						rtxAdapter.notifyDataSetChanged();
						mListView.setSelection(mItemList.size() - 1);
					}
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {
				for(int i = 0;i<mItemList.size();i++){
					if(mItemList.get(i).Flag==time){
						MessageStat stat = mItemList.get(i);
						Log.log(TAG, "stat_Error--->"+stat.typeID);
						mItemList.remove(i);
						stat.isloading=-1;
						// On failure the row is kept as an image row naming the local file, so it
						// still shows what was sent.
						stat.typeID = 2;
						stat.content = imagePath;
						mItemList.add(i,stat);
						rtxAdapter.setList(mItemList);
						rtxAdapter.notifyDataSetChanged();
						mListView.setSelection(mItemList.size() - 1);
						isAddPartner = false;
						setDefault();
						break;
					}
				}
			}
		};
		if (GlobalPamas.transmit.equals("rtxTranspond")
				||GlobalPamas.rtxGroup.equals("rtxAdd")) {
			partner = GlobalPamas.partner;
			// Group target: empty receiver with the partner list; a one-to-one send passes the
			// peer id as receiver and an empty partner instead.
			logic.sendRtxForward("", partner,rtx_gir.filename,rtx_gir.height,rtx_gir.
					width,rtx_gir.size,rtx_gir.url,rtx_gir.small,2);
			Log.log(TAG, "sendRtxForward---partner");
			return;
		}
		if (fromUserID != -1) {
			Log.log(TAG, "fromUserID != -1");
			logic.sendRtxForward(fromUserID+"", "",rtx_gir.filename,rtx_gir.height,rtx_gir.
					width,rtx_gir.size,rtx_gir.url,rtx_gir.small,2);
			Log.log(TAG, "sendRtxForward---receiver1");
		}else {
			logic.sendRtxForward("", partner,rtx_gir.filename,rtx_gir.height,rtx_gir.
					width,rtx_gir.size,rtx_gir.url,rtx_gir.small,2);
			Log.log(TAG, "sendRtxForward---receiver2");
		}
	}
	
	// Makes the input focusable by touch and takes focus; the focus listener calls it again
	// whenever focus is lost.
	private void setEditTextFocusable() {
		et_input.setFocusable(true);
		et_input.setFocusableInTouchMode(true);
		et_input.requestFocus();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull loads the next older page and places it above the rows already shown.
		page+=1;
		int count=dao.getMessageStatsCount(toUserID,partner);
		List<MessageStat> temp=dao.getMessageStats(toUserID,partner,count,page,num);
		// Prepending shifts every row down by temp.size(), so that count is the old top row's new
		// position.
		mItemList.addAll(0,temp);
     	rtxAdapter.setList(mItemList);
		rtxAdapter.notifyDataSetChanged();
	    // The spinner is closed and the list repositioned through the handler, posted after the
	    // adapter change instead of inside the refresh callback.
	    Message msg = new Message();
		msg.arg1=temp.size();
		handler.sendMessage(msg);
	}
	
	//完成，关闭下拉刷新，定位到原来停留的位置
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Example: if 7 older rows were prepended, selecting position 7 keeps the row that was
			// on top before the pull in view.
			int position = msg.arg1;
			mPullToRefreshListView.onRefreshComplete();//关闭下拉刷新
			mListView.setSelection(position);//定位到原来停留的位置
			return true;
		}
	});

	// The list is set to PULL_FROM_START, so pull-up refresh is not enabled.
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			hideKeyboard();
			setResult(RESULT_FIRST_USER);
			getListRTX();
			finish();
		}
		// The event is still passed to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}

	// Applies a pin request: if the boolean stored under GlobalPamas.top + "stick" is true, this
	// conversation's unread row gets orderInTop 1 and the current time.
	private void setOnTop() {
		boolean btnTop_bl = getSaveBooleanData(GlobalPamas.top + "stick", false);
		if (btnTop_bl) {
			unreadRTXDao = new UnreadRTXOperateDao(this);
			UnreadMessageStat stat = null;
			try {
				stat = unreadRTXDao.queryUnreadMessageStat(toUserID, partner);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			if (stat != null) {
				stat.orderInTop = 1;
				stat.updateTime = Utils.getCurrentTime();
				unreadRTXDao.update(stat);
			}
			// Resetting GlobalPamas.top makes the pin request apply only once.
			GlobalPamas.top = "";
		}
	}
	
	@Override
	protected void onStop() {
		if(getRTXTask!=null){
			// The task and timer are both cancelled and dropped so onResume can schedule fresh
			// ones; onDestroy repeats this in case onStop did not run.
			getRTXTask.cancel();
			getRTXTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(getRTXTask!=null){
			getRTXTask.cancel();
			getRTXTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void showPopUp(View v) {
		// 加载popupWindow的布局文件
		View layout = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		// 粘贴按钮
		final Button btnPaste = (Button) layout
				.findViewById(R.id.popup_forward_button);
		btnPaste.setVisibility(View.VISIBLE);
			btnPaste.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Pasting appends the clipboard text to the trimmed current text, not at the
					// cursor.
					et_input.setText(et_input.getText().toString().trim() + CopyUtil.paste(self));
				}
			});
		// 创建popupWindow
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so a tap outside closes
		// the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Places the popup at the input's left edge, one input height above its top on screen.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-v.getHeight());
		
	}
	
	/**
	 * 状态栏高度
	 * @return
	 */
	private int getStateBar(){	
		// The top of the window's visible frame is used as the status bar height and passed to
		// RTXDetailAdapter2.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top;
		return statusBarHeight;
	} 
	
	@Override
	public void finish() {
		// A group creation whose send never succeeded (isAddPartner false) with members chosen
		// (number not 0) is reported before closing.
		if (GlobalPamas.rtxGroup.equals("rtxAdd")
				&& !isAddPartner 
				&& number != 0) {
			Toast.makeText(this, "新建"+number+"人群组失败", 0).show();
		}
		// Shared selection state is cleared on every exit path, so the next screen that reads
		// GlobalPamas starts empty.
		clearChooseContactData();
		super.finish();
	}
	
	/*任何跳过来时都有可能需要，所以放在此，务必销毁上次动作产生的数据*/
	private void clearChooseContactData() {
		Log.log(TAG, "clearChooseContactData()");
		GlobalPamas.addressBook = "";
		GlobalPamas.rtxGroup = "";
		GlobalPamas.oa = "";
		GlobalPamas.transmit = "";
		GlobalPamas.deptID = 0;
		GlobalPamas.deptParentID = -1;
		GlobalPamas.names = null;
		GlobalPamas.ids = null;
		GlobalPamas.userNames = null;
		// The lists are replaced with new empty ones instead of being left null.
		GlobalPamas.names = new ArrayList<String>();
		GlobalPamas.userNames = new ArrayList<String>();
		GlobalPamas.ids = new ArrayList<Integer>();
		GlobalPamas.partner = "";
	}

	// Set by a successful send in the new-group flow and cleared by a failed one; finish() reads
	// it.
	private boolean isAddPartner = false;
	// Member count of a group built on the member screen; 0 means no group was created here.
	private int number;
	private UnreadMessageStat unreadMessageStat = null;

}
