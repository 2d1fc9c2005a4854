/*
 * Shows the current user's type-3 to-do messages in an expandable list whose groups are expanded
 * after each load and cannot be collapsed by tapping. Pages of num (10) messages come from local
 * storage through MessageUtil: pulling up appends the next page. Pulling down fetches new messages
 * from the server, using the last saved push time. MessageUtil saves them and signals handler,
 * which reloads page 1. Tapping a child opens it in HtmlViewActivity unless it must be handled on
 * PC, and a result code of 2 from that screen starts the same pull-down refresh.
 */
package com.dordator.peacock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.adapter.ToDoToReadAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

/**
 * @类说明： 代办事项
 */
public class FragmentDone extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	private View view;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private static final String TAG = "ToDoToReadFragment";
	private ToDoToReadAdapter adapter;
	/**
	 * Holds every loaded page in order; pull-up appends to it and loadData replaces it with page
	 * 1.
	 */
	private ArrayList<Message> list_done = new ArrayList<Message>();
	private int num = 10;
	/**
	 * 1-based number of the last local page loaded.
	 */
	private int page = 1;
	private ExpandableListView listView;
	private LinearLayout noResult;
	private ILoadingLayout proxy;
	/**
	 * What codes handed to MessageUtil.saveMessage for a successful save and a failed one.
	 */
	private static final int SAVE_MESSAGE = 10;
	private static final int SAVE_MESSAGE_ERR = 11;
	private int userID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todo_toread, null);
		initView();
		setFormData();
		return view;
	}

	/**
	 * 组件初始化
	 */
	public void initView() {
		userID = LoginInfo.getCurrentUserID(getActivity());
		noResult = (LinearLayout) view
				.findViewById(R.id.todotoread_no_result);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.listView);
		listView = mPullToRefreshExpandableListView.getRefreshableView();
		// BOTH enables pull-down (server refresh) and pull-up (next local page).
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshExpandableListView.setShowIndicator(false);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		// The first proxy sets the header labels; proxy is then reassigned to the footer, so later
		// uses of proxy change the footer.
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true,false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false,true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));

	}

	/**
	 * 给页面赋值
	 */
	public void setFormData() {
		list_done.clear();
		// The field is replaced by the returned list, so the clear above only empties the previous
		// list.
		list_done = MessageUtil.getToDoMessageDatas(getActivity(), 3,
				userID, page, num);
		if (list_done.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter = new ToDoToReadAdapter(getActivity(), list_done);
		listView.setAdapter(adapter);
		expandItem();
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(onGroupClickListener);
	}

	// 分组都展开效果
	private void expandItem() {
		// Every group is expanded after each data change because group taps are blocked and cannot
		// expand them.
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			listView.expandGroup(i);
		}
	}

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// A message is found by the group's string key in adapter.map, then by child index.
			Message mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);
			// goto_mode 99, or 98 with a URL lacking "mobile=1", cannot be handled on mobile, so a
			// notice to use the PC is shown instead.
			if (mes.goto_mode == 99|| (mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
				showConfirmDialog("该系统移动审批正建设中，请回PC端处理此任务");
			} else {
				// Marked read in memory so the list redraws it as read before the detail screen
				// opens.
				mes.is_read = 1;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(),HtmlViewActivity.class);
				intent.putExtra("moduleName", mes.moduleName);
	            intent.putExtra("gotoURL",mes.goto_url);
	            intent.putExtra("typeID", mes.typeID);
	            intent.putExtra("id", mes.id);
	            intent.putExtra("bizModuleID", mes.biz_module_id);
	            intent.putExtra("notificationID", mes.id);
	            intent.putExtra("title", mes.title);
	            intent.putExtra("showCover", true);
	            intent.putExtra("boolean_collect", true);
	            intent.putExtra("todo_intent_flag", 3);
	            // onActivityResult checks only the result code, not this request code 2.
	            startActivityForResult(intent, 2);
				
			}

			return false;
		}
	};

	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent,
				View v, int groupPosition, long id) {
			return true; // 返回true父类不会执行展开或折叠操作
		}
	};

	/**
	 * 消息处理 SAVE_MESSAGE 保存消息成功 SAVE_MESSAGE_ERR 保存消息失败
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_MESSAGE:
				// On success the push time in msg.obj is stored per user, and getMessages reads it
				// back as the date to fetch from.
				saveData("msg_push_time" + userID, msg.obj.toString());
				loadData();
				break;
			case SAVE_MESSAGE_ERR:
				// On failure the local list is still reloaded, which also ends the refresh
				// animation.
				loadData();
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		getMessages();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// Example: after the second pull-up page is 3, so that page is appended and the selection
		// moves to position (3-1)*10 = 20.
		page++;
		list_done.addAll(MessageUtil.getToDoMessageDatas(getActivity(),
				3, userID, page, num));
		adapter.setData(list_done);
		expandItem();
		adapter.notifyDataSetChanged();
		listView.setSelection((page - 1) * num);
		mPullToRefreshExpandableListView.onRefreshComplete();
	}

	public void getMessages() {
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				MessageUtil.saveMessage(getActivity(), result, handler,
						SAVE_MESSAGE, SAVE_MESSAGE_ERR);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				 proxy.setLastUpdatedLabel("刷新失败！");
				 mPullToRefreshExpandableListView.onRefreshComplete();
				 dealErrorMsg("", result, false);
			}
		};
		// Falls back to GlobalPamas.MESSAGE_TIME when no push time is saved for this user.
		String date = getSaveStringData("msg_push_time" + userID,GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

	private void loadData() {
		// Resets paging so later pull-ups continue from page 2.
		page = 1;
		list_done = MessageUtil.getToDoMessageDatas(getActivity(), 3,
			userID, page, num);
		if (list_done.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter.setData(list_done);
		expandItem();
		adapter.notifyDataSetChanged();
		// Both handler paths end the pull-down refresh here.
		mPullToRefreshExpandableListView.onRefreshComplete();
	}
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) { // 返回结果为2时，触发下拉刷新
			// setRefreshing only shows the header as refreshing; the fetch is started here.
			mPullToRefreshExpandableListView.setRefreshing();
			getMessages();
		}
    }

}
