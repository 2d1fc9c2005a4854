/*
 * Shows the members of a multi-person chat, identified by a ";"-joined id string, in a grid whose
 * last cell adds members, plus switches for pinning the chat to the top and for do-not-disturb.
 * The id string comes from the launching intent or, after members were added, from
 * GlobalPamas.partner. Pin state is read from the chat's UnreadMessageStat row or from a stored
 * boolean keyed by the id string plus "stick". Do-not-disturb state is fetched from and toggled
 * through RTXNoDisturbLogic callbacks. Added members return through onActivityResult, and
 * GlobalPamas.ids and GlobalPamas.rtxGroup are reset before leaving.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.Logic.RTXNoDisturbLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.GropMumberAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.AllGridView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能 ：群组管理
 */
public class RTXGroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    public static final String TAG                               = "RTXGroupMemberActivity";
    public static final int    ADD_GROUP_CHAT_PARTENER_REQUESTCODE = 100;    //添加群聊成员使用
    public static final int    ADD_GROUP_CHAT_PARTENER_RESULTCODE = 200; //添加群聊成员使用

    private Button btn_top, btn_disturb;
    private String partner;
    /**
     * isTop mirrors the pin flag of the stored chat row; isTopBenDi is used instead when no
     * message record exists for this member combination and the flag lives only in local
     * preferences.
     */
    private boolean isTop = false, isTopBenDi = false;
    private boolean isDisturb = false;
    private AllGridView gridView;
    private int toUserID;
    private int topInt;
    private UnreadRTXOperateDao unreadRTXDao;
    private MessageOperateDao messageOperateDao;
    private StringBuilder stringBuilder;
    /**
     * Ids as first loaded; onActivityResult compares its length with the grown list to decide
     * whether the grid must be refreshed.
     */
    private String[] partners;
    ContactDao dao;
    private List<Contact> list = new ArrayList<>();
    private UnreadMessageStat unreadMessageStat = null;
    private TextView        tv_help;
    private LinearLayout    ll_help;
    /**
     * True when GlobalPamas.partner already held ids when this screen was created; also set once
     * members are added, and it decides the result code in finish().
     */
    boolean isSelected = !TextUtils.isEmpty(GlobalPamas.partner);
    GropMumberAdapter gAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtx_groupinfo);
        setHeadBackBtn();
        initView();
        isNeedLogin = false;
    }

    private void initView() {
        tv_help = (TextView) findViewById(R.id.rtx_group_member_tv_help);
        ll_help = (LinearLayout) findViewById(R.id.rtx_group_member_ll_help);
        btn_top = (Button) findViewById(R.id.rtx_group_member_btn_top);
        btn_disturb = (Button) findViewById(R.id.rtx_group_member_btn_disturb);
        // After members have been added, rtxGroup is "rtxAdd" and the updated id string lives in
        // GlobalPamas.partner rather than in the intent.
        if(!GlobalPamas.rtxGroup.equals("rtxAdd")) {
            partner = getIntent().getExtras().getString("partner");
        }
        else{
            partner = GlobalPamas.partner;
        }
        partners = partner.split(";");
        getNoDistrubList();
        // -1 when the intent carries no toUserID; it is passed as-is to the unread-stat queries.
        toUserID = getIntent().getExtras().getInt("toUserID",-1);
        messageOperateDao = new MessageOperateDao(this);
        unreadRTXDao = new UnreadRTXOperateDao(this);
        stringBuilder = new StringBuilder();
        String[] ps = partner.split(";");
        setHeadTitle("聊天设置(" + ps.length + "人)");
        dao = new ContactDao(this);
        // One contact lookup per id; an id that does not parse is skipped, so the list can hold
        // fewer entries than the title count.
        for (int i = 0; i < ps.length; i++) {
            try {
                list.add(dao.getContactAttr(Integer.parseInt(ps[i])));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        gridView = (AllGridView) findViewById(R.id.rtx_group_grid);
        gAdapter = new GropMumberAdapter(RTXGroupMemberActivity.this, list);
        gridView.setAdapter(gAdapter);
        gridView.setOnItemClickListener(this);
        // getCount() below reads the adapter, so this block has to run after gAdapter is created.
        try {
            unreadMessageStat = unreadRTXDao
                    .queryUnreadMessageStat(toUserID, partner);
            if (unreadMessageStat != null) {
                topInt = unreadMessageStat.orderInTop;
                if (topInt == 1) {
                    btn_top.setBackgroundResource(R.drawable.switch_on);
                    isTop = true;
                } else {
                    btn_top.setBackgroundResource(R.drawable.switch_off);
                    isTop = false;
                }
            } else {
                // With no stat row, the pin switch falls back to the preference stored under the
                // id combination plus "stick", for example "3;7stick".
                boolean btnTop_bl = getSaveBooleanData(getCount()+"stick", false);
                if(btnTop_bl){
                    btn_top.setBackgroundResource(R.drawable.switch_on);
                    isTop = true;
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     *
     * 功能 : 获取id组合
     *
     */
    private String getCount(){
        // Walks every adapter item except the last, which onItemClick treats as the add-member
        // cell, and joins their ids with ";", dropping the trailing separator: members 3 and 7
        // give "3;7".
        StringBuilder partner_temp = new StringBuilder();
        for(int i=0;i<gAdapter.getCount()-1;i++){
            Contact contact = (Contact) gAdapter.getItem(i);
            partner_temp.append(contact.id);
            partner_temp.append(";");
        }
        String temp = partner_temp.toString();
        return temp.substring(0,temp.length()-1);
    }


    /**
     *
     * 功能 : 得到当前群聊成员id集合
     *
     */
    private List<Integer> getHaves() {
        List<Integer> lists = new ArrayList<>();
        // Stops one short of the adapter count for the same trailing add cell; null contacts are
        // left out.
        for (int i = 0; i < gAdapter.getCount()-1; i++) {
            Contact contact = (Contact) gAdapter.getItem(i);
            if(contact != null) {
                lists.add(contact.id);
            }
        }
        return lists;
    }


    private String orderStrinng(String string) {
        // Sorts the ids numerically and wraps them in double quotes to match the entries of the
        // do-not-disturb list: "12;3;7" becomes "\"3;7;12\"". An empty string yields "-1".
        if (!string.equals("")) {
            String[] strs = string.split(";");
            StringBuilder stiBuilder = new StringBuilder();
            int[] arrInt = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                int tmp = Integer.parseInt(strs[i]);
                arrInt[i] = tmp;
            }
            // Pairwise swap sort in ascending order.
            for (int i = 0; i < arrInt.length; i++) {
                for (int j = i + 1; j < arrInt.length; j++) {
                    if (arrInt[i] > arrInt[j]) {
                        int temp = arrInt[i];
                        arrInt[i] = arrInt[j];
                        arrInt[j] = temp;
                    }
                }
            }
            for (int i = 0; i < arrInt.length; i++) {
                stiBuilder.append(arrInt[i]+";");
            }
            StringBuilder s1 = stiBuilder.deleteCharAt(stiBuilder
                    .lastIndexOf(";"));
            return "\"" + s1 + "\"";
        }else {
            return "-1";
        }
    }

    private void getNoDistrubList() {
        RTXNoDisturbLogic rtxNoDisturbLogic = new RTXNoDisturbLogic() {
            @Override
            public void updateUIBySucess(String result) {
                // Strips the closing "]" and the first character, then splits on ",":
                // ["3;7;12","5;9"] yields "3;7;12" and "5;9" with their quotes kept, which is the
                // form orderStrinng produces.
                StringBuilder stringBuilder = new StringBuilder(result);
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("]"));
                stringBuilder.deleteCharAt(0);
                String[] sss = stringBuilder.toString().split(",");
                for (int i = 0; i < sss.length; i++) {
                    // Stops at the first match with the switch on; each non-matching entry before
                    // it sets the switch off.
                    if (sss[i].equals(orderStrinng(partner))) {
                        btn_disturb
                                .setBackgroundResource(R.drawable.switch_on);
                        isDisturb = true;
                        break;
                    } else {
                        btn_disturb
                                .setBackgroundResource(R.drawable.switch_off);
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
            }
        };

        rtxNoDisturbLogic.getNoDisturbList();
    }

    @Override
    protected void onClick(int vId) {
        switch (vId) {
            case R.id.rtx_group_member_btn_top:
                // A non-empty result means a message record exists for this member combination, so
                // the pin flag is stored in its UnreadMessageStat row; otherwise only the local
                // preference is toggled.
                String back = messageOperateDao.findExist(getCount());
                if (back != null && back.length() > 0) {
                    if (!isTop) {
                        btn_top.setBackgroundResource(R.drawable.switch_on);
                        UnreadMessageStat stat = null;
                        try {
                            stat = unreadRTXDao.queryUnreadMessageStat(
                                    toUserID, getCount());
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                        if (stat != null) {
                            // 1 marks the chat as pinned, 0 unpins it; updateTime is refreshed
                            // together with the flag.
                            stat.orderInTop = 1;
                            stat.updateTime = Utils.getCurrentTime();
                            unreadRTXDao.update(stat);
                        }
                        isTop = true;
                    } else {
                        btn_top.setBackgroundResource(R.drawable.switch_off);
                        UnreadMessageStat stat = null;
                        try {
                            stat = unreadRTXDao.queryUnreadMessageStat(
                                    toUserID, getCount());
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                        if (stat != null) {
                            stat.orderInTop = 0;
                            stat.updateTime = Utils.getCurrentTime();
                            unreadRTXDao.update(stat);
                        }
                        isTop = false;
                    }
                } else{
                    if (!isTopBenDi){
                        btn_top.setBackgroundResource(R.drawable.switch_on);
                        // Same key format that initView and onActivityResult read back.
                        saveData(getCount()+"stick",true);
                        isTopBenDi = true;
                    } else{
                        btn_top.setBackgroundResource(R.drawable.switch_off);
                        saveData(getCount()+"stick",false);
                        isTopBenDi = false;
                    }
                }
                break;

            case R.id.rtx_group_member_btn_disturb:
                // The current state picks which callback handles the server reply; the switch
                // changes only after the reply contains "add" or "del".
                noDisturb(isDisturb);
                break;
            case R.id.rtx_group_member_tv_help:
                Intent intent = new Intent(RTXGroupMemberActivity.this,HtmlViewActivity.class);
                intent.putExtra("gotoURL", GlobalPamas.HELP_CHAT_URL);
                intent.putExtra("moduleName","帮助说明");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last grid cell is the add-member entry.
        if (position == parent.getCount() - 1) {
            clearChooseContactData();
            Intent intent = new Intent(this, AddressBookActivity.class);
            intent.putExtra("pass_addressbook", 1002);
            // Publishes the current member ids in GlobalPamas.listNoCheck before the address book
            // opens in mode 1002.
            GlobalPamas.listNoCheck = getHaves();
            startActivityForResult(intent, ADD_GROUP_CHAT_PARTENER_REQUESTCODE);
        } else {
            if (list.get(position) != null) {
                // Details open only when the contact is also found by queryUserIdData.
                Contact contact = dao.queryUserIdData(list.get(position).id);
                if (contact != null) {
                    Intent intent = new Intent(this, ContactsDetailsActivity.class);
                    intent.putExtra("asd", list.get(position));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result code 100 means members were chosen; ADD_GROUP_CHAT_PARTENER_RESULTCODE only
        // clears the selection.
        switch (resultCode) {
            case ADD_GROUP_CHAT_PARTENER_REQUESTCODE:
                splitPartner();
                isSelected = true;
                // After splitPartner, GlobalPamas.partner holds the enlarged id string; a
                // combination with no message record goes through noDisturbNew instead of the
                // normal toggle.
                boolean flag = havaPartner(GlobalPamas.partner);
                if(flag) {
                    noDisturb(isDisturb);
                }
                else{
                    noDisturbNew();
                }
                // The pin switch is reloaded from the preference of the new member combination,
                // which is also published as GlobalPamas.top.
                boolean flagTop = getSaveBooleanData(getCount() + "stick", false);
                GlobalPamas.top =getCount();
                if(flagTop){
                    btn_top.setBackgroundResource(R.drawable.switch_on);
                }
                else{
                    btn_top.setBackgroundResource(R.drawable.switch_off);
                }

                if(partners.length != list.size()) {
                    gAdapter.notifyDataSetChanged();
                }
                break;
            case ADD_GROUP_CHAT_PARTENER_RESULTCODE:
                clearChooseContactData();
                break;
            default:
                break;
        }

    }

    private boolean havaPartner(String partner) {
        // Any non-empty string from findExist counts as an existing message record for that id
        // string.
        String back2 = messageOperateDao.findExist(partner);
        if(back2 != null && back2.length() > 0){
            return true;
        }
        return false;
    }

    private void noDisturbNew() {
        RTXNoDisturbLogic rtxNoDisturbLogic = new RTXNoDisturbLogic() {
            @Override
            public void updateUIBySucess(String result) {
                // The switch only turns off when the reply contains "del"; other successful
                // replies leave it unchanged.
                if (result.contains("del")) {
                    btn_disturb.setBackgroundResource(R.drawable.switch_off);
                    isDisturb = false;
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                Toast.makeText(RTXGroupMemberActivity.this, "免打扰关闭失败", Toast.LENGTH_SHORT).show();
            }
        };
        // Unlike noDisturb, this sends GlobalPamas.partner with the value 1.
        rtxNoDisturbLogic.sendNoDisturb(GlobalPamas.partner, 1);
    }

    private void noDisturb(boolean bl) {
        // Both branches send the same request with the id combination and 0; which state follows
        // depends on whether the reply contains "add" or "del".
        if (!bl) {
            RTXNoDisturbLogic rtxNoDisturbLogic = new RTXNoDisturbLogic() {
                @Override
                public void updateUIBySucess(String result) {
                    if (result.contains("add")) {
                        btn_disturb.setBackgroundResource(R.drawable.switch_on);
                        isDisturb = true;
                    }
                }
                @Override
                public void updateUIByError(RequestBaseResult result) {
                    Toast.makeText(RTXGroupMemberActivity.this, "免打扰开启失败", Toast.LENGTH_SHORT).show();
                }
            };
            rtxNoDisturbLogic.sendNoDisturb(getCount(), 0);
        } else {
            RTXNoDisturbLogic rtxNoDisturbLogic = new RTXNoDisturbLogic() {
                @Override
                public void updateUIBySucess(String result) {
                    if (result.contains("del")) {
                        btn_disturb
                                .setBackgroundResource(R.drawable.switch_off);
                        isDisturb = false;
                    }
                }

                @Override
                public void updateUIByError(RequestBaseResult result) {
                    Toast.makeText(RTXGroupMemberActivity.this, "免打扰关闭失败", Toast.LENGTH_SHORT).show();
                }
            };
            rtxNoDisturbLogic.sendNoDisturb(getCount(), 0);
        }
    }

    private void splitPartner() {
        Contact contact;
        try {
            // Each selected id in GlobalPamas.ids is loaded and appended to the list shown in the
            // grid.
            for (int i=0;i< GlobalPamas.ids.size(); i++) {
                contact = dao.getContactAttr(GlobalPamas.ids.get(i));
                list.add(contact);
                // The adapter's static profiles field is pointed at this same list.
                GropMumberAdapter.profiles = list;
                // Marks the member string as updated so initView reads it from
                // GlobalPamas.partner.
                GlobalPamas.rtxGroup = "rtxAdd";
                // appendIds sorts the list in place, so the grid order changes along with the id
                // string.
                GlobalPamas.partner = appendIds();
                setHeadTitle("成员列表(" + list.size() + "人)");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * 功能 : 把list集合中的人 按person_id_mdm排序
     *
     */
    private void sortList(){//排序
        // Sorts by person_id_mdm through its compareTo, not by numeric id.
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return  lhs.person_id_mdm.compareTo(rhs.person_id_mdm);
            }
        });
    }

    private String appendIds() {// 把list集合中的人 排序后拼接id
        // Ids are joined with ";" and no trailing separator: contacts 5 and 9 in sorted order give
        // "5;9".
        sortList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i).id);
            } else {
                sb.append(list.get(i).id);
                sb.append(";");
            }
        }
        Log.log(TAG,"GlobalPamas.partner"+ sb.toString());
        return sb.toString();
    }

    private void clearChooseContactData(){
        // rtxGroup is kept as "rtxAdd" once members were added, so the updated id string stays in
        // use.
        if(!isSelected){
            GlobalPamas.rtxGroup = "";
        }
        // Always leaves GlobalPamas.ids as an empty list so a later selection starts fresh.
        GlobalPamas.ids = null;
        GlobalPamas.ids = new ArrayList<Integer>();
    }
    @Override
    public void finish() {
        // RESULT_OK tells the caller the member set may have changed.
        if(isSelected){
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
        clearChooseContactData();
        super.finish();
    }
}
