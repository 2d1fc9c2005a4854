package com.dordator.peacock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.adapter.FragmentCommonAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.CommonDao;

/**
 * 通讯录"常用"：当前登录者的常用联系人（本地Common表）。
 */
public class FragmentCommon extends BaseFragment {

	public static final String TAG = "FragmentCommon";
	/**
	 * The card is started from the parent FragmentThird, whose onActivityResult calls updateList
	 * when the card reports result code 10 (a contact was removed).
	 */
	public static final int REQUEST_DETAILS = 10;
	private View view;
	private ListView listView;
	private FragmentCommonAdapter adapter;
	private CommonDao mCommonDao;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_contact_common, null);
		mCommonDao = new CommonDao(getActivity());
		view.findViewById(R.id.tv_contact_hirstory_result).setVisibility(View.GONE);
		view.findViewById(R.id.linkman_search_result_listview).setVisibility(View.GONE);
		view.findViewById(R.id.ll_notfind_contacts).setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.linkman_common_listview);
		listView.setVisibility(View.VISIBLE);
		adapter = new FragmentCommonAdapter(getActivity(), mCommonDao.queryCommon(), 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (GlobalPamas.addressBook.equals("pass_addressbook")) {
					return;
				}
				Common common = (Common) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ContactsDetailsActivity.class);
				intent.putExtra("asd", adapter.Common2Contact(common));
				getParentFragment().startActivityForResult(intent, REQUEST_DETAILS);
			}
		});
		return view;
	}

	/**
	 * 重新读取常用联系人
	 */
	public void updateList() {
		adapter.setPersonsList(mCommonDao.queryCommon());
		adapter.notifyDataSetChanged();
	}
}
