package com.dordator.peacock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.Logic.DesktopLogic;
import com.dordator.peacock.Logic.GetMailInfoLogic;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.Logic.RTXLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.GestureLockActivity;
import com.dordator.peacock.activity.OAorMailListActivity;
import com.dordator.peacock.activity.RTXMessageDetailActivity;
import com.dordator.peacock.activity.ToDoToReadActivity;
import com.dordator.peacock.adapter.SlideAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.model.GestureLockEntity;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.model.response.MailInfoResult;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RTXListResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.MessageUtil;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.SlidingViewItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表(FragmentFirst的子页面): 待办待阅一行, 各OA模块的未读统计和RTX会话,
 * 置顶的在前, 其余按更新时间降序. 行可左滑置顶/取消置顶和删除.
 * 页面打开和下拉时从服务器取新消息、邮件和RTX会话存库后刷新.
 * 打开的页面都由FragmentFirst启动: 101 手势解锁成功后回调intentActivity, 其它请求返回时重建本列表.
 */
public class FragmentMessageList extends BaseFragment implements SlidingViewItem.OnSlideListener,
		SlideAdapter.OnDeleteListener, SlideAdapter.OnSetTopListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	public static final String TAG = "FragmentMessageList";
	public static final int INTENT_LOCK_REQUESTCODE = 101;
	public static final int INTENT_MESSAGE_REQUESTCODE = 102;

	private static final int SAVE_MESSAGE = 0;
	private static final int SAVE_MESSAGE_ERR = 1;

	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SlideAdapter adapter;
	private List<MessageReminder> topItems = new ArrayList<MessageReminder>();
	private List<MessageReminder> allItems = new ArrayList<MessageReminder>();
	private SlidingViewItem mLastSlideViewWithStatusOn;
	// 点击的行, 手势解锁后由intentActivity打开
	private MessageReminder mReminder;
	private int userID;
	private int[] module_on = null;
	// 还没有返回的刷新请求数
	private int refreshCount = 0;

	public FragmentMessageList() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_xlist, null);
		userID = LoginInfo.getCurrentUserID(getActivity());
		// 设了手势密码("-1"为没有)并保存了上锁模块时才读上锁的模块
		String gesture = getSaveStringData("gesturelock", "-1");
		if (!gesture.equals("-1")) {
			String moduleList = getSaveStringData("module_list_lock", "");
			if (!moduleList.equals("")) {
				GestureLockEntity entity = new Gson().fromJson(moduleList, GestureLockEntity.class);
				module_on = entity.module_list;
			}
		}
		initView();
		loadData();
		refresh();
		return view;
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.msgrm_SlidingListView);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setOnRefreshListener(this);
		ILoadingLayout proxy = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));

		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new SlideAdapter(getActivity(), topItems, allItems);
		adapter.setOnSlideListener(this);
		adapter.setOnItemDeleteListener(this);
		adapter.setOnItemSetTopListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 从库中读出列表并刷新, 同时更新FragmentFirst标题上的未读总数
	 */
	private void loadData() {
		List<MessageReminder> tops = new ArrayList<MessageReminder>();
		List<MessageReminder> others = new ArrayList<MessageReminder>();

		for (UnreadMessage unread : getUnreadMessages(true)) {
			tops.add(toReminder(unread));
		}
		for (UnreadMessage unread : getUnreadMessages(false)) {
			others.add(toReminder(unread));
		}
		UnreadRTXOperateDao rtxDao = new UnreadRTXOperateDao(getActivity());
		for (UnreadMessageStat stat : rtxDao.getUnreadMessageStats(userID, true)) {
			tops.add(toReminder(stat));
		}
		for (UnreadMessageStat stat : rtxDao.getUnreadMessageStats(userID, false)) {
			others.add(toReminder(stat));
		}
		Collections.sort(tops, byUpdateTime);
		Collections.sort(others, byUpdateTime);

		// 待办待阅固定在最前
		MessageReminder todo = getToDoReminder();
		if (todo != null) {
			tops.add(0, todo);
		}

		topItems = tops;
		allItems = others;
		adapter.notifyDataChange(topItems, allItems);

		int total = 0;
		for (MessageReminder reminder : topItems) {
			total += reminder.count;
		}
		for (MessageReminder reminder : allItems) {
			total += reminder.count;
		}
		Fragment parent = getParentFragment();
		if (parent instanceof FragmentFirst) {
			((FragmentFirst) parent).updateTitle(total);
		}
	}

	// 更新时间(yyyyMMddHHmmss)降序, 没有时间的排在后面
	private Comparator<MessageReminder> byUpdateTime = new Comparator<MessageReminder>() {
		@Override
		public int compare(MessageReminder lhs, MessageReminder rhs) {
			String l = lhs.updateTime == null ? "" : lhs.updateTime;
			String r = rhs.updateTime == null ? "" : rhs.updateTime;
			return r.compareTo(l);
		}
	};

	/**
	 * 当前用户各模块的未读统计(不含待办待阅)
	 *
	 * @param top true 只取置顶的, false 只取未置顶的
	 */
	private List<UnreadMessage> getUnreadMessages(boolean top) {
		List<UnreadMessage> list = new ArrayList<UnreadMessage>();
		try {
			Dao<UnreadMessage, Integer> dao = DatabaseHelper.getInstance(getActivity()).findDao(UnreadMessage.class);
			QueryBuilder<UnreadMessage, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy(UnreadMessage.UPDATETIME, false);
			Where<UnreadMessage, Integer> where = queryBuilder.where();
			where.eq(UnreadMessage.TOUSERID, userID).and().eq(UnreadMessage.TODOTYPE, 0).and();
			if (top) {
				where.eq(UnreadMessage.ORDERINTOP, 1);
			} else {
				where.ne(UnreadMessage.ORDERINTOP, 1);
			}
			list = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 待办待阅一行: 未读的待办和待阅条数, 显示最新一条待办; 没有待办待阅时为null
	 */
	private MessageReminder getToDoReminder() {
		MessageOperateDao msgDao = new MessageOperateDao(getActivity());
		int count = msgDao.getUnreadToDoCount(userID);
		Message msg = msgDao.getToDoMessage(userID);
		if (count == 0 && msg == null) {
			return null;
		}
		MessageReminder reminder = new MessageReminder();
		reminder.todoType = Constants.INTENT_TYPE_TODO;
		reminder.toUserID = userID;
		reminder.count = count;
		reminder.orderInTop = 1;
		if (msg != null) {
			reminder.title = msg.title;
			reminder.content = msg.content;
			reminder.updateTime = msg.update_time;
			reminder.sendTime = msg.update_time;
		}
		return reminder;
	}

	private MessageReminder toReminder(UnreadMessage unread) {
		MessageReminder reminder = new MessageReminder();
		reminder.typeID = unread.typeID;
		reminder.bizModuleID = unread.bizModuleID;
		reminder.todoType = unread.todoType;
		reminder.toUserID = unread.toUserID;
		reminder.gotoMode = unread.gotoMode;
		reminder.gotoURL = unread.gotoURL;
		reminder.title = unread.title;
		reminder.content = unread.content;
		reminder.count = unread.count;
		reminder.updateTime = unread.updateTime;
		reminder.sendTime = unread.sendTime;
		reminder.moduleName = unread.moduleName;
		reminder.moduleIcon = unread.moduleIcon;
		reminder.orderInTop = unread.orderInTop;
		return reminder;
	}

	private MessageReminder toReminder(UnreadMessageStat stat) {
		MessageReminder reminder = new MessageReminder();
		reminder.typeID = stat.typeID;
		reminder.fromUserID = stat.fromUserID;
		reminder.fromUserName = stat.fromUserName;
		reminder.fromUserIcon = stat.fromUserIcon;
		reminder.fromUserTitle = stat.fromUserTitle;
		reminder.fromUserDeptName = stat.fromUserDeptName;
		reminder.fullPinYinName = stat.fullPinYinName;
		reminder.gender = stat.gender;
		reminder.toUserID = stat.toUserID;
		reminder.partner = stat.partner;
		reminder.title = stat.title;
		reminder.content = stat.content;
		reminder.count = stat.count;
		reminder.updateTime = stat.updateTime;
		reminder.sendTime = stat.sendTime;
		reminder.orderInTop = stat.orderInTop;
		return reminder;
	}

	/**
	 * 取服务器上的新消息、邮件和RTX会话, 存库后刷新列表.
	 * 消息只存桌面表里有的模块(MessageUtil), 所以先取桌面模块再取消息, 消息存库后再取邮件.
	 */
	private void refresh() {
		refreshCount = 3;
		final Context context = getActivity().getApplicationContext();

		final MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				MessageUtil.saveMessage(context, result, handler, SAVE_MESSAGE, SAVE_MESSAGE_ERR);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				refreshDone();
				getMail();
				if (isAdded()) {
					dealErrorMsg("", result, false);
				}
			}
		};
		final String msgTime = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
		new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				msgLogic.byDate(msgTime);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				msgLogic.byDate(msgTime);
			}
		}.workPlatform(context);

		RTXLogic rtxLogic = new RTXLogic() {
			@Override
			public void updateUIBySucess(RTXListResult result) {
				saveData("rtx_push_time" + userID, result.timestamp);
				refreshDone();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				refreshDone();
			}
		};
		rtxLogic.getlist(context, userID, getSaveStringData("rtx_push_time" + userID, GlobalPamas.MESSAGE_TIME));
	}

	/**
	 * 邮件模块的消息和邮箱的未读数记在同一行: 消息存库后再取邮箱, 行上是邮箱的未读数
	 */
	private void getMail() {
		new GetMailInfoLogic() {
			@Override
			public void updateUIBySucess(MailInfoResult mailinfoResult) {
				refreshDone();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				refreshDone();
			}
		}.get(HuaXiaHoldingApplication.getAppContext(), userID);
	}

	/**
	 * 每个刷新请求返回后重读列表, 都返回后收起下拉
	 */
	private void refreshDone() {
		refreshCount--;
		if (!isAdded() || view == null) {
			return;
		}
		loadData();
		if (refreshCount <= 0) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_MESSAGE:
				// 下次从这次的时间开始取
				saveData("msg_push_time" + userID, msg.obj.toString());
				refreshDone();
				getMail();
				break;
			case SAVE_MESSAGE_ERR:
				refreshDone();
				getMail();
				if (isAdded()) {
					dealErrorMsg("", (RequestBaseResult) msg.obj, false);
				}
				break;
			}
			return true;
		}
	});

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉头占第0行
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= adapter.getCount()) {
			return;
		}
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
		}
		mReminder = (MessageReminder) adapter.getItem(index);
		if (isLock(mReminder)) {
			Intent intent = new Intent(getActivity(), GestureLockActivity.class);
			intent.putExtra("gesturelock_sort", 104);
			startFromFirst(intent, INTENT_LOCK_REQUESTCODE);
		} else {
			intentActivity();
		}
	}

	/**
	 * 与DeskTopListAdapter相同的判断: 设了手势锁的模块, 按gesturelock_time判断是否要先解锁
	 */
	private boolean isLock(MessageReminder reminder) {
		if (module_on != null && !Utils.isWithinMinutes(getSaveLongData("gesturelock_time", -1L), 10)) {
			for (int moduleID : module_on) {
				if (reminder.bizModuleID == moduleID) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 打开点击的行: RTX会话进聊天, 待办待阅进待办待阅, 其它模块进该模块的消息列表
	 */
	public void intentActivity() {
		MessageReminder reminder = mReminder;
		if (reminder == null) {
			return;
		}
		Intent intent;
		if (reminder.typeID == 2 && reminder.todoType == 0) {
			intent = new Intent(getActivity(), RTXMessageDetailActivity.class);
			intent.putExtra("fromUserID", reminder.fromUserID);
			intent.putExtra("toUserID", reminder.toUserID);
			intent.putExtra("partner", reminder.partner);
			intent.putExtra("fromUserName", reminder.fromUserName);
			intent.putExtra("typeID", reminder.typeID);
		} else if (reminder.todoType != 0 || reminder.typeID == 101) {
			intent = new Intent(getActivity(), ToDoToReadActivity.class);
		} else {
			intent = new Intent(getActivity(), OAorMailListActivity.class);
			intent.putExtra("moduleName", reminder.moduleName);
			intent.putExtra("typeID", reminder.typeID);
			intent.putExtra("bizModuleID", reminder.bizModuleID);
		}
		startFromFirst(intent, INTENT_MESSAGE_REQUESTCODE);
	}

	// 由FragmentFirst启动, 结果回到它的onActivityResult
	private void startFromFirst(Intent intent, int requestCode) {
		Fragment parent = getParentFragment();
		if (parent != null) {
			parent.startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// 同一时间只滑开一行
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlidingViewItem) view;
		} else if (status == SLIDE_STATUS_OFF && mLastSlideViewWithStatusOn == view) {
			mLastSlideViewWithStatusOn = null;
		}
	}

	@Override
	public void onDelete(View convertView, int position, MessageReminder msg) {
		try {
			if (msg.typeID == 2 && msg.todoType == 0) {
				UnreadMessageStat stat = new UnreadRTXOperateDao(getActivity()).queryUnreadMessageStat(msg.toUserID,
						msg.partner);
				if (stat != null) {
					Dao<UnreadMessageStat, Integer> dao = DatabaseHelper.getInstance(getActivity())
							.findDao(UnreadMessageStat.class);
					dao.delete(stat);
				}
			} else {
				UnreadMessage unread = new UnreadMessageOperateDao(getActivity()).queryUnreadMessage(msg.bizModuleID,
						msg.toUserID, msg.todoType);
				if (unread != null) {
					Dao<UnreadMessage, Integer> dao = DatabaseHelper.getInstance(getActivity())
							.findDao(UnreadMessage.class);
					dao.delete(unread);
				}
				// 该模块的普通消息一并删除; 它的待办待阅还在待办待阅一行里
				Dao<Message, Integer> msgDao = DatabaseHelper.getInstance(getActivity()).findDao(Message.class);
				DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
				deleteBuilder.where().eq(Message.TOUSERID, msg.toUserID).and().eq(Message.BIZMODULEID, msg.bizModuleID).and()
						.eq(Message.TODOTYPE, 0);
				deleteBuilder.delete();
			}
		} catch (SQLException e) {
			Log.log(TAG, e);
		}
		mLastSlideViewWithStatusOn = null;
		loadData();
	}

	@Override
	public void onTop(View v, int position, MessageReminder msg) {
		setOrderInTop(msg, 1);
	}

	@Override
	public void onUnTop(View v, int position, MessageReminder msg) {
		setOrderInTop(msg, 0);
	}

	private void setOrderInTop(MessageReminder msg, int orderInTop) {
		try {
			if (msg.typeID == 2 && msg.todoType == 0) {
				UnreadRTXOperateDao rtxDao = new UnreadRTXOperateDao(getActivity());
				UnreadMessageStat stat = rtxDao.queryUnreadMessageStat(msg.toUserID, msg.partner);
				if (stat != null) {
					stat.orderInTop = orderInTop;
					rtxDao.update(stat);
				}
			} else {
				UnreadMessageOperateDao unreadDao = new UnreadMessageOperateDao(getActivity());
				UnreadMessage unread = unreadDao.queryUnreadMessage(msg.bizModuleID, msg.toUserID, msg.todoType);
				if (unread != null) {
					unread.orderInTop = orderInTop;
					unreadDao.updateUnreadMessage(unread);
				}
			}
		} catch (SQLException e) {
			Log.log(TAG, e);
		}
		mLastSlideViewWithStatusOn = null;
		loadData();
	}
}
