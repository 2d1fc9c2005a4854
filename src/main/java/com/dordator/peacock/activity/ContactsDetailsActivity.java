/*
 * Shows one contact's details, received as a serialized Contact extra, and offers actions on that
 * contact: dialing, SMS, RTX chat, copying the email, saving to the phone's address book, opening
 * the department list, and adding or removing the contact as a frequent contact. onCreate binds
 * the views, fills them in setData, and attaches the long-press and work-phone listeners. Other
 * taps reach onClick by view id. Frequent-contact changes run through ContactsCommonLogic
 * callbacks, which update the collect button icon and collect_contact. On back, onKeyDown turns
 * collect_contact into result code 10 when a contact was just removed.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.ContactsCommonLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.CommonDao;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.AddContacts;
import com.dordator.peacock.utility.BitmapCache;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.CopyUtil;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.view.CustomAlertDialog;

public class ContactsDetailsActivity extends BaseActivity {
    //
    // DBmodel begins
    //
    private Contact contact;
    private CommonDao mCommonDao;
    private DeptDao mDeptDao;
    int person_id;
    int contact_person_id;
    int is_delete;
    //
    // DBmodel ends
    //
    //
    // controller begins
    //
    private TextView contact_detailName, contact_detailJob, contact_detailDept,
            contact_detailStatus, contact_officeAdress, contact_personalNumber, contact_personalEmail;

    private ImageView contact_perIcon, contact_detailSex;

    private Button contact_sendMessage, contact_sendCall, contact_collect, contact_rtxMessage;

    private Button contact_workPhoneCall;

    private Button contact_savePhone;//保存联系人信息到通讯录

    private LinearLayout tv_back;

    private TextView tv_title;
    //
    // controller end
    //
    public static final String TAG = "ContactsDetailsActivity";

    /**
     * Frequent-contact state for this visit: 0 untouched, 2 once an add request has been sent, 1
     * after a removal succeeds. Only 1 makes onKeyDown set result code 10.
     */
    private int collect_contact = 0;

    /**
     * Current user id as a string, used to build the per-user preference key "value" + id that
     * holds the last frequent-contact update stamp.
     */
    private String currentUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_details);
        mCommonDao = new CommonDao(this);
        mDeptDao = new DeptDao(this);
        // initview must run before setData, because setData writes into the views it looks up;
        // listeners are attached only once the contact is loaded.
        initview();
        setData();
        setLinstener();

        isNeedLogin = false;
        // Assigned after setData, but it is only read in network callbacks, which run after a tap,
        // so it is set by then.
        currentUserID = LoginInfo.getCurrentUserID(this) + "";
    }

    void initview() {
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText("个人信息");
        tv_title.setVisibility(View.VISIBLE);
        tv_back = (LinearLayout) findViewById(R.id.head_bt_back);
        tv_back.setVisibility(View.VISIBLE);

        contact_collect = (Button) findViewById(R.id.contact_collect);
        contact_sendMessage = (Button) findViewById(R.id.contact_message);
        contact_sendCall = (Button) findViewById(R.id.contact_call);

        //发送RTX消息
        contact_rtxMessage = (Button) findViewById(R.id.linkman_personal_send_message_button);
        contact_savePhone = (Button) findViewById(R.id.linkman_personal_save_phone_button);

        contact_workPhoneCall = (Button) findViewById(R.id.contact_Workphonecall);

        contact_perIcon = (ImageView) findViewById(R.id.contact_icon);
        contact_detailSex = (ImageView) findViewById(R.id.contact_sex);
        contact_detailName = (TextView) findViewById(R.id.contact_name);
        contact_detailJob = (TextView) findViewById(R.id.contact_job);
        contact_detailDept = (TextView) findViewById(R.id.contact_dept);
        contact_detailStatus = (TextView) findViewById(R.id.contact_status);
        contact_officeAdress = (TextView) findViewById(R.id.contact_address);
        contact_personalNumber = (TextView) findViewById(R.id.contact_mobile);
        contact_personalEmail = (TextView) findViewById(R.id.linkman_personal_email);
    }

    @Override
    protected void onClick(int viewId) {
        // Every action needs the contact passed in the intent, so a missing extra turns all taps
        // into no-ops.
        if (contact == null) return;

        switch (viewId) {
            case R.id.contact_icon:
                // The enlarged-avatar screen opens only when an avatar path exists. Blank or
                // all-whitespace paths are skipped because the default image shows then.
                if (contact.avatar != null && !contact.avatar.trim().equals("")) {
                    Intent intent = new Intent(this, IconBGActivity.class);
                    intent.putExtra("icon", contact);
                    startActivity(intent);
                    overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                }
                break;

            case R.id.contact_collect:
                // Membership is checked in the local CommonDao. A stored row is removed on the
                // server by its detail_common_id; otherwise a new Common is built from the contact
                // and posted.
                Boolean b = mCommonDao.queryBool(contact.id);
                if (b) {
                    Common common = mCommonDao.getCommon(contact.id);
                    deleteCommon(common.detail_common_id, common);
                } else {
                    // Marks that an add was started; this value does not trigger the result code
                    // in onKeyDown.
                    collect_contact = 2;
                    postAndUpdate(mCommonDao.data(contact, 0));

                }

                break;

            case R.id.contact_call:
                callDialog(contact.mobile);
                break;

            case R.id.contact_message:
                gotoSMS(contact.mobile);
                break;

            case R.id.head_bt_back:
                // The header back button reuses the hardware back path so the result code is set
                // the same way. The null event is fine because the BACK branch never reads it.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;

            case R.id.linkman_personal_send_message_button:
                intent2RTX();
                break;
            case R.id.contact_dept:
                intentDeptListView();
                break;
            case R.id.linkman_personal_save_phone_button:
                // AddContacts builds the message about the address-book save, and the message is
                // shown in a confirm dialog.
                String reminder = new AddContacts(this, contact).queryContacts();
                showConfirmDialog(null, reminder);
                break;
        }

    }

    private void callDialog(final String number) {
        // Of the three dialog callbacks, only the neutral one dials the number.
        showAlertDialog(false, null, "拨打" + number,
                new String[]{"取消", "确定"},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        gotoCALL(number);


                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }


    private void intentDeptListView() {
        // Clears the search and change flags in the static GlobalPamas and stores the contact's
        // department id there before MainActivity is launched with the "detail2deptlist" marker
        // extra.
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        GlobalPamas.deptID = contact.dept_id;

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("detail2deptlist", "detail2deptlist");
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the department
        // list does not return here.
        finish();
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
    }

    private void intent2RTX() {
        Intent intent = new Intent();
        intent.setClass(this, RTXMessageDetailActivity.class);

        intent.putExtra("fromUserID", contact.id);//联系人id
        intent.putExtra("fromPinYin", contact.person_id_mdm);//联系人拼音
        intent.putExtra("typeID", 2);
        // Concatenating a null name part produces the literal "null", so it is stripped from the
        // chat room name.
        intent.putExtra("fromUserName", contact.all_name.replace("null", ""));//聊天房间名
        // The logged-in user comes from the static Constants.loginInfo when set, or else from the
        // LoginDao copy stored in the database.
        LoginInfo info = Constants.loginInfo;

        if (info != null) {
            //当前登录ID
            intent.putExtra("toUserID", info.userID);
            intent.putExtra("toPinYin", info.userName);
        } else {
            LoginDao loginDao = new LoginDao(this);
            info = loginDao.getCurrentUser();
            intent.putExtra("toUserID", info.userID);
            intent.putExtra("toPinYin", info.userName);
        }

        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 10 tells the caller that a frequent contact was removed here, so it can
            // refresh its list.
            if (collect_contact == 1) {

                setResult(10);
            }

            finish();
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared bitmap cache when this screen is destroyed, after the avatar loaded for
        // it is no longer shown.
        if (BitmapCache.getInstance() != null) {
            BitmapCache.getInstance().release();
        }
    }


    public void setData() {
        contact = (Contact) getIntent().getSerializableExtra("asd");

        if (contact != null) {
            Boolean b = mCommonDao.queryBool(contact.id);
            if (b) {
                contact_collect.setBackgroundResource(R.drawable.already_collect);
            } else {
                contact_collect.setBackgroundResource(R.drawable.collect);
            }

            // Text fields can hold the literal string "null", so each check treats it like an
            // empty value.
            if (TextUtils.isEmpty(contact.avatar) || contact.avatar.equalsIgnoreCase("null")) {

                // Gender 0 and 1 select the boy and girl default avatars; any other value selects
                // the neutral one.
                if (contact.gender == 0) {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_boy);

                } else if (contact.gender == 1) {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_girl);

                } else {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_no_sex);

                }
            } else {

                // A real avatar path is loaded by ImageUtils, which also receives the gender.
                ImageUtils.contactloadPathIcon(this, contact.avatar, contact_perIcon, contact.gender);
            }

            if (contact.gender == 0) {
                contact_detailSex.setImageResource(R.drawable.male);
            } else if (contact.gender == 1) {
                contact_detailSex.setImageResource(R.drawable.female);
            } else {
                // INVISIBLE keeps the icon's space in the layout, so neighbouring views do not
                // shift.
                contact_detailSex.setVisibility(View.INVISIBLE);
            }

            // A null name part becomes "null" here, for example null + "Ming" gives "nullMing",
            // and the replace below turns it into "Ming".
            String name = contact.last_name + contact.first_name;

            contact_detailName.setText(name.replace("null", ""));

            if (TextUtils.isEmpty(contact.title) || contact.title.equalsIgnoreCase("null")) {
                contact_detailJob.setText("");
            } else {
                contact_detailJob.setText(contact.title);
            }

            if (TextUtils.isEmpty(contact.dept_name) || contact.dept_name.equalsIgnoreCase("null")) {
                contact_detailDept.setText("");
                // With no department name the row is hidden entirely and cannot be tapped to open
                // the department list.
                contact_detailDept.setVisibility(View.GONE);
            } else {
                setDeptList();
            }

            if (TextUtils.isEmpty(contact.sign) || contact.sign.equalsIgnoreCase("null")) {
                contact_detailStatus.setText("暂无内容");
            } else {
                contact_detailStatus.setText(contact.sign);
            }

            if (TextUtils.isEmpty(contact.addr) || contact.addr.equalsIgnoreCase("null")) {
                contact_officeAdress.setText("暂无内容");
            } else {
                contact_officeAdress.setText(contact.addr);
            }

            if (TextUtils.isEmpty(contact.mobile) || contact.mobile.equalsIgnoreCase("null")) {
                // Without a mobile number the SMS and call buttons are hidden, and the number
                // field shows a placeholder.
                contact_sendMessage.setVisibility(View.INVISIBLE);
                contact_sendCall.setVisibility(View.INVISIBLE);
                contact_personalNumber.setText("暂无");
            } else {
                contact_sendMessage.setVisibility(View.VISIBLE);
                contact_sendCall.setVisibility(View.VISIBLE);
                contact_personalNumber.setVisibility(View.VISIBLE);
                contact_personalNumber.setText(contact.mobile);

            }

            // The null check must come first, since trim would throw on a null email.
            if (contact.email == null || TextUtils.isEmpty(contact.email.trim().toString()) ||
                    contact.email.equalsIgnoreCase("null")) {
                contact_personalEmail.setVisibility(View.INVISIBLE);
                contact_personalEmail.setText("暂无");
            } else {
                contact_personalEmail.setVisibility(View.VISIBLE);
                contact_personalEmail.setText(contact.email);
            }

            // Falls back to the stored current user when Constants.loginInfo is not set. The RTX
            // button is hidden when the viewed contact is the logged-in
            // user.
            if (LoginInfo.getCurrentUserID(this) == contact.id) {
                contact_rtxMessage.setVisibility(View.GONE);
            } else {
                contact_rtxMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setDeptList() {
        // The department path is built only when the contact's own department is found; otherwise
        // the view keeps its layout text.
        Dept currentDept = mDeptDao.getUserDept(contact.dept_id);
        if (currentDept != null) {
            int currentDeptID = currentDept.parent_id;
            StringBuffer deptList = new StringBuffer(contact.dept_name);
            Boolean boo = true;
            // Walks up the parent chain, putting each ancestor's descript and ">" in front, and
            // sets the text when the lookup returns null. Example: "Sales" under "East" under
            // "Company", whose parent has no row, gives "Company>East>Sales".
            while (boo) {
                currentDept = mDeptDao.getUserDept(currentDeptID);
                if (currentDept == null) {
                    contact_detailDept.setText(deptList.toString().replace("null", ""));
                    boo = false;
                } else {
                    currentDeptID = currentDept.parent_id;
                    deptList.insert(0, currentDept.descript + ">");
                }
            }

        }

    }

    private void showPopUp(View v, final TextView msgView) {

        View layout = LayoutInflater.from(this).inflate(R.layout.popup_window, null);

        final PopupWindow popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so the focusable popup can be closed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Places the popup one view-height above the pressed view: a view at screen y 800 with
        // height 60 puts the popup at y 740.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight());
        Log.log(TAG, "popupWindow高度" + v.getHeight());
        Button btnCopy = (Button) layout.findViewById(R.id.popup_copy_button);
        btnCopy.setVisibility(View.VISIBLE);

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is dismissed first, then the trimmed text of the given view is copied
                // to the clipboard.
                CopyUtil.setClipBoard(ContactsDetailsActivity.this, msgView.getText().toString().trim());
            }
        });
    }

    public void setLinstener() {
        // Only the email field offers copy on long press. Returning false leaves the long click
        // unconsumed.
        contact_personalEmail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPopUp(v, contact_personalEmail);
                return false;
            }
        });

        // 拨打办公电话
        contact_workPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work-phone listener is attached separately from onClick, so it repeats the
                // null-contact guard.
                if (contact == null) return;
                // Here only the positive callback dials the office number.
                showAlertDialog(false, null, "拨打" + contact.tel,
                        new String[]{"确定", "取消"},
                        new CustomAlertDialog.DialogButtonClickListener() {
                            @Override
                            public void positiveButtonClick() {
                                gotoCALL(contact.tel);


                            }

                            @Override
                            public void neutralButtonClick() {


                            }

                            @Override
                            public void negativeButtonClick() {

                            }
                        });
            }
        });
    }


    public void postAndUpdate(Common common) {
        // An anonymous subclass of ContactsCommonLogic turns its request callbacks into UI
        // feedback for this screen.
        ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {

            @Override
            public void requestPostError(RequestBaseResult result) {
                super.requestPostError(result);
                ContactsDetailsActivity.this.showConfirmDialog(null, "添加失败，请检查网络或登录状态");
            }

            @Override
            public void requestPostOk(Common entity) {
                super.requestPostOk(entity);
                // After the post succeeds, an update is requested from the stamp saved for this
                // user, or from the fixed default when none is stored yet.
                String date = ContactsDetailsActivity.this.getSaveStringData("value" + ContactsDetailsActivity.this.currentUserID, "20150129181818");
                getUpdateCommon(date);
            }

            @Override
            public void requestUpdateOk(String date) {
                super.requestUpdateOk(date);

                // The new stamp is saved under the same per-user key, so the next update starts
                // from it.
                ContactsDetailsActivity.this.saveData("value" + ContactsDetailsActivity.this.currentUserID, date);

                // The icon switches to collected only after both the post and the update succeed.
                // A failure at either step shows the same error message.
                ContactsDetailsActivity.this.contact_collect.setBackgroundResource(R.drawable.already_collect);
                ContactsDetailsActivity.this.showConfirmDialog(null, "已添加到常用联系人");
            }

            @Override
            public void requestUpdateError(RequestBaseResult result) {
                super.requestUpdateError(result);
                ContactsDetailsActivity.this.showConfirmDialog(null, "添加失败，请检查网络或登录状态");
            }

        };

        cLogic.postCommon(common);
    }

    public void deleteCommon(final int id, final Common common) {
        // Removal is done on the server first; the local CommonDao row is deleted only in
        // requestDeleteOk, so a failed request leaves local state and the icon unchanged.
        ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {

            @Override
            public void requestDeleteError(RequestBaseResult result) {
                super.requestDeleteError(result);
                ContactsDetailsActivity.this.showConfirmDialog(null, "删除失败，请检查网络或登录状态");
            }

            @Override
            public void requestDeleteOk() {
                super.requestDeleteOk();
                // Setting 1 makes back navigation return result code 10.
                ContactsDetailsActivity.this.collect_contact = 1;
                ContactsDetailsActivity.this.mCommonDao.delete(id);

                ContactsDetailsActivity.this.contact_collect.setBackgroundResource(R.drawable.collect);
                ContactsDetailsActivity.this.showConfirmDialog(null, "移除常用联系人");
            }
        };

        cLogic.deleteCommon(id, common);
    }


}
