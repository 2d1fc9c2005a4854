/*
 * Lists the current user's saved collection entries and lets the user delete several at once.
 * getCollect first calls MyCollectLogic with a per-user saved timestamp, and both its success and
 * error paths end in initData, which reads the list from MyCollectDao. Edit mode (select) makes
 * taps toggle checkboxes whose state the adapter keeps by position. delColl gathers the checked
 * entries into dlist and sends their ids as one comma-separated string. A successful delete
 * re-runs the logic's fetch, whose success handler removes dlist from the adapter and resets the
 * selection.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.Logic.MyCollectLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.MyCollectAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {

	public static final String TAG = "MyCollectActivity";

	private LinearLayout l_back;// 退出功能
	private Button all, noall, delete;// 全选，取消全选，删除
	private TextView r_redact, collect_null;// 编辑，取消编辑按钮；收藏数据为空时的提示
	private View redact;// 编辑，取消编辑按钮显示区域View
	private ListView listView;// 数据列表
	/**
	 * Shared with the adapter through setSelect; when true, item taps toggle checkboxes instead of
	 * opening the detail page.
	 */
	private Boolean select;// 是否是编辑状态
	private List<MyCollectEntity> list;// 收藏列表数据
	/**
	 * Created in redact and filled by delColl, so edit mode must be entered before a delete can
	 * collect entries.
	 */
	private List<MyCollectEntity> dlist;// 要删除的数据集合
	private MyCollectAdapter adapter;
	MyCollectDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		dao = new MyCollectDao(this);
		init();
		getCollect();
		isNeedLogin = false;
	}

	private void initData() {
		dateList();
		select = false;
		adapter = new MyCollectAdapter(this, list, select);
		// The adapter is attached only when rows exist; otherwise the empty-list hint set by
		// dateList is what the user sees.
		if (adapter.getList().size() > 0) {
			listView.setAdapter(adapter);
		}
	}

	private void init() {
		((TextView)findViewById(R.id.head_tv_title)).setText("我的收藏");
		redact = findViewById(R.id.collect_redact);
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		all = (Button) findViewById(R.id.all_collect);
		noall = (Button) findViewById(R.id.no_all_collect);
		delete = (Button) findViewById(R.id.del_collect);
		collect_null = (TextView) findViewById(R.id.collect_null);
		r_redact = (TextView) findViewById(R.id.head_tv_right);
		r_redact.setVisibility(View.VISIBLE);
		r_redact.setText("编辑");
		l_back.setOnClickListener(l);
		r_redact.setOnClickListener(l);
		all.setOnClickListener(l);
		noall.setOnClickListener(l);
		delete.setOnClickListener(l);
		listView = (ListView) findViewById(R.id.lv_collect);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 获取数据库列表信息
	 */
	private void dateList() {
		list = new ArrayList<MyCollectEntity>();
		// Entries are stored per user, so the numeric user id is turned into the string key that
		// MyCollectDao filters on.
		list = dao.getMyCollect(Constants.loginInfo.userID + "");// 以此來区分收藏的时候哪个人收藏的；
		if (list.size() == 0 || list == null) {
			collect_null.setVisibility(View.VISIBLE);
		} else {
			collect_null.setVisibility(View.GONE);
		}
	}

	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_bt_back) {
				MyCollectActivity.this.finish();
			}
			if (v.getId() == R.id.head_tv_right) {
				redact();// 编辑
			}
			if (v.getId() == R.id.all_collect) {
				choice();
			}
			if (v.getId() == R.id.no_all_collect) {
				noAll();
			}
			if (v.getId() == R.id.del_collect) {
				if (adapter.getList().size() > 0) {
					delColl();
					butGone();
				}
			}
		}
	};
	/**
	 * 编辑收藏
	 */
	public void redact() {
		// The text of the right header button doubles as the edit-mode flag: "编辑" means edit mode
		// is off, so a tap enters it, and any other text means a tap leaves it.
		if (adapter.getList().size() > 0) {
			dlist = new ArrayList<MyCollectEntity>();
			if (r_redact.getText().toString().equals("编辑")) {
				r_redact.setText("取消");
				redact.setVisibility(View.VISIBLE);
				select = true;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();
				butGone();
			} else {
				dlist.clear();
				// Leaving edit mode also clears every checkbox through noAll, so no stale
				// selection survives into the next edit session.
				noAll();
				redact.setVisibility(View.GONE);
				r_redact.setText("编辑");
				select = false;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();
			}
		} else {
			// With an empty list there is nothing to edit, so only a notice dialog is shown.
			showConfirmDialog(null, "您还没有收藏任何内容");
		}
	}

	// 删除选中的收藏
	public void delColl() {
		String id = "";// 要删除的id的集合
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getList().size(); i++) {
			// The selection map is keyed by list position, matching the put calls in the item
			// listener and in all(), and get(i) is unboxed to a boolean here.
			if (adapter.getIsSelected().get(i)) {
				dlist.add(adapter.getList().get(i));
			}
		}
		// Builds the id list without a leading comma; for example, selected ids 5, 8 and 9 give
		// "5,8,9".
		for (int i = 0; i < dlist.size(); i++) {
			if (i == 0) {
				sb.append(dlist.get(i).id);
			} else {
				sb.append("," + dlist.get(i).id);
			}
		}
		id = sb.toString();
		// With nothing checked, no request is sent.
		if (dlist.size() > 0) {
			Log.log(TAG, "要删除的收藏：" + id);
			deleteCollect(id, dlist);
		}
	}

	/**
	 * 删除收藏数据
	 * @param id
	 * @param list
	 */
	public void deleteCollect(String id, List<MyCollectEntity> list) {
		MyCollectLogic myCollectLogic = new MyCollectLogic(this) {
			@Override
			public void requestUpdateError(RequestBaseResult result) {
				super.requestUpdateError(result);
				showConfirmDialog(null, "删除失败");
			}

			@Override
			public void requestUpdateOk(String date) {
				super.requestUpdateOk(date);
				// In this flow this handler runs after requestDeleteOk's refetch succeeds, so it
				// stores the new server time and then updates the visible list.
				saveData(SaveKey + LoginInfo.getCurrentUserID(MyCollectActivity.this), date);
				dismissDialog();
				// The deleted rows are removed from the adapter's list. initDate then resets the
				// selection that is keyed by position, because the remaining rows have moved to
				// new positions.
				adapter.getList().removeAll(dlist);
				adapter.initDate();
				adapter.notifyDataSetChanged();
				dlist.clear();
				if (adapter.getList().size() == 0) {
					collect_null.setVisibility(View.VISIBLE);
				} else {
					collect_null.setVisibility(View.GONE);
				}
				butGone();
			}
			@Override
			public void requestDeleteError(RequestBaseResult result) {
				showConfirmDialog(null, "删除失败");
			}
			@Override
			public void requestDeleteOk() {
				String  time = MyCollectActivity.this.getSaveStringData(SaveKey + LoginInfo.getCurrentUserID(MyCollectActivity.this), GlobalPamas.SCAN_UPDATE_TIME);
				// Inside this anonymous class the unqualified getCollect resolves to
				// MyCollectLogic's own method. Its success therefore lands in requestUpdateOk
				// above, not in the activity's getCollect.
				getCollect(time);
			}
		};
		myCollectLogic.deleteCollect(id, list);
	}

	/**
	 * Appended with the current user id to form the key, so each user keeps a separate saved time.
	 */
	private static final String SaveKey = "MyCollectDate";//保存网络时间的key值

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The row's ViewHolder, stored as the view tag by MyCollectAdapter, gives direct
			// access to that row's checkbox.
			MyCollectAdapter.ViewHolder holder = (MyCollectAdapter.ViewHolder) view
					.getTag();
			if (select == true) {
				holder.cBox.toggle();
				// The toggled state is written back by position, which delColl later reads to pick
				// the entries to delete.
				adapter.getIsSelected().put(position, holder.cBox.isChecked());
			} else {
				Intent intent = new Intent(getApplicationContext(),
						HtmlViewActivity.class);
				// Outside edit mode, a tap opens the entry's detailUrl in HtmlViewActivity,
				// passing its type as the module name.
				intent.putExtra("gotoURL", adapter.getList().get(position).detailUrl);
				intent.putExtra("moduleName", adapter.getList().get(position).type);
				intent.putExtra("bizModuleID", -1299);
				startActivity(intent);
			}
		}
	};


	/**
	 * 全选功能
	 */
	public void choice() {
		all();
	}

	/**
	 * 全不选功能
	 */
	public void noAll() {
		adapter.initDate(); //界面置为空
		adapter.notifyDataSetChanged();  //通知数据变更
		all.setVisibility(View.VISIBLE);
		noall.setVisibility(View.GONE);
	}

	/**
	 * Marks every position as selected, then swaps the buttons so only "deselect all" is shown.
	 */
	public void all() {
		for (int i = 0; i < adapter.getList().size(); i++) {
			adapter.getIsSelected().put(i, true);
		}
		adapter.notifyDataSetChanged();
		all.setVisibility(View.GONE);
		noall.setVisibility(View.VISIBLE);
	}

	// 数据为空时全选、取消全选、删除不显示
	public void butGone() {
		// Once the list is empty, all edit controls are hidden and the header button goes back to
		// "编辑". Otherwise only the select-all button is offered, which reflects a cleared
		// selection.
		if (adapter.getList().size() < 1) {
			all.setVisibility(View.GONE);
			noall.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			redact.setVisibility(View.GONE);
			r_redact.setText("编辑");
		} else {
			noall.setVisibility(View.GONE);
			all.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取收藏
	 * 1：不管是否更新都需要执行次网络请求
	 */
	public void getCollect() {
		showWaitDialog("");
		// The saved time for this user is sent with the request, letting the logic compare it
		// against the server's marker.
		String timeString = getSaveStringData(SaveKey + LoginInfo.getCurrentUserID(this), GlobalPamas.SCAN_UPDATE_TIME);
		MyCollectLogic mCollectLogic = new MyCollectLogic(this) {
			@Override
			public void requestUpdateOk(String date) {
				// Stores the returned time for the next request before rebuilding the list from
				// the database.
				saveData(SaveKey + LoginInfo.getCurrentUserID(MyCollectActivity.this), date);
				dismissDialog();
				initData();
			}

			@Override
			public void requestUpdateError(RequestBaseResult result) {
				// Even when the request fails, the list is still built from whatever MyCollectDao
				// already holds.
				dismissDialog();
				initData();
			}
		};
		// 1：不管是否更新都需要执行次网络请求去获取网络标记时间
		mCollectLogic.getCollect(timeString);

	}
}
