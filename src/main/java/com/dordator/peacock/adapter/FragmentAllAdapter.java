/*
 * Feeds a ListView with one combined list in which every person row comes first and every
 * department row follows, and getView inflates a different layout for each kind. Person rows read
 * and write process-wide selection state in GlobalPamas: map_all keyed by row position, ids,
 * listNoCheck, transmitInt and the mode strings. When the context is AddressBookActivity, picks
 * are reported back through its isHave, changeAddContact and dialog methods. getView unboxes
 * map_all.get(position), so each person position needs an entry, which init() supplies by seeding
 * false. A row tap and a checkbox tap pass the same guard checks and then go through changeChoose,
 * which toggles the pick and its icon.
 */
package com.dordator.peacock.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.AddressBookActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;

import java.util.List;

public class FragmentAllAdapter extends BaseAdapter {
    private static final String TAG = "FragmentAllAdapter";
    private List<Dept> deptsList;//部门
    private List<Contact> personsList;//人员
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Set by init() from LoginInfo and compared with contact ids to stop the user from picking
     * themself.
     */
    private int userID;//用户id
    /**
     * The current user's job level from ContactDao; it stays 0 when no record is found, and it is
     * the base of the range check in judgeJobLevel.
     */
    private int jobLevel;//用户等级
    AlertDialog alertDialog;//弹出框
    private ContactDao contactDao;
    private ListView lv;
    /**
     * Origin point handed to changeAddContact: for row taps it holds the touch x and the row's
     * screen y, and for checkbox taps it is replaced by the checkbox's own screen location.
     */
    public int[] pos= new int[2];
    /**
     * Last touch x within the row, written by the row's touch listener before its click listener
     * runs.
     */
    public int x;
    /**
     * Reloaded from GlobalPamas.listNoCheck on each pass_addressbook bind; a contact whose id is
     * in it is shown greyed and its taps are ignored.
     */
    private List<Integer> idLists;

    public FragmentAllAdapter(Context ctx, List<Dept> deptsList, List<Contact> personsList,ListView lv){
        mContext = ctx;
        this.deptsList = deptsList;
        this.personsList = personsList;
        contactDao=new ContactDao(ctx);
        this.lv=lv;
    }

    /**
     * Seeds map_all with false for positions 0 to persons-1, so departments get no entries, then
     * loads the current user's id and job level; call it after the lists are set and before rows
     * are bound.
     */
    public  void init(){
        for (int i=0;i<personsList.size();i++){
            GlobalPamas.map_all.put(i, false);
        }
        this.userID= LoginInfo.getCurrentUserID(mContext);//当前用户id
        //查询用户职务等级
        Contact lkm=contactDao.queryUserIdData(userID);
        if(lkm!=null){
            jobLevel=lkm.job_level;
        }
    }

