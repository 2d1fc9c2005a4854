/*
 * Shows the current user's to-read messages in a grouped list that supports pull-down and pull-up,
 * with every group kept expanded. onCreateView runs initView, then setFormData, which fills the
 * list with page 1 read through MessageUtil. Pulling down calls getMessages, which asks the server
 * for messages newer than the saved timestamp. On success, MessageUtil.saveMessage posts to
 * handler, which stores the new timestamp and calls loadData to reload page 1; on failure, the
 * refresh ends with an error. Pulling up appends the next page, and the page counter, list and
 * adapter are shared by all these paths.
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
import com.dordator.peacock.activity.ToDoToReadActivity;
import com.dordator.peacock.adapter.ToDoToReadAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

/**
 * @ClassName: FragmentToRead.java
 * @Description: 第二个界面"待阅"列表相关处理
 */
public class FragmentToRead extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    /**
     * Message codes handed to MessageUtil.saveMessage and matched in handler's switch to tell a
     * successful save from a failed one.
     */
    private static final int SAVE_MESSAGE = 10;
    private static final int SAVE_MESSAGE_ERR = 20;
    private final static String TAG = "FragmentToRead";

    private LinearLayout noResult;
    private ExpandableListView listView;
    private View view;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ILoadingLayout proxy;

    /**
     * 待阅
     */
    private ArrayList<Message> list_toread = new ArrayList<>();

    private ToDoToReadAdapter adapter;
    /**
     * Set in initView; used as the query key and as the suffix of the "msg_push_time" key under
     * which the last fetch time is saved.
     */
    private int userID;
    /**
     * 当前页
     */
    private int page = 1;
    /**
     * 每页条数
     */
    private int num = 10;// 每页显示多少条，在数据库查询的时候使用到

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // against the container.
        view = inflater.inflate(R.layout.fragment_todo_toread, null);
        // Must run before setFormData, which needs userID, noResult and listView to be set.
        initView();
        setFormData();
        return view;
    }

    public void initView() {
        userID = LoginInfo.getCurrentUserID(getActivity());
        noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        // 设置PullToRefreshListView支持下拉和上拉
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置过程去掉列表项中自动出现的用来指示分组收缩状态的标志。
        mPullToRefreshExpandableListView.setShowIndicator(false);
        // 设置刷新监听器
        mPullToRefreshExpandableListView.setOnRefreshListener(this);
        // The header proxy is configured first; proxy is then replaced by the footer proxy, which
        // is the one updateUIByError later labels.
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
        // 设置下拉刷新时候的文本
        proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
        // 设置正在刷新时显示的文本
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
        // 释放刷新时要显示的文本
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));
    }

    public void setFormData() {
        Log.log("", "界面刷新列表数据");
        list_toread.clear();
        // The same type value 2 is passed to every query in this class and to allToDoUnreadCount;
        // page and num pick the slice, e.g. page 1 with num 10 gives the first ten rows.
        list_toread = MessageUtil.getToDoMessageDatas(getActivity(), 2, userID, page, num);
        if (list_toread.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        // A new adapter is built here, while loadData and onPullUpToRefresh reuse it through
        // setData.
        adapter = new ToDoToReadAdapter(getActivity(), list_toread);
        listView.setAdapter(adapter);
        // Runs after setAdapter because the group count comes from the adapter just attached.
        expandItem();
        listView.setOnChildClickListener(onChildClickListener);
        listView.setOnGroupClickListener(onGroupClickListener);
    }

    /**
     * Expands every group so all children show; since onGroupClickListener consumes group clicks,
     * the user cannot collapse them.
     */
    private void expandItem() {
        int len = adapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // Finds the child by using the group's string form as the key into adapter.map, then
            // the child index.
            Message mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);//当前点击的子item数据
            // goto_mode 99, or 98 with a URL lacking "mobile=1", only shows a dialog; every other
            // message opens HtmlViewActivity.
            if (mes.goto_mode == 99 || (mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
                showConfirmDialog("该系统移动审批正建设中，请回PC端处理此任务");
            } else {
                page = 1;
                // Marks the message read in memory and redraws the list at once, before the detail
                // screen returns.
                mes.is_read = 1;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                intent.putExtra("moduleName", mes.moduleName);
                intent.putExtra("typeID", mes.typeID);
                intent.putExtra("id", mes.id);
                intent.putExtra("bizModuleID", mes.biz_module_id);
                intent.putExtra("gotoURL", mes.goto_url);
                intent.putExtra("notificationID", mes.id);
                intent.putExtra("title", mes.title);
                intent.putExtra("showCover", true);
                intent.putExtra("boolean_collect", true);
                intent.putExtra("todo_intent_flag", 2);
                // Request code 2; onActivityResult checks only resultCode 2, not this request
                // code.
                startActivityForResult(intent, 2);
            }
            // Returning false leaves the click unconsumed.
            return false;
        }
    };


    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
            // Returning true consumes the click, so the list never toggles a group and the groups
            // stay expanded.
            return true;
        }
    };

    //下拉刷新
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ExpandableListView> refreshView) {
        // The refresh indicator is ended later by loadData or by updateUIByError.
        getMessages();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ExpandableListView> refreshView) {
        // Incremented before the query, so the first pull-up after page 1 loads page 2.
        page = page + 1;//从第二页开始查询
        // Appends the new page to the rows already shown rather than replacing them.
        list_toread.addAll(MessageUtil.getToDoMessageDatas(getActivity(), 2, userID, page, num));
        adapter.setData(list_toread);
        expandItem();
        adapter.notifyDataSetChanged();
        //ListView选中
        listView.setSelection((page - 1) * num);
        mPullToRefreshExpandableListView.onRefreshComplete();
    }


    /**
     * 拉取消息
     */
    public void getMessages() {
        MessagesLogic msgLogic = new MessagesLogic() {

            @Override
            public void updateUIBySucess(MessagesResult result) {
                // saveMessage reports back through handler with SAVE_MESSAGE or SAVE_MESSAGE_ERR,
                // which decides whether the timestamp advances.
                MessageUtil.saveMessage(getActivity(), result, handler, SAVE_MESSAGE, SAVE_MESSAGE_ERR);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // On a failed request, sets the label on the footer proxy, stops the spinner and
                // shows the error; local data is not reloaded.
                proxy.setLastUpdatedLabel("刷新失败！");
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };
        // Uses the saved time for this user, or GlobalPamas.MESSAGE_TIME when none is stored, as
        // the point from which byDate fetches.
        String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate((date));
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so loadData runs there and may
     * touch the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SAVE_MESSAGE://成功把消息存到数据库
                    // Saves msg.obj as the next query time, so the next pull-down asks only for
                    // messages after it.
                    FragmentToRead.this.saveData("msg_push_time" + userID, msg.obj.toString());//把查询时间保存在本地,下次从此时间查
                    loadData();
                    break;
                case SAVE_MESSAGE_ERR:
                    // Even when saving fails, page 1 is reloaded from local data so the refresh
                    // indicator still ends.
                    loadData();
                    break;
            }
            return false;
        }
    });

    /**
     * Resets to page 1 and swaps the rows into the existing adapter, which discards any pages
     * added by pull-up.
     */
    private void loadData() {
        page = 1;
        list_toread = MessageUtil.getToDoMessageDatas(getActivity(), 2, userID, page, num);
        if (list_toread.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        adapter.setData(list_toread);
        expandItem();
        adapter.notifyDataSetChanged();
        mPullToRefreshExpandableListView.onRefreshComplete();
        if (getActivity() instanceof ToDoToReadActivity) {
            //获取待阅数量
            int toreadCount = new MessageOperateDao(getActivity()).allToDoUnreadCount(2, userID);
            ToDoToReadActivity toDoToReadActivity = (ToDoToReadActivity) getActivity();
            //显示的数量 toreadCount
            toDoToReadActivity.setShowToReadCount(toreadCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            // setRefreshing shows the indicator, and getMessages is then called directly to fetch.
            mPullToRefreshExpandableListView.setRefreshing();
            getMessages();
        }
    }

}
