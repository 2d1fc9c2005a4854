/*
 * A background thread that fetches contact and department changes since the last saved server
 * time, then applies updates and deletions through ContactDao and DeptDao. It stores the new times
 * in SharedPreferences and rebuilds each saved Common row from its refreshed contact. It then
 * reports success or failure through the handler or a broadcast. GlobalPamas.updateAddressInt
 * serves as a shared progress flag: 1 from construction, 0 after success, 2 after failure.
 */
package com.dordator.peacock.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.dbDao.CommonDao;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.model.UpdatedAll;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateContactDeptThread extends Thread {

    private Context mContext;
    private final String TAG = "UpdateContactDeptThread";
    private ContactDao contactDao;
    private List<Common> list;
    private CommonDao commonDao;
    private Handler handler;
    private int needBroadcast = 0;// 为1时更新完成后发送广播

    /**
     * This constructor broadcasts "updataAddress" on success and "updataAddressError" on failure.
     * The handler constructor sends message 8 on success and 65 on failure instead.
     */
    public UpdateContactDeptThread(Context mContext) {
        this.mContext = mContext;
        GlobalPamas.updateAddressInt = 1;
        needBroadcast = 1;
    }

    public UpdateContactDeptThread(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        GlobalPamas.updateAddressInt = 1;
    }

    @Override
    public void run() {
        update();
    }

    public void update() {
        // The saved server time under update_contact_time, or GlobalPamas.LAST_IMPORT_DB_TIME on
        // first use, goes into the query unencoded.
        String timeAll = getSaveStringData("update_contact_time",
                GlobalPamas.LAST_IMPORT_DB_TIME);
        Log.log(TAG, Utils.getCurrentTime2() + "更新联系人下载开始,timeAll=" + timeAll);
        String update_contacts_url = GlobalPamas.BASE_URL
                + "/contact/updated?date=" + timeAll;
        try {
            HttpEntity entity = ConnectUtils
                    .getHttpEntity(update_contacts_url);
            String json = EntityUtils.toString(entity, "UTF-8");
            Log.log(TAG, "2更新联系人下载成功,长度为：" + ((float) json.length() / 1024)
                    / 1024 + "M");
            Log.log(TAG, "开始时间=" + Utils.getCurrentTime2());
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            if (dbHelper == null) {
                dbHelper = DatabaseHelper.getInstance(mContext);
            }
            ContactDao contactDao = new ContactDao(mContext);
            DeptDao deptDao = new DeptDao(mContext);

            // 先删除可能存在的updatetime=nowtime的数据
            contactDao.deleteSamedate();
            deptDao.deleteSamedate();

            Gson gson = new Gson();
            // A reply that lacks the updates or deletes sections, or any of their lists, ends in
            // the catch branch through a NullPointerException.
            UpdatedAll updateAll = gson.fromJson(json, UpdatedAll.class);
            // *---------4.添加进contact表---------------------------------*
            List<Contact> upadateContactList = updateAll.updates.persons;
            List<Dept> updateDeptList = updateAll.updates.depts;

            Log.log("QQQQ", "4插入upadate的NewContact表："
                    + upadateContactList.size() + "__插入update的NewDept表成功添加数据："
                    + updateDeptList.size());

            // *---------5.删除离职的联系人---------------------------------*
            List<Contact> isDeleteContactList = updateAll.deletes.persons;
            List<Dept> isDeleteDeptList = updateAll.deletes.depts;

            Log.log("QQQQ", "4插入delete的NewContact表："
                    + isDeleteContactList.size() + "__插入delete的NewDept表成功添加数据："
                    + isDeleteDeptList.size());

            // The order is contact updates, contact deletions, department updates, then department
            // deletions; if one throws, the earlier ones stay applied while update_contact_time
            // keeps its old value, so the next run requests the same range again.
            contactDao.upContact(upadateContactList);
            contactDao.dlContact(isDeleteContactList);
            deptDao.upDept(updateDeptList);
            deptDao.dlDept(isDeleteDeptList);
            Log.log(TAG, "6删除Contact表与Dept表");
            // 7.保存更新时间
            String timeAll1 = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA).format(new Date());
            saveData("updateContactTime", timeAll1);
            Log.log(TAG, "结束时间=" + Utils.getCurrentTime2());
            saveData("update_contact_time", updateAll.time);
            Log.log(TAG, "7保存更新时间:" + updateAll.time);
            updateCommon();
        } catch (Exception e) {
            // Any exception, including one from updateCommon, lands here; a handler takes priority
            // over the broadcast, and updateContactTime is reset to a fixed timestamp.
            if (handler != null)
                handler.sendEmptyMessage(65);
            else if (needBroadcast == 1)
                mContext.sendBroadcast(new Intent("updataAddressError"));
            GlobalPamas.updateAddressInt = 2;
            Log.log(TAG, "更新失败" + e);
            saveData("updateContactTime", "20150101000000");
        }
    }

    /**
     * Every saveData and getSave method uses this single private preferences file; commit writes
     * synchronously, which runs on this thread when started through run.
     */
    public final SharedPreferences getSP() {
        SharedPreferences prefsPrivate = mContext.getSharedPreferences(
                "huaxiaSP", Context.MODE_PRIVATE);
        return prefsPrivate;
    }

    public final void saveData(String key, String value) {
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    public final String getSaveStringData(String key, String defaultValue) {
        return getSP().getString(key, defaultValue);
    }

    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public final float getSaveFloatData(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public final long getSaveLongData(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }

    /**
     * For each saved Common row, the current contact is looked up by id and turned into a fresh
     * Common together with its detail_common_id.
     */
    public void updateCommon() {
        commonDao = new CommonDao(mContext);
        contactDao = new ContactDao(mContext);
        list = commonDao.queryCommon();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int userid = list.get(i).id;
                int common_id = list.get(i).detail_common_id;
                int rowId = list.get(i)._id;
                Contact contact = contactDao.queryUserIdData(userid);
                Common common = commonDao.data(contact, common_id);

                // Copying the old row id makes updateDate overwrite the same row instead of adding
                // one.
                common._id = rowId;
                commonDao.updateDate(common);
                Log.log(TAG, "id为" + userid + "的人更新:" + contact.all_name);
                Log.log(TAG, "id为" + userid + "的人common中更新:" + common.all_name);
            }
        } else {
            Log.log(TAG, "list为null更新时list为null");
        }
        // needBroadcast drops to 0 after one broadcast, so a later updateCommon call on the same
        // instance only notifies the handler.
        GlobalPamas.updateAddressInt = 0;
        if (handler != null)
            handler.sendEmptyMessage(8);
        if (needBroadcast == 1) {
            Intent intent = new Intent();
            intent.setAction("updataAddress");
            mContext.sendBroadcast(intent);
            needBroadcast = 0;
        }
    }

}
