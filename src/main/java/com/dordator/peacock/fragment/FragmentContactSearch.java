/*
 * Shows a contact search screen in one of two modes chosen by the "case" argument: mode 1 lists
 * the current user's saved search history, and mode 2 searches for the given keyword at once. Each
 * search runs on a SearchContactsThread, which stores matches in contactResult and posts
 * CHILDREN_BACK to mMainHandler. The handler then builds the result adapter, switches between the
 * result list and the not-found panel, and closes the wait dialog. Tapping a history row stamps
 * that row's time, raises its count and reruns its keyword the same way. Tapping a result opens
 * the contact's details unless GlobalPamas.addressBook is "pass_addressbook".
 */
package com.dordator.peacock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.ContactHistory;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.adapter.ContactsHistoryAdapter;
import com.dordator.peacock.adapter.ContactsResultAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.ContactHistoryDao;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类： 表示搜索联系人的fragment
 * 
 *
 */
public class FragmentContactSearch extends BaseFragment {
	/**
	 * Display mode from the "case" argument: 1 shows history and 2 searches immediately;
	 * initForm's switch does nothing for any other value.
	 */
	private int CASE;
	private final int CHILDREN_BACK = 1;
	private ListView listView;
	private ListView resultListview;
	private View view;
	private List<ContactHistory> history;
	private List<Contact> contactResult;
	private ContactsHistoryAdapter mAdapter;
	private ContactHistoryDao mHistoryDao;
	private ContactsResultAdapter resultAdapter;
	private LinearLayout ll_notfind_contacts;
	private String keyword;
	private TextView searchHint;
	public List<Contact> lists;
	/**
	 * 默认值
	 */
	private int defaultNum = 1;

	public FragmentContactSearch() {
	};

	/**
	 * Sets no arguments, so onCreateView falls back to defaultNum (history mode) and an empty
	 * keyword.
	 */
	public FragmentContactSearch(List<Contact> lists) {
		this.lists = lists;
	};

