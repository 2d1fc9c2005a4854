/*
 * Renders a list of Common records as contact rows using the same item layout as the contact list,
 * with the choose icon always hidden. The list can be given at construction or later through
 * setResultData or setPersonsList. getCount reads it directly, so it must be set before the
 * adapter is attached. The mode chosen at construction picks the second line: mode 1 shows the
 * title alone, and mode 2 shows the department name joined to the title. Common2Contact copies one
 * record field by field into a Contact.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;

import java.util.List;

public class FragmentCommonAdapter extends BaseAdapter {
   /**
    * Stays null until set when the two-argument constructor is used, and getCount and getItem then
    * throw NullPointerException.
    */
   public List<Common> personsList;// 引用的结果列表,  
    private Context context;// 上下文  
  
    /**
     * Replaces the list reference only; the adapter does not call notifyDataSetChanged itself.
     */
    public void setResultData(List<Common> queryList) {  
        personsList = queryList;  
    }  
  
    public List<Common> getPersonsList() {  
        return personsList;  
    }  
  
    public void setPersonsList(List<Common> personsList) {  
        this.personsList = personsList;  
    }  
  

    /**
     * 1 shows the title only and 2 shows department plus title; both constructors set it.
     */
    private int mode=1;
    /** 
     * 构造方法 
     *  
     * @param ctx 
     *            上下文 
     */  
    public FragmentCommonAdapter(Context ctx,int mode) {  
        context = ctx;
        this.mode=mode;
    }  
  
    /** 
     * 构造方法 
     *  
     * @param queryResult 
     *            接口返回结果列表 
     */
    public FragmentCommonAdapter(Context context, List<Common> queryResult,int mode) {
        this.context = context;  
        this.personsList = queryResult;
        this.mode=mode;
    }  
  
    @Override  
    public int getCount() {  
        return this.personsList.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return this.personsList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    /**
     * Scratch fields overwritten on every getView call, holding the last bound row's values.
     */
    String title="";
    String name="";
    ImageView nwImage;
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;  
        final Common s = personsList.get(position);  
        // There is only one row layout, so any recycled view is reused as is.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_listview_item, null);
            holder.nwImage= (ImageView) convertView.findViewById(R.id.iv_contact_icon);
            holder.iv_add_contact = (ImageView) convertView.findViewById(R.id.iv_add_contact);

            holder.linkman_sex_imageview = (ImageView) convertView.findViewById(R.id.iv_sex_icon);
            holder.linkman_name_textview = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.linkman_tel_textview = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
            holder.iv_call_phone= (ImageView) convertView.findViewById(R.id.iv_call_phone);
            holder.linkman_title_textview= (TextView) convertView.findViewById(R.id.tv_contact_title);
            convertView.setTag(holder);
        } else {  
            holder = (ViewHolder) convertView.getTag();
        }

        // Empty listeners replace any left on a recycled view, so taps on these icons do nothing.
        holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.nwImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Null name parts concatenate as the text "null": last_name "Li" with first_name null
        // gives "Linull", shown as "Li".
        name=s.last_name+s.first_name;
        if (name == null || name.contains("null")) {
            name = name.replace("null", "");
            holder.linkman_name_textview.setText(""+ name);
        }else{
            holder.linkman_name_textview.setText(""+ name);
        }
        // A missing, "null" or blank mobile hides both the number and the call icon.
        if (s.mobile == null || s.mobile.equals(null+"") || s.mobile.trim().equals("")) {
            holder.iv_call_phone.setVisibility(View.INVISIBLE);
            holder.linkman_tel_textview.setVisibility(View.INVISIBLE);
            holder.linkman_tel_textview.setText("");
        }else{
            holder.iv_call_phone.setVisibility(View.VISIBLE);
            holder.linkman_tel_textview.setVisibility(View.VISIBLE);
            holder.linkman_tel_textview.setText(""+ s.mobile);
        }
        // The choose icon is always hidden because this list has no selection.
        holder.iv_add_contact.setVisibility(View.GONE);
        title=s.title;
        if(mode==1){
            if(TextUtils.isEmpty(title)||title.equals("null")){
                holder.linkman_title_textview.setText("");
            }else{
                holder. linkman_title_textview.setText(""+ title);
            }
        }else if(mode==2){
            // Without a title only the department name shows; dept_name "Sales" with title
            // "Manager" shows "Sales--Manager".
            if(TextUtils.isEmpty(title)||title.equals("null")){
                holder.linkman_title_textview.setText(s.dept_name);
            }else{
                holder.linkman_title_textview.setText(""+ s.dept_name+"--"+title);
            }
        }
        if (s.gender == 0) {//男
            holder.linkman_sex_imageview.setVisibility(View.VISIBLE);
            holder.linkman_sex_imageview.setImageResource(R.drawable.sex_boy);
        } else if (s.gender == 1) {
            holder.linkman_sex_imageview.setVisibility(View.VISIBLE);
            holder.linkman_sex_imageview.setImageResource(R.drawable.sex_girl);
        } else {
            holder.linkman_sex_imageview.setVisibility(View.INVISIBLE);
        }
        final ImageView iv_contact_icon=holder.nwImage;
        final String queryAvatarUrl=s.avatar;
        //最后显示的头像地址
        iv_contact_icon.setTag(queryAvatarUrl);
        // Gender 0 and 1 pick the boy and girl placeholders; any other value uses the neutral one.
        if (s.gender == 0) {
            iv_contact_icon.setImageResource(R.drawable.default_boy);//男默认
        } else if (s.gender == 1) {
            iv_contact_icon.setImageResource(R.drawable.default_girl);//女默认
        } else {
            iv_contact_icon.setImageResource(R.drawable.default_no_sex);
        }
        // Loads only a non-null, non-empty path that is not the literal "null"; otherwise the
        // gender placeholder stays.
        if (queryAvatarUrl != null && !queryAvatarUrl.equals("null") && !TextUtils.isEmpty(queryAvatarUrl)) ImageUtils.loadPathIcon(context,queryAvatarUrl,iv_contact_icon,s.gender);
        return convertView;  
    }

    /**
     * Builds a new Contact by copying each field one to one; only all_name is altered, with every
     * "null" substring removed, so common.all_name must be non-null or replace throws.
     */
    public Contact Common2Contact(Common common){
         Contact contact=new Contact();
         contact.additional_01=common.additional_01;
         contact.additional_02=common.additional_02;
         contact.additional_03=common.additional_03;
         contact.title_id=common.title_id;
         contact.dept_id_mdm=common.dept_id_mdm;
         contact.person_id_mdm=common.person_id_mdm;
         contact.addr =common.addr;
         contact.all_name =common.all_name.replace("null","");
         contact.avatar = common.avatar;
         contact.avatar_big = common.avatar_big;
         contact.birthday = common.birthday;
         contact.delete_time = common.delete_time;
         contact.dept_id = common.dept_id;
         contact.dept_name = common.dept_name;
         contact.email = common.email;
         contact.first_name = common.first_name;
         contact.gender = common.gender;
         contact.id = common.id;
         contact.is_delete = common.is_delete;
         contact.job_level = common.job_level;
         contact.last_name = common.last_name;
         contact.mobile = common.mobile;
         contact.person_code_mdm = common.person_code_mdm;
         contact.sign = common.sign;
         contact.status = common.status;
         contact.tel = common.tel;
         contact.title = common.title;
         contact.unavailable = common.unavailable;
        contact.update_time = common.update_time;
        return contact;
     }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        private TextView linkman_name_textview, linkman_tel_textview, linkman_title_textview;
        private ImageView linkman_sex_imageview,iv_call_phone,iv_add_contact;
        private ImageView nwImage;
    }
}
