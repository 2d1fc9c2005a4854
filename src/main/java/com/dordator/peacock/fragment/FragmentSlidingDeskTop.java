/*
 * Sets gesture-lock switches per desktop module: the rows are a fixed message row plus every
 * module group from DesktopDao, and a row's switch is on only if its id is in the JSON list saved
 * under "module_list_lock". A header master switch sets all rows at once, and row taps flip single
 * entries in map through OnItemSwitchClickListener. updateSetting asks getSwitchStatus for the ids
 * now on and posts them only if they differ from the saved list. After a reply of "ok" it saves
 * them as the new local list.
 */
package com.dordator.peacock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.Logic.GestureLockLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.SafetySetActivity;
import com.dordator.peacock.adapter.SlidingRightGestureAdapter;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.model.GestureLockEntity;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentSlidingDeskTop extends BaseFragment {
    private View view;
    private ImageView iv_all;
    private ListView listView;
    private SlidingRightGestureAdapter srsAdapter;
    /**
     * Ids saved as on; stays empty when nothing is saved, and Gson leaves it null if the saved
     * JSON has no module_list.
     */
    private int[]  module_on = new int[]{};
    /**
     * Maps module_id to switch state and is handed to the adapter; as a HashMap, its iteration
     * order is not row order.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer,Boolean> map=new HashMap<>();
    private boolean allOn=true;
    /**
     * Set to true by getSwitchStatus when the collected ids differ from module_on; updateSetting
     * posts only when it is true.
     */
    private boolean isSave=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_sliding_desktop,null);
        // Reads the saved master state with a default of false, so the true initializer above no
        // longer applies after this line.
        allOn=getSaveBooleanData("all_gesturelock",false);
        initView();
        initSettingData();
        return view;
    }

    private List<List<Desktop>> deskList;
    private List<Desktop> deskTops;
    private void initView() {
        TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout btn_back = (LinearLayout)view.findViewById(R.id.head_bt_back);

        tv_title.setText("手势锁设置");
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SafetySetActivity) {
                    SafetySetActivity safetyset = (SafetySetActivity) getActivity();
                    safetyset.close();
                }
            }
        });
        listView=(ListView)view.findViewById(R.id.sliding_desktop_listView);
        View headerView= LayoutInflater.from(getActivity()).inflate(R.layout.item_gesture_desk_allswitch,null);
        iv_all=(ImageView) headerView.findViewById(R.id.msg_setting_all_switch);
        // Adding the header makes ListView position 0 the master switch, so list positions run one
        // ahead of deskTops indices.
        listView.addHeaderView(headerView);

        if (allOn) {
            iv_all.setBackgroundResource(R.drawable.switch_on);

        } else {
            iv_all.setBackgroundResource(R.drawable.switch_off);
        }
    }
    //初始化数据，生成switch开关的map集合
    public void initSettingData(){
        // An empty string means no list has been saved, and module_on keeps its empty array.
        String moduleList = getSaveStringData("module_list_lock","");

        if (!moduleList.equals("")){
            Gson gson = new Gson();
            GestureLockEntity gesture =  gson.fromJson(moduleList,GestureLockEntity.class);
            module_on = gesture.module_list;
        }
        map.clear();
        deskTops = new ArrayList<>();
        deskList=new DesktopDao(getActivity()).getListDesk();

        Desktop dt=new Desktop();
        // This row is built here rather than read from the DAO, and module_id -1 is its key in
        // map.
        dt.module_id=-1;

        dt.type=10;
        dt.group_name="消息";
        dt.name="待办待阅";
        dt.picurl=null;
        deskTops.add(dt);
        map.put(dt.module_id,false);

        for (int j=0;j<deskList.size();j++){
            List<Desktop> desktop=deskList.get(j);
            // get(0) requires every group from getListDesk to be non-empty; the first item of each
            // group is given type 10, like the fixed row above.
            Desktop desk = desktop.get(0);
            desk.type=10;
            deskTops.addAll(desktop);
        }
        // Every row starts off, so an id missing from the saved list shows as off; rows that share
        // a module_id share one map entry.
        for (Desktop dtop:deskTops){
            //初始化所有的模块配置为false
            map.put(dtop.module_id,false);
        }
        if (module_on!=null)
        //判断本地显示的配置，将配置true
        for (int set:module_on){
            // A saved id with no matching row still becomes a key here, and getSwitchStatus will
            // return it.
            map.put(set,true);
            Log.log("已开启数据",set+"");
        }
        //检查点
        for (int ji=0;ji<map.size();ji++){
            // Looks up keys 0 to size-1 as if ids were positions; keys absent from map log null.
            Log.log("检查数据map.get"+ji, "" + map.get(ji));
        }
        srsAdapter=new SlidingRightGestureAdapter(getActivity(),deskTops,map,new OnItemSwitchClickListener());
        listView.setAdapter(srsAdapter);
        srsAdapter.notifyDataSetChanged();
        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The master switch persists its new state, writes every row through the adapter's
                // mapSet, then redraws.
                if (allOn){
                    allOn=false;
                    saveData("all_gesturelock",false);
                    iv_all.setBackgroundResource(R.drawable.switch_off);

                    for (Desktop dt:deskTops){
                        srsAdapter.mapSet.put(dt.module_id,false);
                    }
                    srsAdapter.notifyDataSetChanged();
                }else{
                    allOn=true;
                    saveData("all_gesturelock",true);
                    iv_all.setBackgroundResource(R.drawable.switch_on);

                    for (Desktop dt:deskTops){
                        srsAdapter.mapSet.put(dt.module_id,true);
                    }
                    srsAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    //点击开关响应的数据

    public int[] getSwitchStatus(){
        // Keeps each key other than 0 whose value is true, then compares the result with module_on
        // by length and by position. With map {-1: false, 3: true, 7: true} and module_on {3}, the
        // result holds 3 and 7, so the length check already sets isSave; the same ids in a
        // different order also count as a change.
        Set<Map.Entry<Integer,Boolean>> entrySet = map.entrySet();
        List<Integer> list = new ArrayList<>();

        for(Iterator<Map.Entry<Integer,Boolean>> it = entrySet.iterator(); it.hasNext();){

            Map.Entry<Integer,Boolean> entry = (Map.Entry<Integer,Boolean>)it.next();

            if (entry.getKey() != 0) {
                if(entry.getValue()){
                    Log.log("保存数据？",""+String.valueOf(entry.getKey()));
                    list.add(entry.getKey());
                }
            }
        }
        int [] module_list = new int[list.size()];
        if(module_list.length!=module_on.length){
            isSave=true;
        }
        for (int i=0;i<list.size();i++){
            if (module_on==null){
                isSave=true;
            }else if(module_on.length>i){
                if(module_on[i] != list.get(i)){
                    isSave=true;
                }
            }else{
                isSave = true;
            }
            module_list[i] =list.get(i);
            Log.log("module_list"+i,""+module_list[i]);
        }
        return module_list;
    }

    public void updateSetting() {
        // Computed before the request so the success callback saves exactly the array that was
        // posted.
        final int[] module_list = getSwitchStatus();
        GestureLockLogic logic = new GestureLockLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {
                super.updateUIBySucess(result);
                dismissDialog();
                // Only a reply of "ok" replaces the saved list; other successful replies just
                // close the dialog.
                if (result.msg.equals("ok")){
                    Toast.makeText(getActivity(),"手势模块配置成功",Toast.LENGTH_SHORT).show();
                    GestureLockEntity gesture = new GestureLockEntity();
                    gesture.module_list= module_list;
                    Gson gson = new Gson();
                    saveData("module_list_lock",gson.toJson(gesture));
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);
                dismissDialog();
                dealErrorMsg("",result,false);
            }
        };
        // When nothing changed, no request is made and no wait dialog is shown.
        if (isSave) {
            showWaitDialog("");
            logic.postModule(module_list);
        }
    }
    public class OnItemSwitchClickListener implements  SlidingRightGestureAdapter.OnSwitchClickListener {
        @Override
        public void onClick(int position, Desktop item) {
            // initSettingData put every row's id into map, so get returns a value for any row
            // shown.
            if (map.get(item.module_id)) {
                map.put(item.module_id, false);

            } else {
                map.put(item.module_id, true);
            }
            srsAdapter.notifyDataSetChanged();
        }
    }
}
