package com.dordator.peacock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.AddressBookActivity;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.adapter.FragmentAllAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DeptDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录"全部"：一个部门的人员和下级部门。点下级部门进入该部门，"返回上级"回到父部门，
 * 部门路径一行打开右侧的部门抽屉。当前部门记在GlobalPamas.deptID。
 */
public class FragmentAll extends BaseFragment {

	public static final String TAG = "FragmentAll";
	private View view;
	/**
	 * 0 shows the current user's own department.
	 */
	private int deptId;
	private Dept currentDept;
	private List<Contact> persons = new ArrayList<>();
	private List<Dept> depts = new ArrayList<>();

	private ListView listView;
	private TextView tv_dept;
	private TextView tv_back;
	private LinearLayout rl_sliding;
	private LinearLayout not_contact_ll;
	private FragmentAllAdapter adapter;

	private DeptDao mDeptDao;
	private ContactDao mContactDao;

	public FragmentAll() {
	}

	public FragmentAll(int deptId) {
		this.deptId = deptId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_contact_all, null);
		mDeptDao = new DeptDao(getActivity());
		mContactDao = new ContactDao(getActivity());
		initView();
		showDept(deptId);
		// 回到上次停留的位置
		listView.setSelection(GlobalPamas.scroll_position);
		setListener();
		return view;
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.linkman_listview_all_common);
		tv_dept = (TextView) view.findViewById(R.id.contact_currendepart);
		tv_back = (TextView) view.findViewById(R.id.linkman_back);
		rl_sliding = (LinearLayout) view.findViewById(R.id.rl_sliding);
		not_contact_ll = (LinearLayout) view.findViewById(R.id.not_contact_ll);
	}

	/**
	 * 显示部门的人员和下级部门；部门不存在时显示最上层部门。
	 */
	private void showDept(int id) {
		if (id == 0) {
			Contact me = mContactDao.queryUserIdData(LoginInfo.getCurrentUserID(getActivity()));
			if (me != null) {
				id = me.dept_id;
			}
		}
		currentDept = mDeptDao.getUserDept(id);
		if (currentDept == null) {
			currentDept = mDeptDao.getHXDept(0);
		}
		persons = new ArrayList<>();
		depts = new ArrayList<>();
		if (currentDept != null) {
			deptId = currentDept.id;
			GlobalPamas.deptID = currentDept.id;
			GlobalPamas.deptParentID = currentDept.parent_id;
			persons = mContactDao.getUserDeptAllPerson(currentDept.id);
			depts = mDeptDao.getUserDeptAllChildDept(currentDept.id);
			tv_dept.setText(getDeptPath(currentDept));
			tv_back.setVisibility(mDeptDao.getUserDept(currentDept.parent_id) != null ? View.VISIBLE : View.GONE);
		} else {
			tv_dept.setText("");
			tv_back.setVisibility(View.GONE);
		}
		adapter = new FragmentAllAdapter(getActivity(), depts, persons, listView);
		adapter.init();
		listView.setAdapter(adapter);
		if (persons.size() + depts.size() > 0) {
			not_contact_ll.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			not_contact_ll.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * 上级部门在前，用">"连接，例如"A>B>C"
	 */
	private String getDeptPath(Dept dept) {
		StringBuilder path = new StringBuilder(String.valueOf(dept.descript));
		Dept parent = mDeptDao.getUserDept(dept.parent_id);
		while (parent != null) {
			path.insert(0, parent.descript + ">");
			parent = mDeptDao.getUserDept(parent.parent_id);
		}
		return path.toString().replace("null", "");
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof Dept) {
					GlobalPamas.scroll_position = 0;
					showDept(((Dept) item).id);
				} else if (!GlobalPamas.addressBook.equals("pass_addressbook")) {
					// 选人模式下行的点击由适配器处理
					Intent intent = new Intent(getActivity(), ContactsDetailsActivity.class);
					intent.putExtra("asd", (Contact) item);
					startActivity(intent);
				}
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalPamas.scroll_position = 0;
				showDept(currentDept.parent_id);
			}
		});
		rl_sliding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).open();
				} else if (getActivity() instanceof AddressBookActivity) {
					((AddressBookActivity) getActivity()).open();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					GlobalPamas.scroll_position = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
}
