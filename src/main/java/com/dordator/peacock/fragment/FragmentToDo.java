/*
 * Shows the current user's to-do messages from local storage as a grouped list whose groups are
 * always expanded, with both pull-down and pull-up enabled. On creation it loads the first page
 * and sends the ids of the stored to-do messages to the server through MessagesLogic.diffDate. A
 * pull-down asks for messages since the saved push time through byDate. Both responses are stored
 * by MessageUtil.saveMessage, which answers through the handler with a code; the handler then
 * reloads the first page and ends the refresh. A pull-up only appends the next page from storage.
 * Tapping a message opens it in HtmlViewActivity.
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
import com.dordator.peacock.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

public class FragmentToDo extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
    /**
     * Codes handed to saveMessage and matched in the handler: 10 follows a byDate fetch and also
     * updates the saved push time, 30 follows a diff and 20 reports a save error.
     */
    private static final int SAVE_MESSAGE = 10;
    private static final int SAVE_MESSAGE_DIFF = 30;
    private static final int SAVE_MESSAGE_ERR = 20;

    private View view;
    private ArrayList<Message> list_todo = new ArrayList<Message>();
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ExpandableListView listView;
    private ToDoToReadAdapter adapter;
    /**
     * The page number starts at 1, and num sets the page size of 10 for every storage query.
     */
    private int page = 1;
    private int num = 10;
    /**
     * After initView this holds the footer proxy, because the second assignment replaces the
     * header one, so the setLastUpdatedLabel calls below change the footer's label.
     */
    private ILoadingLayout proxy;
    private int userID;
    private LinearLayout noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_todo_toread, null);
        initView();
        setFormData();
        messageDiff();
        return view;
    }

    /**
     * Reads with 0 in the argument where other callers pass page. The ids are joined with commas
     * and no trailing comma, so ids 7, 9 and 12 become "7,9,12". An empty list shows the no-result
     * view and sends no request.
     */
    private void messageDiff() {

        ArrayList<Message> list_message_todo = new ArrayList<Message>();
        list_message_todo = MessageUtil.getToDoMessageDatas(getActivity(), 1, userID, 0, num);
        if (list_message_todo.size() != 0) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < list_message_todo.size(); i++) {
                if (i == list_message_todo.size() - 1) {
                    ids.append(list_message_todo.get(i).id + "");
                } else {
                    ids.append(list_message_todo.get(i).id + "" + ",");

                }

            }
            noResult.setVisibility(View.GONE);
            getDiff(ids.toString());
        } else {
            noResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the response is stored and the handler receives SAVE_MESSAGE_DIFF. On failure the
     * failure label is set, the refresh ends and the result is passed to dealErrorMsg.
     */
    private void getDiff(String ids) {
        MessagesLogic msgLogic = new MessagesLogic() {

            @Override
            public void updateUIBySucess(MessagesResult result) {
                MessageUtil.saveMessage(getActivity(), result, handler, SAVE_MESSAGE_DIFF, SAVE_MESSAGE_ERR);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                proxy.setLastUpdatedLabel("刷新失败！");
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };
        msgLogic.diffDate(ids);

    }


    /**
     * userID is read first because setFormData and messageDiff use it. Mode BOTH enables pulling
     * from either end, and the two proxies set the header labels and the footer labels in turn.
     */
    public void initView() {
        userID = LoginInfo.getCurrentUserID(getActivity());
        noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshExpandableListView.setShowIndicator(false);
        mPullToRefreshExpandableListView.setOnRefreshListener(this);
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));

        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));

    }

    /**
     * Builds the adapter on the first page, expands every group and installs the click listeners;
     * later reloads reuse this adapter through updateFormView.
     */
    public void setFormData() {
        list_todo.clear();
        list_todo = MessageUtil.getToDoMessageDatas(getActivity(), 1, userID, page, num);
        if (list_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        adapter = new ToDoToReadAdapter(getActivity(), list_todo);
        listView.setAdapter(adapter);
        expandItem();
        listView.setOnChildClickListener(onChildClickListener);
        listView.setOnGroupClickListener(onGroupClickListener);

    }

    public void updateFormView() {
        page = 1;
        list_todo = MessageUtil.getToDoMessageDatas(getActivity(), 1, userID, page, num);
        if (list_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        adapter.setData(list_todo);
        expandItem();
        adapter.notifyDataSetChanged();

        if (getActivity() instanceof ToDoToReadActivity) {

            int todoCount = new MessageOperateDao(getActivity()).allToDoUnreadCount(1, userID);
            ToDoToReadActivity toDoToReadActivity = (ToDoToReadActivity) getActivity();
            toDoToReadActivity.setShowToDoCount(todoCount);
        }
    }

    /**
     * Called after every data change so that each group, including newly added ones, shows its
     * children.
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getMessages();

    }

    /**
     * Reads only from storage and sends no request. Moving to page 3 with num 10 appends that page
     * and selects flat position (3-1)*10 = 20.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        page = page + 1;
        list_todo.addAll(MessageUtil.getToDoMessageDatas(getActivity(), 1, userID, page, num));
        adapter.setData(list_todo);
        expandItem();
        adapter.notifyDataSetChanged();
        listView.setSelection((page - 1) * num);
        mPullToRefreshExpandableListView.onRefreshComplete();

    }

    /**
     * The last push time is stored under "msg_push_time" plus the user id, and
     * GlobalPamas.MESSAGE_TIME is the default; a successful fetch leads the handler to overwrite
     * it with msg.obj.
     */
    public void getMessages() {
        MessagesLogic msgLogic = new MessagesLogic() {

            @Override
            public void updateUIBySucess(MessagesResult result) {
                MessageUtil.saveMessage(getActivity(), result, handler, SAVE_MESSAGE, SAVE_MESSAGE_ERR);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                proxy.setLastUpdatedLabel("刷新失败！");
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };
        String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(date);

    }

    /**
     * 获取消息的监听处理结果
     */
    Handler handler = new Handler(new Handler.Callback() {

        // Every case reloads the first page and ends the refresh animation; only SAVE_MESSAGE also
        // saves msg.obj as the new push time. Returning false lets Handler go on to its own
        // handleMessage.
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SAVE_MESSAGE:
                    saveData("msg_push_time" + userID, msg.obj.toString());
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();

                    break;
                case SAVE_MESSAGE_ERR:
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;
                case SAVE_MESSAGE_DIFF:
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView arg0, View arg1,
                                    int groupPosition, int childPosition, long arg4) {
            // The message is found by using the group's string as a key into adapter.map and then
            // taking the child index.
            Message mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);
            // goto_mode 99, or 98 with a URL lacking "mobile=1", shows a dialog telling the user
            // to handle the task on the PC, and the message is not opened.
            if (mes.goto_mode == 99 || (mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
                showConfirmDialog("该系统移动审批正建设中，请回PC端处理此任务");
                return false;
            }
            // The message is marked read in memory before opening, so its row redraws as read at
            // once.
            mes.is_read = 1;
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), HtmlViewActivity.class);

            intent.putExtra("moduleName", mes.moduleName);
            intent.putExtra("gotoURL", mes.goto_url);
            intent.putExtra("typeID", mes.typeID);
            intent.putExtra("id", mes.id);
            intent.putExtra("bizModuleID", mes.biz_module_id);
            intent.putExtra("notificationID", mes.id);
            intent.putExtra("title", mes.title);
            intent.putExtra("showCover", true);
            intent.putExtra("boolean_collect", true);
            intent.putExtra("todo_intent_flag", 1);
            // The request code is 2, but onActivityResult checks only the result code.
            startActivityForResult(intent, 2);
            return false;
        }


    };
    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes group taps, so groups cannot be collapsed or expanded by
            // tapping.
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the opened message puts the list into its refreshing state and
        // fetches, as a pull-down does (setRefreshing alone calls no listener).
        if (resultCode == 2) {
            mPullToRefreshExpandableListView.setRefreshing();
            getMessages();
        }
    }

}
