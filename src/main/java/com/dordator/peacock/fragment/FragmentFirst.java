/*
 * Hosts the message tab: a header bar with a scan button and an unread-count title, a
 * tap-to-search hint, and a child container (R.id.fl_message_layout) whose content is swapped
 * between a message list and a search fragment. onCreateView inflates the layout, reads the
 * current user ID, binds views in setForm, which also shows the list, and then wires listeners in
 * setListener. Tapping the search hint or typing opens the search-history view. Submitting a
 * nonempty keyword from the keyboard stores it through MessageSearchHistoryDao and opens the
 * results view, and cancel clears the text and restores the list. The two CASE_ constants are
 * passed to FragmentMessageSearch.newInstance as the view type.
 */
package com.dordator.peacock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MessageSearchHistory;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.CaptureActivity;
import com.dordator.peacock.dbDao.MessageSearchHistoryDao;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;

public class FragmentFirst extends BaseFragment {

	private View view;
	private Button head_bt_left;
	private Button head_bt_right;
	private TextView tv_title;
	private EditText et_input;
	private ImageView iv_delete;
	private TextView tv_cancel;
	/**
	 * Replaced with a new instance every time loadMessageXListViewForm runs; onActivityResult
	 * calls into whichever instance was created last.
	 */
	private FragmentMessageList fMessageList;
	private RelativeLayout head_layout;
	private LinearLayout ll_search_hint;
	private String TAG = "FragmentFirst";
	private RelativeLayout rl_search_edit;
	private FrameLayout fl_edit_search;
	/**
	 * Read once when the view is created and used as the owner of every search keyword saved or
	 * looked up.
	 */
	private int userID;
	public static final int CASE_SEARCH_HISTORY = 1;//历史搜索
	public static final int CASE_SEARCH_RESULT = 2;//搜索结果

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_reminder, null);
		userID = LoginInfo.getCurrentUserID(getActivity());
		// setForm must precede setListener because it assigns the view fields the listeners attach
		// to; it also places the initial message list in the child container.
		setForm();
		setListener();
		return view;
	}

	private void setForm() {
		head_bt_right = (Button) view.findViewById(R.id.head_bt_right);
		head_bt_right.setVisibility(View.VISIBLE);
		head_bt_left = (Button) view.findViewById(R.id.head_bt_left);
		head_bt_left.setVisibility(View.VISIBLE);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		view.findViewById(R.id.head_bt_back).setVisibility(View.GONE);
		tv_title.setText("消息");

		et_input = (EditText) view.findViewById(R.id.search_et_input);
		tv_cancel = (TextView) view.findViewById(R.id.search_cancel);
		iv_delete = (ImageView) view.findViewById(R.id.search_delete_input);

		head_layout = (RelativeLayout) view.findViewById(R.id.head_bar);
		ll_search_hint = (LinearLayout) view.findViewById(R.id.ll_search_hint);
		rl_search_edit = (RelativeLayout) view.findViewById(R.id.rl_search_edit);
		fl_edit_search = (FrameLayout) view.findViewById(R.id.fl_edit_search);

		loadMessageXListViewForm();
	}

	/**
	 * Caps the shown count at 99: 0 gives the plain title, 5 appends (5), and 150 appends (99+).
	 */
	public void updateTitle(int unreadTotal) {
		//刷新消息总数
		if (unreadTotal > 99) {
			tv_title.setText("消息(99+)");
		} else if (unreadTotal == 0) {
			tv_title.setText("消息");
		} else {
			tv_title.setText("消息(" + unreadTotal + ")");
		}
	}

	public void setListener() {
		head_bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
				// Request code 0 has no case in onActivityResult, so its default branch rebuilds
				// the message list when the scanner returns.
				startActivityForResult(openCameraIntent, 0);
			}
		});

		fl_edit_search.setOnClickListener(new View.OnClickListener() {//点击搜索框
			@Override
			public void onClick(View v) {
				showInput(et_input);
				loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {//取消搜索

			@Override
			public void onClick(View v) {
				et_input.setText("");
				hideInput(v);
				loadMessageXListViewForm();
			}
		});

		et_input.addTextChangedListener(textWatcher);//添加监听器
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {//软件盘的回车搜索
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				boolean isSearch = (actionId == EditorInfo.IME_ACTION_SEARCH);
				// A hardware Enter key reports IME_NULL, which has the same value 0 as
				// IME_ACTION_UNSPECIFIED, so both Enter and the search action start a search.
				boolean isUnspecified = actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
				if (isSearch || isUnspecified) {
					String keyword = et_input.getText().toString().trim();
					// A blank or whitespace-only keyword leaves handled false, so nothing is saved
					// or searched and the keyboard keeps its default behaviour.
					if (!keyword.trim().equals("")) {
						hideInput(v);
						saveSearchKeyWord(keyword);
						loadMessageSearchForm(CASE_SEARCH_RESULT, keyword);
						handled = true;
					}
				}
				return handled;
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {//清楚搜索内容
			@Override
			public void onClick(View v) {
				et_input.setText("");
			}
		});

		head_bt_right.setOnClickListener(new View.OnClickListener() {//加号
			@Override
			public void onClick(View v) {
			}
		});
	}

	//每搜索成功，保存关键字到库
	public void saveSearchKeyWord(String keyword) {
		// Looks up an existing row for this user and keyword. A new row starts at count 1, and an
		// existing row is incremented, so a third search of the same word stores 3. The time is
		// refreshed in both cases before saving.
		MessageSearchHistory msh = new MessageSearchHistoryDao(getActivity()).querySearchKeyWordExist(userID, keyword);
		if (msh == null) {
			msh = new MessageSearchHistory();
			msh.count = 1;
			msh.keyword = keyword;
			msh.userID = userID;
			msh.time = Utils.getCurrentTime();
		} else {
			msh.count = msh.count + 1;
			msh.time = Utils.getCurrentTime();
		}
		Log.log(TAG + "搜索关键词", "count=" + msh.count + ";keyword=" + msh.keyword + ";userID=" + msh.userID);
		new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(msh);
	}

	//监听器
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is the number of characters just inserted, so deletions alone do not switch
			// views. The setText("") calls in cancel and the delete icon insert nothing and
			// therefore do not reopen history. Any insertion, including a paste, replaces
			// displayed results with the history view.
			if (count > 0) {
				loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear icon whenever the field holds any text, including only spaces.
			if (!et_input.getText().toString().equals("")) {
				iv_delete.setVisibility(View.VISIBLE);
			} else {
				iv_delete.setVisibility(View.GONE);
			}
		}
	};

	//加载搜索视图
	public void loadMessageSearchForm(int viewType, String keyword) {
		// Hides the header and search hint and shows the edit row before swapping in a fresh
		// search fragment; keyword is null for the history view.
		head_layout.setVisibility(View.GONE);
		ll_search_hint.setVisibility(View.GONE);
		rl_search_edit.setVisibility(View.VISIBLE);
		getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, FragmentMessageSearch.newInstance(viewType, keyword)).commit();
	}

	//加载消息视图列表
	public void loadMessageXListViewForm() {
		// A new list fragment each time, so the list is rebuilt from scratch whenever the user
		// leaves search or a default result arrives.
		fMessageList = new FragmentMessageList();
		head_layout.setVisibility(View.VISIBLE);
		ll_search_hint.setVisibility(View.VISIBLE);
		rl_search_edit.setVisibility(View.GONE);
		// commitAllowingStateLoss lets this transaction run from setForm and onActivityResult
		// without failing if the fragment state has already been saved.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, fMessageList).commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		switch (requestCode) {
			// On RESULT_OK, the gesturelock_time value is refreshed from Utils.getTimeLong only
			// when the gesturelock_iscb flag is set, reading it as true when absent. The current
			// list fragment's intentActivity is then called.
			case 101:
				if (getActivity().RESULT_OK == resultCode) {
					if (getSaveBooleanData("gesturelock_iscb", true)) {
						saveData("gesturelock_time", Utils.getTimeLong().longValue());
					}
					fMessageList.intentActivity();
				}
				break;
			default:
				// Every other request code rebuilds the message list.
				loadMessageXListViewForm();
				break;
		}
	}


}
