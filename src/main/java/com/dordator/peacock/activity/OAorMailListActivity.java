/*
 * Shows a paged, pull-to-refresh list of messages for one module, chosen by the intent extras.
 * Pulling down syncs from the server starting at a saved timestamp. MessageUtil.saveMessage stores
 * the result and answers with SAVE_MESSAGE or LOAD_MESSAGE_ERR, and both answers reload page 1 on
 * a background thread. Pulling up fetches page + 1 on a worker. Each worker only reads and then
 * posts to handler, so list and page change only on the main thread. "Mark all read" sets
 * isputAllRead, clears the unread state on the server and locally, and then reuses the same sync
 * path, whose handler cases close the dialog and show a toast.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.OAorMailListAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.List;

public class OAorMailListActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnItemClickListener {
	public static final String TAG = "OAorMailListActivity";
	private String titleName;
	/**
	 * Both values come from the intent extras and, together with userID, select which messages
	 * every query returns.
	 */
	private int tyepId, moduleId;
	private UnreadMessageOperateDao unreadMSGDao;
	private TextView allRead;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private OAorMailListAdapter adapter;
	private List<Message> list;
	/**
	 * Number of pages already shown; it starts at 1 because init loads the first page.
	 */
	private int page = 1, userID;
	/**
	 * True while a mark-all-read is pending, so the sync result cases know to close the wait
	 * dialog and toast the outcome; cleared on every end path.
	 */
	private boolean isputAllRead = false;
	private ILoadingLayout proxy;

	/**
	 * What codes handler receives; SAVE_MESSAGE and LOAD_MESSAGE_ERR are also handed to
	 * MessageUtil.saveMessage as its success and failure codes.
	 */
	private final int SAVE_MESSAGE = 0;
	private final int TYPE_REFRESH_UP = 1;
	private final int TYPE_REFRESH_DOWN = 2;
	private final int LOAD_MESSAGE_ERR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oaormail);
		isNeedLogin = false;
		unreadMSGDao = new UnreadMessageOperateDao(this);
		userID = LoginInfo.getCurrentUserID(this);
		getIntentData();
		setHeadTitle(titleName);
		setHeadBackBtn(1);
		init();
	}

	public void getIntentData() {
		titleName = getIntent().getExtras().getString("moduleName");
		tyepId = getIntent().getExtras().getInt("typeID");
		moduleId = getIntent().getExtras().getInt("bizModuleID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isCount();
	}

	public void isCount() {
		try {
			// Reads the unread record for this module and user. The header button stays visible
			// only while its count is above zero. This relies on init having created allRead,
			// which onCreate does before onResume runs.
			UnreadMessage unread = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
			if (unread.count > 0) {
				allRead.setVisibility(View.VISIBLE);
			} else {
				allRead.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全部已读
	 */
	public void putAllRead() {
		// On server success, the local unread count is set to 0 and every message of the module is
		// marked read. getMsg then syncs, and its SAVE_MESSAGE path closes the dialog. On failure
		// only the flag and the dialog are reset.
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess() {
				try {
					UnreadMessage unread = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
					unread.count = 0;
					unreadMSGDao.updateUnreadMessage(unread);
					MessageOperateDao msgDao = new MessageOperateDao(getApplication());
					msgDao.updateAll(moduleId, userID);
					getMsg();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				super.updateUIByError(result);
				isputAllRead = false;
				dismissDialog();
			}
		};
		// The module id is sent as a string, for example 12 becomes "12".
		msgLogic.putAllRead(moduleId + "");
	}

	private void init() {
		// Page 1 is loaded on the main thread so the adapter has rows before the list is shown.
		list = MessageUtil.getOtherMessageDatas(this, tyepId, moduleId, userID, page);
		allRead = (TextView) findViewById(R.id.head_tv_right);
		allRead.setTextSize(12);
		allRead.setText("全部已读");

		allRead.setOnClickListener(l);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.oa_mail_listView);

		mListView = mPullToRefreshListView.getRefreshableView();

		adapter = new OAorMailListAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		// BOTH enables pull-down to sync and pull-up to page. The two loading proxies below set
		// the header labels (true, false) and the footer labels (false, true) separately.
		mPullToRefreshListView.setMode(Mode.BOTH);

		mPullToRefreshListView.setShowIndicator(false);

		mPullToRefreshListView.setOnRefreshListener(this);

		proxy = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_loading));

		proxy = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
	}

	OnClickListener l = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_tv_right:
				showWaitDialog("正在更新");
				isputAllRead = true;
				putAllRead();
				break;
			}
		}
	};

	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_MESSAGE:
				if (isputAllRead) {
					dismissDialog();
					Toast.makeText(getApplication(), "操作完成", Toast.LENGTH_LONG).show();
					isputAllRead = false;

				}
				isCount();
				// msg.obj carries the timestamp of this sync. getMsg reads it back under the same
				// per-user key as the start date of the next sync.
				saveData("msg_push_time" + userID, msg.obj.toString());
				new loadDatasThread().start();
				break;
			case TYPE_REFRESH_UP:
				// page is advanced here rather than in the worker. With ten rows per page, the
				// first pull-up makes page 2 and selects row 10, so the first appended row appears
				// at the top.
				page++;
				list.addAll((List<Message>) msg.obj);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				mListView.setSelection((page - 1) * 10);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case TYPE_REFRESH_DOWN:
				// The list reference is replaced, so onItemClick and later appends work on the
				// fresh page-1 data.
				page = 1;
				list = (List<Message>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case LOAD_MESSAGE_ERR:
				if (isputAllRead) {
					dismissDialog();
					Toast.makeText(getApplication(), "操作失败", Toast.LENGTH_LONG).show();
					isputAllRead = false;
				}
				// A failed save still reloads page 1 from the local store, so the refresh
				// indicator is cleared.
				new loadDatasThread().start();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 刷新数据
	 */
	public class loadDatasThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 加载数据. The list and page are set on the main thread, where the adapter reads them.
			handler.obtainMessage(TYPE_REFRESH_DOWN, MessageUtil.getOtherMessageDatas(OAorMailListActivity.this, tyepId, moduleId, userID, 1)).sendToTarget();
		}
	}

	/**
	 * 加页数据
	 */
	public class PullUpThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The next page is only read here: the main thread appends it and advances page, so the
			// first pull-up loads page 2.
			handler.obtainMessage(TYPE_REFRESH_UP, MessageUtil.getOtherMessageDatas(OAorMailListActivity.this, tyepId, moduleId, userID, page + 1)).sendToTarget();
		}
	}

	public void getMsg() {
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				MessageUtil.saveMessage(OAorMailListActivity.this, result, handler, SAVE_MESSAGE, LOAD_MESSAGE_ERR);// 保存消息
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// A failed server call never reaches handler, so the refresh spinner is stopped
				// here.
				mPullToRefreshListView.onRefreshComplete();
				dealErrorMsg("", result, false);
			}
		};
		// Resumes from the last saved sync time for this user, falling back to
		// GlobalPamas.MESSAGE_TIME on the first sync.
		String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMsg();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new PullUpThread().start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HtmlViewActivity.class);
		// Adapter positions are offset by one for the loading header the pull-to-refresh list
		// places before the items. The old is_read value is passed on before the row is marked
		// read locally, so the next screen can tell whether the message was unread.
		Message msg = list.get(position - 1);
		intent.putExtra("isRead", msg.is_read);
		msg.is_read = 1;
		adapter.notifyDataSetChanged();
		intent.putExtra("moduleName", msg.moduleName);
		intent.putExtra("gotoURL", msg.goto_url);
		intent.putExtra("notificationID", msg.id);
		intent.putExtra("bizModuleID", msg.biz_module_id);
		intent.putExtra("todoType", msg.todo_type);
		intent.putExtra("toUserID", msg.receiver_person_id);
		intent.putExtra("title", msg.title);
		intent.putExtra("boolean_collect", true);
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports result code 1 to the caller before finishing, and the event is
			// still passed on to super.
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
