/*
 * Shows either the user's saved message-search history or the results of a keyword search,
 * depending on the "case" argument. Case 1 loads history synchronously into a plain list. Case 2,
 * and any tap on a history row, runs both message and RTX queries on an InitResultThread, then
 * posts to the main-thread handler to bind and expand the results. The worker thread writes
 * keyword, result and noFlag, and the handler reads them, so the send after getResultDatas is what
 * orders the two. Tapping a result child opens either an RTX detail screen or an HTML view.
 */
package com.dordator.peacock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MessageSearchHistory;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.RTXMessageDetailActivity;
import com.dordator.peacock.adapter.MessageSearchHistoryAdapter;
import com.dordator.peacock.adapter.MessageSearchResultExpandAdapter;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.MessageSearchHistoryDao;
import com.dordator.peacock.dbDao.RTXOperateDao;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.model.Search4ShowInfo;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.MessageUtil;
import com.dordator.peacock.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessageSearch extends BaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    private View view;
    private int defaultNum = 1;
    private ListView historylistView;
    private MessageSearchHistoryAdapter hAdapter;
    private List<MessageSearchHistory> history;
    private ExpandableListView resultlistView;
    private MessageSearchResultExpandAdapter mAdapter;
    private int userID;
    private String keyword;
    private RelativeLayout layout;
    private ArrayList<Search4ShowInfo> result=new ArrayList<>();
    private LinearLayout noResult;
    private boolean noFlag=false;
    /**
     * Packs the mode and keyword into the arguments that onCreateView reads back; pass 1 for the
     * history view or 2 to search for keyword right away.
     */
    public static FragmentMessageSearch newInstance(int s, String keyword) {
        Log.log("", "s = " + s + "\nkeyword=" + keyword);
        FragmentMessageSearch newFragment = new FragmentMessageSearch();
        Bundle bundle = new Bundle();
        bundle.putInt("case", s);
        bundle.putString("keyword", keyword);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_search, null);
        Bundle args = getArguments();
        // With no arguments the fragment falls back to defaultNum (1, the history view), and
        // keyword becomes an empty string.
        int CASE = (args != null) ? args.getInt("case") : defaultNum;
        keyword= (args != null) ? args.getString("keyword"):"";
        userID = LoginInfo.getCurrentUserID(getActivity());
        resultlistView = (ExpandableListView) view.findViewById(R.id.msg_search_result_listView);
        historylistView = (ListView) view.findViewById(R.id.msg_search_history_listView);
        layout= (RelativeLayout) view.findViewById(R.id.msg_search_history_layout);
        noResult= (LinearLayout) view.findViewById(R.id.msg_search_no_result);
        resultlistView.setOnChildClickListener(this);
        historylistView.setOnItemClickListener(this);
        // Consuming every group click keeps groups from collapsing, so the expansion done by
        // expandItem stays in place.
        resultlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        initForm(CASE);
        return view;
    }

    /**
     * Values other than 1 and 2 change no visibility and load nothing.
     */
    public void initForm(int CASE) {
        switch (CASE) {
            case 1:
                layout.setVisibility(View.VISIBLE);
                resultlistView.setVisibility(View.GONE);
                // history must be filled before it goes to the adapter; onItemClick later indexes
                // this same list by row position.
                getHistoryDatas();
                hAdapter =new MessageSearchHistoryAdapter(getActivity());
                hAdapter.setHistoryData(history);
                historylistView.setAdapter(hAdapter);
                break;
            case 2:
                resultlistView.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                // Created before the thread starts because the handler calls setResultData on
                // mAdapter as soon as the search finishes.
                mAdapter=new MessageSearchResultExpandAdapter(getActivity());
                showWaitDialog("正在加载中...");
                new InitResultThread().start();
                break;
        }

    }

    public void getHistoryDatas(){
         history= new MessageSearchHistoryDao(getActivity()).getMessageSearchHistory(userID);
    }
    /**
     * Runs on the worker thread. noFlag is true only when both queries come back empty; result is
     * still rebuilt from the two lists either way.
     */
    public void getResultDatas(){
        List<com.dordator.peacock.DBmodel.Message> msgs=new MessageOperateDao(getActivity()).getMessageSearchResult(keyword, userID);
        List<MessageStat> msgStats=new RTXOperateDao(getActivity()).getRTXSearchResult(keyword, userID);
        result= MessageUtil.getMessageSearchResult(getActivity(),msgs,msgStats);
        if(msgs.size()==0&&msgStats.size()==0){
            noFlag=true;
        }else{
            noFlag=false;
        }
    }
    /**
     * A Handler built without a Looper attaches to the thread that creates the fragment, so this
     * callback runs on the UI thread. It ignores msg.what: any message hides the wait dialog,
     * toggles the empty-result panel and rebinds the adapter.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissDialog();
            if(noFlag){
                noResult.setVisibility(View.VISIBLE);
            }else{
                noResult.setVisibility(View.GONE);
            }
            mAdapter.setResultData(result,keyword);
            resultlistView.setAdapter(mAdapter);
            expandItem();
            return false;
        }
    });

    /**
     * run() fills the shared fields first and only then sends the message, so the handler never
     * sees a half-finished search.
     */
    public class InitResultThread extends Thread {
        @Override
        public void run() {
            super.run();
            FragmentMessageSearch.this.getResultDatas();
            FragmentMessageSearch.this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Must run after setAdapter so getGroupCount reflects the freshly bound result.
     */
    private void expandItem() {
        int len = mAdapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            resultlistView.expandGroup(i);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.setVisibility(View.GONE);
        resultlistView.setVisibility(View.VISIBLE);
        showWaitDialog("正在加载中...");
        // The chosen history entry gets the current time and one more use (a count of 3 becomes 4)
        // and is saved before the search starts.
        history.get(position).time=Utils.getCurrentTime();
        history.get(position).count +=1;
        new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(history.get(position));
        // keyword is replaced before the thread starts because getResultDatas reads this field.
        keyword= history.get(position).keyword;
        // Both branches start the search; only the adapter is created lazily, for a fragment that
        // opened in history mode.
        if(mAdapter==null) {
            mAdapter = new MessageSearchResultExpandAdapter(getActivity());
            new InitResultThread().start();
        }else{
            new InitResultThread().start();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Groups index result and children index each group's searchResult, matching how the
        // adapter lays them out.
        MessageReminder mr=result.get(groupPosition).searchResult.get(childPosition);
        // gotoMode 99 only shows a notice and returns false, so nothing is opened.
        if(mr.gotoMode==99){
            showConfirmDialog("该系统移动审批正建设中，请回PC端处理此任务");
            return false;
        }else {
            Intent intent = new Intent();
            // typeID 2 opens the RTX conversation with both user IDs and the partner; every other
            // type opens the HTML view with its URL and notification details.
            if (mr.typeID == 2) {
                intent.setClass(getActivity(), RTXMessageDetailActivity.class);
                intent.putExtra("fromUserID", mr.fromUserID);
                intent.putExtra("toUserID", mr.toUserID);
                intent.putExtra("partner", mr.partner);
                intent.putExtra("fromUserName", mr.fromUserName);
            } else {
                // Replaces the empty Intent built above, rather than calling setClass on it.
                intent = new Intent(getActivity(), HtmlViewActivity.class);
                intent.putExtra("moduleName", mr.moduleName);
                intent.putExtra("gotoURL", mr.gotoURL);
                intent.putExtra("boolean_collect", true);
                intent.putExtra("notificationID", mr.msgID);
                intent.putExtra("isRead", mr.isRead);
                intent.putExtra("bizModuleID", mr.bizModuleID);
                intent.putExtra("todoType", mr.todoType);
                intent.putExtra("toUserID", mr.toUserID);

                intent.putExtra("title", mr.title);
            }
            startActivity(intent);
            return true;
        }
    }
}