	/** 接收搜索线程结果的handler */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case CHILDREN_BACK:
				// A new adapter is built for every result, so it replaces any adapter set by an
				// earlier search or by the history listener.
				resultAdapter = new ContactsResultAdapter(getActivity(), contactResult, 2, resultListview);
				Log.log("handleMessage 中", "得到的为" + contactResult.size());
				// An empty result hides the list and shows the not-found panel instead.
				if (contactResult.size() > 0) {
					ll_notfind_contacts.setVisibility(View.GONE);
					resultListview.setVisibility(View.VISIBLE);
				} else {
					ll_notfind_contacts.setVisibility(View.VISIBLE);
					resultListview.setVisibility(View.GONE);
				}
				resultListview.setAdapter(resultAdapter);
				resultAdapter.notifyDataSetChanged();
				resultAdapter.init();
				break;
			}
			// 提交完成 去除等待图标
			dismissDialog();
		}
	};

	/**
	 * Mode and keyword travel in the arguments bundle that onCreateView reads; for example
	 * newInstance(2, "ann") searches for "ann" as soon as the view is built.
	 */
	public static FragmentContactSearch newInstance(int s, String keyword) {
		FragmentContactSearch newFragment = new FragmentContactSearch();
		Bundle bundle = new Bundle();
		bundle.putInt("case", s);
		bundle.putString("keyword", keyword);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_common, null);
		ll_notfind_contacts = (LinearLayout) view.findViewById(R.id.ll_notfind_contacts);
		// 获得所需参数
		Bundle args = getArguments();
		// Without arguments the mode falls back to defaultNum (1) and the keyword to an empty
		// string.
		CASE = (args != null) ? args.getInt("case") : defaultNum;
		keyword = (args != null) ? args.getString("keyword") : "";
		// 初始化界面
		mHistoryDao = new ContactHistoryDao(getActivity());
		searchHint = ((TextView) view.findViewById(R.id.tv_contact_hirstory_result));
		// initForm must run after searchHint is looked up, because it sets the hint's visibility
		// and text.
		initForm();
		return view;
	}

	/**
	 * 初始化界面表单
	 */
	public void initForm() {

		listView = (ListView) view.findViewById(R.id.linkman_common_listview);
		resultListview = (ListView) view.findViewById(R.id.linkman_search_result_listview);
		GlobalPamas.Lv_search = resultListview;
		searchHint.setVisibility(View.VISIBLE);
		switch (CASE) {
		case 1:
			resultListview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mAdapter = new ContactsHistoryAdapter(getActivity());
			searchHint.setText(R.string.contact_history_record);
			mAdapter.setHistoryData(getHistoryDatas());
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(r);
			break;
		case 2:
			listView.setVisibility(View.GONE);
			resultListview.setVisibility(View.VISIBLE);
			searchHint.setText(R.string.contact_result_hint);

			showWaitDialog("正在搜索...");
			// The search runs off the main thread; mMainHandler later fills the list and dismisses
			// the dialog shown above.
			new SearchContactsThread(keyword).start();
			resultListview.setOnItemClickListener(l);
			break;
		}
	}

	/**
	 * 默认listview的监听
	 */
	public OnItemClickListener l = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			// In "pass_addressbook" mode a tap on a result does nothing.
			if (GlobalPamas.addressBook.equals("pass_addressbook")) {
				
			} else {
				Intent intent = new Intent(getActivity(),
						ContactsDetailsActivity.class);
				
				// The row position indexes the adapter's own person list, so it has to match the
				// list that adapter was built from.
				intent.putExtra("asd",
						(Serializable) (resultAdapter.getPersonsList().get(arg2)));
				startActivity(intent);
			}
			

		}
	};

	/**
	 * 历史记录的监听
	 */
	public OnItemClickListener r = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			InputMethodManager im = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			// Hides the soft keyboard before switching from history to results.
			im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			listView.setVisibility(View.GONE);
			resultListview.setVisibility(View.VISIBLE);
			searchHint.setText(R.string.contact_result_hint);
			showWaitDialog("正在搜索...");
			ll_notfind_contacts.setVisibility(View.GONE);
			resultListview.setVisibility(View.VISIBLE);
			// getHistoryDatas() re-queries the DAO and replaces history, so the history.get calls
			// below read that fresh list at the same position.
			Log.log("历史记录item", "kryword=" + getHistoryDatas().get(arg2).keyword);
			resultListview.setOnItemClickListener(l);
			/* 修改时间和次数 */
			history.get(arg2).time = Utils.getCurrentTime();
			history.get(arg2).count += 1;
			int userID = LoginInfo.getCurrentUserID(getActivity());
			keyword = history.get(arg2).keyword;
			GlobalPamas.key=keyword;
			// The history row is found by user ID and keyword, so keyword must be taken from the
			// row before this call.
			mHistoryDao.updateContactHistoryTime(history.get(arg2).time, userID, keyword);
			// Both branches start the same search; the adapter made here is replaced when
			// mMainHandler handles the result.
			if (resultAdapter == null) {
				resultAdapter = new ContactsResultAdapter(getActivity(), 2);
				new SearchContactsThread(keyword).start();
			} else {
				new SearchContactsThread(keyword).start();
			}
		}
	};

	/**
	 * 外在接口:获取联系人搜索历史记录
	 */
	public List<ContactHistory> getHistoryDatas() {
		int userID = LoginInfo.getCurrentUserID(getActivity());

		Log.log("getHistoryDatas()中userID===", userID + "...");
		// Also refreshes the history field, which the history listener indexes by row position.
		history = mHistoryDao.getCantactSearchHistor(userID);
		return history;
	}

	/**
	 * 类: 搜索联系人线程
	 */
	class SearchContactsThread extends Thread {
		String keyword;
		
		public SearchContactsThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			contactResult = new ArrayList<Contact>();

			contactResult = new ContactDao(getActivity()).getContactSearchResultPerson(keyword);
			Log.log("SearchContactsThread中", "查询的值为" + contactResult.size());
			// mMainHandler reads contactResult once this message arrives, so the assignment above
			// must come first.
			mMainHandler.sendEmptyMessage(CHILDREN_BACK);
		}
	}
}
