/*
 * Copies one Contact into the device address book and returns a status message. queryContacts
 * rejects an unusable mobile number, and queryContact then looks the number up. If a contact
 * matches, only an avatar photo is attached to its first raw contact; otherwise addContact inserts
 * a raw contact with name and mobile rows. The avatar comes from a cached file under the cache
 * directory, or is downloaded and written there first. In the download case the photo row is
 * inserted later from the callback, after the message has been returned.
 */
package com.dordator.peacock.utility;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.android.volley.VolleyError;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.Logic.ImageDownloadLogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddContacts {
    private String phone, name, tel, avatar;
    /**
     * One ContentValues is reused for every insert and cleared before and after each, so one row's
     * columns never leak into the next.
     */
    private ContentValues values;
    /**
     * Assigned only in queryContact, so addContact, addPhoto and addTel work only after
     * queryContact has run.
     */
    private ContentResolver cr;
    private BitmapCache cache;
    private String path;
    private Context context;

    private Uri dataUri = ContactsContract.Data.CONTENT_URI;
    private String msgString = "新建联系人至手机";

    public AddContacts(Context context, Contact personsEntity) {

        this.context = context;
        // A null part becomes the text "null" here. For example, "Wang" plus null gives
        // "Wangnull", which addContact trims to "Wang".
        name = personsEntity.last_name + personsEntity.first_name;
        phone = personsEntity.mobile;
        tel = personsEntity.tel;
        avatar = personsEntity.avatar;
        // The avatar value is used as a file name relative to the cache directory; isInCacheDir
        // later confirms the result stays inside it.
        path = "/sdcard/huaxiaOaCache/" + avatar;

        values = new ContentValues();
    }

    public String queryContacts() {

        // Rejects null, blank and the literal text "null".
        if (phone != null && !phone.trim().equals("") && !phone.equals("null")) {
            queryContact();
        } else {
            msgString = "没有可供保存的电话";
        }
        return msgString;
    }


    public void queryContact() {
        cr = context.getContentResolver();

        // The number is appended as a path segment of the phone filter URI, which matches stored
        // numbers equal to it.
        Uri uri = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI + "/" + phone);
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);

        if (cursor.moveToFirst()) {
            String id = cursor.getString(0);
            cursor.close();
            String rawContactId = "";
            // Only the first raw contact is used; if there is none, rawContactId stays "" and the
            // photo row gets that value.
            Cursor rawContactCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null);
            if (rawContactCur.moveToFirst()) {
                rawContactId = rawContactCur.getString(rawContactCur.getColumnIndex(ContactsContract.RawContacts._ID));
            }
            rawContactCur.close();

            String photo_id = null;
            String selection1 = ContactsContract.Contacts._ID + " = " + id;
            Cursor cur1 = cr.query(ContactsContract.Contacts.CONTENT_URI, null, selection1, null, null);
            if (cur1.getCount() > 0) {
                cur1.moveToFirst();
                photo_id = cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            }

            cur1.close();
            // Both branches try to attach the avatar, so an existing photo does not prevent
            // another photo row.
            if (photo_id == null) {
                loadHeadIcon(avatar, rawContactId);
            } else {
                loadHeadIcon(avatar, rawContactId);
            }

            msgString = "更新联系人至手机";
        } else {
            // Runs while msgString still holds the default "create new" message, unless addContact
            // replaces it with the failure text.
            addContact();
            cursor.close();

        }
    }


    // 添加数据
    public void addPhoto(String rawContactId) {

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);// 内容类型
        // The file at path must decode as an image. If it does not, no photo row is inserted.
        byte[] photo = getDrawableToByte(path);
        // Null means the file is missing or does not decode as an image.
        if (photo == null) {
            values.clear();
            return;
        }
        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
        cr.insert(dataUri, values);

        values.clear();
    }


    public void addTel(String rawContactId) {
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        cr.insert(dataUri, values);
        values.clear();
    }

    public void addContact() {
        try {
            // 向raw_contacts中插入数据
            Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // A null insert result throws and ends in the failure message below.
            long rawContact_Id = ContentUris.parseId(rawContactUri);

            // Removes every "null" occurrence, including one inside a real name.
            if (name.contains("null"))
                name = name.replace("null", "");
            // 向data表插入姓名数据
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContact_Id);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);// 内容类型
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
            cr.insert(dataUri, values);

            // 添加电话
            values.clear();
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContact_Id);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            cr.insert(dataUri, values);
            values.clear();
            loadHeadIcon(avatar, rawContact_Id + "");

        } catch (Exception e) {
            // Rows inserted before the failure are kept.
            msgString = "保存联系人失败";

        }
    }


    public void loadHeadIcon(String avatar, final String rawContactId) {

        // Without a non-blank avatar and a path inside the cache directory, no photo is attached.
        if (avatar != null && !avatar.trim().equals("") && isInCacheDir(path)) {
            File file = new File(path);

            if (!file.exists()) {
                // mkdir creates only the last directory level, and its result is ignored.
                File dirFile = new File("/sdcard/huaxiaOaCache/");
                if (!dirFile.exists() || !dirFile.isDirectory()) {
                    dirFile.mkdir();
                }
                cache = BitmapCache.getInstance();
                ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {

                    @Override
                    public void UpdateUIBySucess(Bitmap tempBmp) {
                        super.UpdateUIBySucess(tempBmp);
                        if (tempBmp != null) {
                            try {
                                // addPhoto reads the image back from this file, so the write must
                                // happen first.
                                ImageUtils.copyImage(tempBmp, path);
                                addPhoto(rawContactId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void UpdateUIByError(VolleyError error) {
                        super.UpdateUIByError(error);
                    }
                };
                idLogic.downloadImage(avatar);
            } else {
                // An existing cached file is reused without downloading.
                addPhoto(rawContactId);
            }
        }

    }

    /**
     * Canonical paths resolve "..". For example, avatar "../x.png" gives "/sdcard/x.png", which
     * does not start with "/sdcard/huaxiaOaCache/". The trailing separator also keeps a sibling
     * such as "/sdcard/huaxiaOaCacheX" from matching.
     */
    private boolean isInCacheDir(String filePath) {
        try {
            String base = new File("/sdcard/huaxiaOaCache/").getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private byte[] getDrawableToByte(String iconUrl) {
        Bitmap bitmap = BitmapFactory.decodeFile(iconUrl);
        if (bitmap == null) {
            return null;
        }
        byte[] avatar;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not affect the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        avatar = os.toByteArray();
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return avatar;
    }
}
