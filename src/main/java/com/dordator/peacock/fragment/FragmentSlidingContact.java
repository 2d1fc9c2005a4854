/*
 * Shows a sliding list of departments, a root department first and then the departments the DAO
 * returns for its id, and passes the tapped department to the host activity. onCreateView runs in
 * a fixed order: the DAO is built first because initData queries it, initData fills list before
 * setAdapter wraps it, and listeners are wired last. When scrolling stops, the first visible row
 * is stored in GlobalPamas.scroll_right_position and restored when the adapter is set, so the list
 * reopens where it was left.
 */
package com.dordator.peacock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.AddressBookActivity;
import com.dordator.peacock.adapter.ContactsSldingAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.interfac.OnFragmentPassValuesListener;
import com.dordator.peacock.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class FragmentSlidingContact extends Fragment {
    private View view;
    private List<Dept> list;
    private List<Dept> allDepts;
    private ListView listView;
    private ContactsSldingAdapter adapter;//适配器
    private LinearLayout tv_back;
    private TextView tv_title;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied; the
        // fragment manager attaches the returned view.
        view=inflater.inflate(R.layout.fragment_sliding_contact,null);
        mDeptDao=new DeptDao(getActivity());
        initview();
        initData();
        setAdapter();
        setListener();
        return view;
    }
    //适配器
    private void setAdapter() {
        adapter = new ContactsSldingAdapter(list,getActivity());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Restores the row that the scroll listener below writes each time scrolling comes to
        // rest.
        listView.setSelection(GlobalPamas.scroll_right_position);
        com.dordator.peacock.utility.Log.log("++++====",GlobalPamas.scroll_right_position+"");
    }

    private DeptDao mDeptDao;
    /**
     * Set only by the one-argument constructor; initData logs it next to each department id.
     */
    private int dept_id;
    /**
     * Department ids in the same order as list, so arrs[i] is the id of row i; getPosition
     * searches it.
     */
    private int [] arrs;

    public FragmentSlidingContact(){
    }

    private OnFragmentPassValuesListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentPassValuesListener, or this cast throws
        // ClassCastException; the item click listener sends the chosen department through it.
        listener=(OnFragmentPassValuesListener)activity;
    }

    public FragmentSlidingContact(int dept_id) {
        this.dept_id=dept_id;
    }

    private void initData() {
        int HX_ParentDeptID=0;
        // If no root department is found, list stays empty, the adapter shows no rows and arrs has
        // length 0.
        Dept hxDept=mDeptDao.getHXDept(HX_ParentDeptID);
        list=new ArrayList<>();
        if (hxDept!=null){
            allDepts=mDeptDao.getAllDepts(hxDept.id);
            list.add(hxDept);
            list.addAll(allDepts);
        }
        arrs= new int[list.size()];
        for (int i = 0; i <list.size() ; i++) {
            Dept ContactsDeptsEntity =list.get(i);
            arrs[i]= ContactsDeptsEntity.id;
            Log.log("TAG",arrs[i]+"&&&"+dept_id);
        }
    }

    private void setListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof AddressBookActivity) {
                    AddressBookActivity addressBookActivity = (AddressBookActivity) getActivity();
                    addressBookActivity.close();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A ListView's children are only the row views currently laid out, so only those
                // are reset to white before the tapped row's ll_status area is marked.
                for (int i = 0; i <parent.getChildCount() ; i++) {
                    parent.getChildAt(i).setBackgroundResource(R.color.white);
                }
                LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_status);
                ll_item.setBackgroundResource(R.color.gainsboro);
                GlobalPamas.click_position = position;
                //关闭侧滑
                if (getActivity() instanceof  AddressBookActivity) {
                    AddressBookActivity addressBookActivity = (AddressBookActivity) getActivity();
                    addressBookActivity.close();
                }
                // The list has no header view, so the click position indexes list directly.
                Dept deptsEntity=list.get(position);
                GlobalPamas.scroll_position = 0;
                listener.onPassValues(deptsEntity);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is saved only when scrolling stops, not on every onScroll frame.
                if (scrollState==SCROLL_STATE_IDLE){
                    int position = listView.getFirstVisiblePosition();
                    GlobalPamas. scroll_right_position = position;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Linear search that returns the first index of parentP, or 0 when it is absent, the same as a
     * hit at index 0. For arr {5, 9, 12}, 9 gives 1 and 7 gives 0.
     */
    public int getPosition(int parentP, int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == parentP) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Walks up parent_id links, one DAO lookup per level, until it reaches a department whose
     * parent_id is 380, and returns that department's id. If 42 has parent 17 and 17 has parent
     * 380, getParentP(42) recurses to getParentP(17) and returns 17.
     */
    public int getParentP(int deptID){
        Dept userDept=mDeptDao.getUserDept(deptID);
        int value=380;
        if (userDept.parent_id==value){
            return userDept.id;
        }
        return getParentP(userDept.parent_id);
    }
    private void initview() {
        listView = (ListView)view.findViewById(R.id.linkman_slding_listview);
        tv_title = (TextView)view.findViewById(R.id.head_tv_title);
        tv_back = (LinearLayout)view.findViewById(R.id.head_bt_back);
        tv_title.setText("请选择公司或部门");
        tv_title.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.VISIBLE);
    }
}