    @Override
    public int getCount() {
        // Persons occupy positions 0 to p-1 and departments p to p+d-1; with 3 persons and 2
        // departments the count is 5.
        return personsList.size()+deptsList.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 persons, position 4 maps to deptsList index 1.
        if(position >= personsList.size() ){
            return deptsList.get(position-personsList.size());
        }else{
            return personsList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: a department row shows only its description, while a person row shows avatar,
     * name, title and gender, and then either selection controls (pass_addressbook mode) or phone
     * details.
     */
    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolderPerson viewHolderPerson=null;
        ViewHolderDept viewHolderDept=null;
        // Shares this adapter's ListView through GlobalPamas on every bind.
        GlobalPamas.Lv_all=lv;
            inflater= LayoutInflater.from(mContext);
            if( position >= personsList.size() ) {
                // No view type count is declared, so a recycled view may belong to the other kind
                // of row; the holder class in its tag decides whether it is reused or a fresh
                // department layout is inflated.
                if (convertview==null || convertview.getTag()==null || convertview.getTag() instanceof ViewHolderPerson){
                    viewHolderDept=new ViewHolderDept();
                    convertview=inflater.inflate(R.layout.contacts_dept_item,null);
                    viewHolderDept.iv_depts_icon= (ImageView) convertview.findViewById(R.id.iv_depts_icon);
                    viewHolderDept.tv_depts_des= (TextView) convertview.findViewById(R.id.tv_depts_des);
                    convertview.setTag(viewHolderDept);
                }else{
                    viewHolderDept= (ViewHolderDept) convertview.getTag();
                }
                Dept linkmanDeptsEntity=deptsList.get(position-personsList.size());
                String descript=linkmanDeptsEntity.descript;
                viewHolderDept.tv_depts_des.setText(descript);
            } else {
                final Contact contact = personsList.get(position);
                // Mirror of the department check: a view tagged with ViewHolderDept is never
                // reused for a person.
                if (convertview == null || convertview.getTag()==null || convertview.getTag() instanceof ViewHolderDept) {
                    viewHolderPerson=new ViewHolderPerson();
                    convertview = inflater.inflate(R.layout.contact_listview_item, null);
                    viewHolderPerson.iv_contact_icon= (ImageView) convertview.findViewById(R.id.iv_contact_icon);
                    viewHolderPerson.iv_add_contact= (ImageView) convertview.findViewById(R.id.iv_add_contact);
                    viewHolderPerson.iv_sex_icon= (ImageView) convertview.findViewById(R.id.iv_sex_icon);
                    viewHolderPerson.iv_call_phone= (ImageView) convertview.findViewById(R.id.iv_call_phone);
                    viewHolderPerson.tv_contact_name= (TextView) convertview.findViewById(R.id.tv_contact_name);
                    viewHolderPerson.tv_contact_mobile= (TextView) convertview.findViewById(R.id.tv_contact_mobile);
                    viewHolderPerson.tv_contact_title= (TextView) convertview.findViewById(R.id.tv_contact_title);
                    viewHolderPerson.ll_person= (LinearLayout) convertview.findViewById(R.id.ll_person);
                    convertview.setTag(viewHolderPerson);
                }else{
                    viewHolderPerson= (ViewHolderPerson) convertview.getTag();
                }
                viewHolderPerson.iv_contact_icon.setImageResource(R.drawable.moren);//给默认头像
                final ImageView iv_contact_icon=viewHolderPerson.iv_contact_icon;
                final String queryAvatarUrl = contact.avatar;
                // The avatar path is stored as the image view's tag before loading starts.
                iv_contact_icon.setTag(queryAvatarUrl);
                // Gender 0 and 1 pick the boy and girl placeholders; any other value uses the
                // neutral one.
                if (contact.gender == 0) {
                    iv_contact_icon.setImageResource(R.drawable.default_boy);//男默认
                } else if (contact.gender == 1) {
                    iv_contact_icon.setImageResource(R.drawable.default_girl);//女默认
                } else {
                    iv_contact_icon.setImageResource(R.drawable.default_no_sex);
                }
                // A path is loaded only when it is non-null, non-empty and not the literal text
                // "null"; otherwise the generic default avatar is shown.
                if (queryAvatarUrl != null && !queryAvatarUrl.equals("null") && !TextUtils.isEmpty(queryAvatarUrl)) {//接口地址
                    ImageUtils.loadPathIcon(mContext, queryAvatarUrl, iv_contact_icon, contact.gender);
                }else {//给头像
                    iv_contact_icon.setImageResource(R.drawable.moren);
                }
                //设置名字
                String all_name = contact.last_name + contact.first_name;
                String queryUser_phone = contact.mobile;
                contact.all_name = all_name;
                if (all_name!=null && all_name.contains("null")) {
                    all_name = all_name.replace("null", "");
                    viewHolderPerson.tv_contact_name.setText(""+ all_name);
                }else {
                    viewHolderPerson.tv_contact_name.setText(""+ all_name);
                }
                //设置title
                String title = contact.title+"";
                if(title!=null&&!title.equals(null+"")&&!title.equals("")){
                    viewHolderPerson.tv_contact_title.setText(""+ title);
                }else{
                    viewHolderPerson.tv_contact_title.setText("");
                }

                //设置性别
                if (contact.gender == 0) {//男
                    viewHolderPerson.iv_sex_icon.setVisibility(View.VISIBLE);
                    viewHolderPerson.iv_sex_icon.setImageResource(R.drawable.sex_boy);
                } else if (contact.gender == 1) {
                    viewHolderPerson.iv_sex_icon.setVisibility(View.VISIBLE);
                    viewHolderPerson.iv_sex_icon.setImageResource(R.drawable.sex_girl);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout.
                    viewHolderPerson.iv_sex_icon.setVisibility(View.INVISIBLE);
                }
                //多选
                if (GlobalPamas.addressBook.equals("pass_addressbook")) {
                    viewHolderPerson.iv_add_contact.setVisibility(View.VISIBLE);
                    viewHolderPerson.iv_call_phone.setVisibility(View.GONE);
                    viewHolderPerson.tv_contact_mobile.setVisibility(View.VISIBLE);
                    viewHolderPerson.tv_contact_mobile.setText("");
                    final ImageView iv_add_contact =viewHolderPerson.iv_add_contact;
                    //回显
                    for (int i = 0; i < GlobalPamas.ids.size(); i++) {
                        if (contact.id == GlobalPamas.ids.get(i)) {
                            GlobalPamas.map_all.put(position, true);
                        }
                    }
                    // In rtxTranspond mode the choose icon is hidden, so only row taps reach the
                    // forwarding logic.
                    if(GlobalPamas.transmit.equals("rtxTranspond")){
                        iv_add_contact.setVisibility(View.GONE);
                    }else {
                        // Unboxes the stored flag, so this position must already have an entry in
                        // map_all, seeded by init or set just above.
                        if (GlobalPamas.map_all.get(position)) {
                            iv_add_contact.setImageResource(R.drawable.bt_choose_t);
                        } else {
                            iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                        }
                        // Ids in listNoCheck override the chosen or unchosen icon with the greyed
                        // one.
                        idLists=GlobalPamas.listNoCheck;
                        if(idLists!=null){
                            for(int i=0;i<idLists.size();i++){
                                if(idLists.contains(contact.id)){
                                    iv_add_contact.setImageResource(R.drawable.bt_choose_n);
                                }
                            }
                        }
                        //判断是否需要显示灰色的人，通过自己
                        if(GlobalPamas.transmit.equals("rtxTranspond") && contact.id == userID) {
                            iv_add_contact.setImageResource(R.drawable.bt_choose_n);
                        }
                        //判断是否显示灰色
                        if (GlobalPamas.rangeFlag.equals("range")) {
                            // Integer.parseInt throws NumberFormatException if GlobalPamas.range
                            // is not a plain integer string.
                            int ra = Integer.parseInt(GlobalPamas.range);
                            if (contact.job_level == judgeJobLevel(jobLevel, contact.job_level, ra) || contact.id == userID) {
                                iv_add_contact.setImageResource(R.drawable.bt_choose_n);
                            }
                        }
                    }

                    // Returns false so the touch is not consumed and the click listener still
                    // fires; the recorded x becomes pos[0] in changeChoose.
                    convertview.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            x=(int) event.getX();
                            return false;
                        }
                    });
                    // A row tap is ignored for listNoCheck ids and range-greyed contacts. It warns
                    // when transmitInt is above 1 or when forwarding to oneself, opens a
                    // confirmation in rtxTranspond mode, and otherwise toggles through
                    // changeChoose with toWhere 0.
                    convertview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //不可转发
                            if(idLists!=null){
                                for(int i=0;i<idLists.size();i++){
                                    if(idLists.contains(contact.id)){
                                        return;
                                    }
                                }
                            }
                            if (GlobalPamas.rangeFlag.equals("range")) {
                                int ra = Integer.parseInt(GlobalPamas.range);
                                if (contact.job_level == judgeJobLevel(jobLevel, contact.job_level, ra) || contact.id == userID) {
                                    return;
                                }
                            }
                            //如果只能转发一个人，则进行该提示
                            if (GlobalPamas.transmitInt>1) {
                                createDialog("只能转发给一个联系人!");
                                GlobalPamas.map_all.put(position,false);
                            } else {
                                //如果是rtxTranspond，则不能转发自己
                                if(GlobalPamas.transmit.equals("rtxTranspond")&&contact.id==userID){
                                    createDialog("请勿给自己发送消息!");
                                    GlobalPamas.map_all.put(position,false);
                                }else {
                                    if(GlobalPamas.transmit.equals("rtxTranspond")){
                                        if (mContext instanceof AddressBookActivity) {
                                            AddressBookActivity mainActivity = (AddressBookActivity) mContext;
                                            mainActivity.showConfirmTransmitDialog("是否发送给:"+contact.all_name,contact.id);
                                        }
                                    }else {
                                        changeChoose(position, contact, iv_add_contact, v, 0);
                                    }
                                }
                            }
                        }
                    });
                    // A checkbox tap runs the same guards as a row tap but always toggles through
                    // changeChoose with toWhere 1, so the origin point is the checkbox's own
                    // screen position.
                    iv_add_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //不可转发
                            if(idLists!=null){
                                for(int i=0;i<idLists.size();i++){
                                    if(idLists.contains(contact.id)){
                                        return;
                                    }
                                }
                            }
                            //转发
                            if (GlobalPamas.rangeFlag.equals("range")) {
                                int ra = Integer.parseInt(GlobalPamas.range);
                                if (contact.job_level == judgeJobLevel(jobLevel, contact.job_level, ra) || contact.id == userID) {
                                    return;
                                }
                            }
                            if (GlobalPamas.transmitInt>1) {
                                createDialog("只能转发给一个联系人!");
                                GlobalPamas.map_all.put(position,false);
                            }else {
                                //如果是rtxTranspond，则不能转发自己
                                if(GlobalPamas.transmit.equals("rtxTranspond")&&contact.id==userID){
                                    createDialog("请勿给自己发送消息!");
                                    GlobalPamas.map_all.put(position,false);
                                }else {
                                    changeChoose(position, contact, iv_add_contact, v, 1);
                                }
                            }
                        }
                    });
                }else {
                    // Outside pass_addressbook mode, a missing, "null" or blank mobile hides both
                    // the number and the call icon.
                    if (queryUser_phone == null || queryUser_phone.equals(null+"") || queryUser_phone.trim().equals("")) {
                        viewHolderPerson.iv_call_phone.setVisibility(View.INVISIBLE);
                        viewHolderPerson.tv_contact_mobile.setVisibility(View.INVISIBLE);
                        viewHolderPerson.tv_contact_mobile.setText("");
                    }else{
                        viewHolderPerson.iv_call_phone.setVisibility(View.VISIBLE);
                        viewHolderPerson.tv_contact_mobile.setVisibility(View.VISIBLE);
                        viewHolderPerson.tv_contact_mobile.setText(queryUser_phone);
                    }
                    // Empty listeners replace any left on a recycled view, so taps on these icons
                    // do nothing.
                    viewHolderPerson.iv_call_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    viewHolderPerson.iv_contact_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
        }
        return convertview;
    }

    //进行选中或者未选中
    private void changeChoose(int position, Contact contact, ImageView iv_add_contact,View v,int toWhere) {
        // Debounces v and marks the position true before anything else. Only when the context is
        // AddressBookActivity does it ask the activity whether the contact is already picked: a
        // picked contact is removed with "-" and its flag cleared, and an unpicked one is added
        // with "+".
        disableViewForSeconds(v);
        GlobalPamas.map_all.put(position, true);
        if (mContext instanceof AddressBookActivity) {
            AddressBookActivity mainActivity = (AddressBookActivity) mContext;
            int[] p=new int[2];
            v.getLocationOnScreen(p);
            // toWhere 0 takes x from the last touch and y from the row's screen location;
            // otherwise the view's screen location is used whole, and assigning p replaces the pos
            // array rather than copying into it.
            if(toWhere==0){
                pos[0]=this.x;
                pos[1]=p[1];
            }else{
                pos=p;
            }
            boolean have = mainActivity.isHave(contact.id);
            String allName = contact.last_name + contact.first_name;
            if(allName.contains("null")){
                allName=allName.replace("null","");
            }
            // In rtxTranspond mode transmitInt counts picks and is lowered on removal and raised
            // on addition.
            if(GlobalPamas.transmit.equals("rtxTranspond")){
                if(have){
                    GlobalPamas.transmitInt--;
                    GlobalPamas.map_all.put(position,false);
                    iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                    mainActivity.changeAddContact(allName,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"-",pos,lv);
                }else{
                    // Adding is allowed only while no contact is picked (transmitInt below 1) and
                    // the contact is not the current user; otherwise a warning shows and the flag
                    // set above is cleared.
                    if(GlobalPamas.transmitInt<1 && contact.id!=userID){
                        GlobalPamas.transmitInt++;
                        iv_add_contact.setImageResource(R.drawable.bt_choose_t);
                        mainActivity.changeAddContact(allName,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"+",pos,lv);
                    }else{
                        Log.log(TAG,GlobalPamas.map_all.get(position)+","+GlobalPamas.transmitInt);
                        createDialog("只能转发给一个联系人!");
                        GlobalPamas.map_all.put(position,false);
                    }
                }
            }else{
                // Outside rtxTranspond there is no cap: isHave alone decides add or remove, and
                // map_all stays true after an add.
                if (have) {
                    GlobalPamas.map_all.put(position,false);
                    iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                    mainActivity.changeAddContact(allName,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"-",pos,lv);
                }else{
                    iv_add_contact.setImageResource(R.drawable.bt_choose_t);
                    mainActivity.changeAddContact(allName,contact.id,contact.person_id_mdm,contact.avatar,contact.gender,"+",pos,lv);
                }
            }

        }
    }

    //添加防抖
    public void disableViewForSeconds(final View v) {
        // Blocks repeat taps on v for 500 ms; the no-argument Handler binds to the calling
        // thread's Looper, here the UI thread that delivers clicks.
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500);
    }

    /**
     * Shows the text through AddressBookActivity.showConfirmDialog; with any other context the
     * message is dropped.
     */
    public void createDialog(String text) {
        if (mContext instanceof AddressBookActivity) {
            AddressBookActivity addressBookActivity= (AddressBookActivity) mContext;
            addressBookActivity.showConfirmDialog(text);
        }
    }


    /**
     * Returns the second argument itself when it is at least currentJobLevel + range, and -1
     * otherwise; both callers pass a contact's job level there and compare the result with that
     * level, so equality marks the contact as out of range.
     */
    public int judgeJobLevel(int currentJobLevel,int id,int range){
        if(id < currentJobLevel+range){
            return -1;
        }else {
            return id;
        }
    }

    /**
     * Cached child views of a person row; this class as the view tag marks the row as a person.
     */
    class ViewHolderPerson{
        private  ImageView iv_contact_icon,iv_add_contact,iv_sex_icon,iv_call_phone;
        private TextView tv_contact_name,tv_contact_mobile,tv_contact_title;
        private LinearLayout ll_person;
    }

    /**
     * Cached child views of a department row; this class as the view tag marks the row as a
     * department.
     */
    class ViewHolderDept{
        private  ImageView iv_depts_icon;
        private TextView tv_depts_des;
    }
}
