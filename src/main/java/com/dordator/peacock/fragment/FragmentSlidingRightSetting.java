/*
 * Sets message-reminder switches per module: rows come from DesktopDao.queryIsShowInSetting, every
 * row starts on, and records from SettingDao override rows by their orderIndex. Unlike the gesture
 * screen, this screen tracks the ids that are switched off. updateSetting posts the off ids
 * through SettingLogic, or every row id when the master switch is off. After a reply of "ok" it
 * replaces the local Setting records with one record per id that getSwitchStatus reports as off.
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

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.Logic.SettingLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.MySetActivity;
import com.dordator.peacock.adapter.SlidingRightSettingAdapter;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.SettingDao;
import com.dordator.peacock.model.Setting;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.model.response.SettingsResult;
import com.dordator.peacock.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentSlidingRightSetting extends BaseFragment {
    private View view;
    private ImageView iv_all;
    private ListView listView;
    private SlidingRightSettingAdapter srsAdapter;
    /**
     * Created in onCreateView before initSettingData reads it; the success callback in
     * updateSetting rewrites its records.
     */
    private SettingDao settingDao;
    /**
     * Maps module_id to switch state and is handed to the adapter; HashMap iteration order is not
     * row order.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer,Boolean> map=new HashMap<Integer,Boolean>();
    private List<Desktop> deskTops;
    /**
     * Overwritten in onCreateView from "all_switch", with a default of true.
     */
    private boolean allOn=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_sliding_right_setting,null);
        allOn=getSaveBooleanData("all_switch",true);
        settingDao = new SettingDao(getActivity());
        initView();
        initSettingData();
        return view;
    }

    private void initView() {
        TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout btn_back = (LinearLayout)view.findViewById(R.id.head_bt_back);

        tv_title.setText("设置消息提醒");
        btn_back.setVisibility(View.VISIBLE);
           btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MySetActivity) {
                    MySetActivity mySetActivity = (MySetActivity) getActivity();
                    mySetActivity.close();
                }
            }
        });
        listView=(ListView)view.findViewById(R.id.sliding_right_listView);
        View headerView= LayoutInflater.from(getActivity()).inflate(R.layout.layout_msg_setting_allswitch,null);
        iv_all=(ImageView) headerView.findViewById(R.id.msg_setting_all_switch);
        listView.addHeaderView(headerView);

        if (allOn) {
            iv_all.setBackgroundResource(R.drawable.switch_on);
        }else{
            iv_all.setBackgroundResource(R.drawable.switch_off);
        }

    }
    private List<Setting> settings;
    //初始化数据，生成switch开关的map集合
    public void initSettingData(){
        deskTops = new DesktopDao(getActivity()).queryIsShowInSetting();
        settings=settingDao.getSettings();
        map.clear();
        // Rows start on, so a module with no saved record shows as on.
        for (Desktop dt:deskTops){
            //初始化所有的模块配置为true
           map.put(dt.module_id,true);
        }
        // orderIndex serves as the module id key; isOpen 1 means on and any other value means off.
        // A record whose id matches no row adds an extra key that getSwitchStatus can return.
        for (Setting set:settings){
            //按本地保存的配置设置开关状态
            map.put(set.orderIndex,set.isOpen ==1);
        }
        //检查点
        for (int i=0;i<map.size();i++){
            // The same debug lookup of keys 0 to size-1 as ids, logging null for absent keys.
            Log.log("检查数据map.get"+i, "" + map.get(i));
        }
        srsAdapter=new SlidingRightSettingAdapter(getActivity(),deskTops,map,new OnItemSwitchClickListener());
        listView.setAdapter(srsAdapter);
        srsAdapter.notifyDataSetChanged();
        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The master switch persists its state under "all_switch" and sets every row
                // through the adapter's mapSet.
                if (allOn){
                    allOn=false;
                    saveData("all_switch",false);
                    iv_all.setBackgroundResource(R.drawable.switch_off);

                    for (Desktop dt:deskTops){
                        srsAdapter.mapSet.put(dt.module_id,false);
                    }
                    srsAdapter.notifyDataSetChanged();
                }else{
                    allOn=true;
                    saveData("all_switch",true);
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
        // Collects each key other than 0 whose value is false, in HashMap iteration order. For map
        // {2: true, 5: false, 9: false} it returns the two ids 5 and 9.
        Set<Map.Entry<Integer,Boolean>> entrySet = map.entrySet();
        List<Integer> list = new ArrayList<>();

        for(Iterator<Map.Entry<Integer,Boolean>> it = entrySet.iterator(); it.hasNext();){

            Map.Entry<Integer,Boolean> entry = (Map.Entry<Integer,Boolean>)it.next();

            if (entry.getKey() != 0) {
                if(!entry.getValue()){
                    Log.log("保存数据？",""+String.valueOf(entry.getKey()));
                    list.add(entry.getKey());
                }
            }
        }
        int [] disabled_modules = new int[list.size()];
        for (int i=0;i<list.size();i++){
            disabled_modules[i] =list.get(i);
            Log.log("disabled_modules"+i,""+disabled_modules[i]);
        }
        return disabled_modules;
    }

    public void updateSetting() {
        final int[] disabled_modules;
        // With the master switch on, only the individually disabled ids are sent; with it off,
        // every row's id is sent whatever its own switch shows. For rows 2, 5 and 9 with allOn
        // false, the array is {2, 5, 9}.
        if(allOn) {
            disabled_modules = getSwitchStatus();
        }else{
            disabled_modules = new int[deskTops.size()];
            for (int i=0;i<deskTops.size();i++) {
                disabled_modules[i]=deskTops.get(i).module_id;
            }
        }
        SettingLogic settingLogic = new SettingLogic(){
            @Override
            public void updateUIBySucess(SettingsResult result) {
                // On "ok", all local Setting records are deleted before new ones are written, so
                // the table then holds exactly the ids from a fresh getSwitchStatus call over map,
                // not the array that was posted.
                if (result != null && result.msg.equals("ok")) {
                    settingDao.deleteSetting();
                    int disabled_modules[]=getSwitchStatus();
                    for (int i = 0; i < disabled_modules.length; i++) {
                        settingDao.saveSetting(new Setting("",0,disabled_modules[i]));
                        Log.log("插入设置数据",""+disabled_modules[i]);
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dealErrorMsg("",result,false);
            }
        };
        // Posts on every call, with no check for changes and no wait dialog.
        settingLogic.update(disabled_modules);
     }
    public class OnItemSwitchClickListener implements  SlidingRightSettingAdapter.OnSwitchClickListener {
        @Override
        public void onClick(int position, Desktop item) {
            // initSettingData put the tapped row's id into map, so get returns a value to flip.
            if (map.get(item.module_id)) {
                map.put(item.module_id, false);

            } else {
                map.put(item.module_id, true);
            }
            srsAdapter.notifyDataSetChanged();
        }
    }
}
