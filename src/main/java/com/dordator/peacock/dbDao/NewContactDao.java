/*
 * Refreshes the contact table in two phases. First, incoming contacts are written in batches into
 * a staging table, NewContact. Then joinContactQueryUpdate merges that table into contact by
 * userID. addNewContact splits the input into batches of at most 100, and add turns each batch
 * into one raw INSERT ... SELECT ... UNION ALL statement whose values go through quote. The merge
 * reads every NewContact row, so clearTable has to run before a new import, or rows from an
 * earlier import are merged again.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.NewContact;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

public class NewContactDao {
    DatabaseHelper helper = DatabaseHelper.getInstance();
    /**
     * Static, so every constructor call replaces it and all instances share the latest DAO.
     */
    private static Dao<NewContact, Integer> ndao;

    public static final String TAG = "NewContactDao";

    public NewContactDao(Context mContext) {
        try {
            if (helper == null)
                helper = DatabaseHelper.getInstance(mContext);
            ndao = helper.findDao(NewContact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 把值包成SQL字符串字面量,并转义其中的单引号
    private static String quote(Object value) {
        // A null value becomes the text 'null', numbers are stored as quoted text too, and a value
        // like it's becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public void add(List<NewContact> contactsSub) {
        // 循环将集合全部存入NewContact表中
        StringBuffer sb = new StringBuffer();
        // The order of this column list must match the 24 placeholders below one for one; for
        // example, fullPinYinName receives person_id_mdm and userID receives id.
        sb.append("insert into NewContact (updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,deptName,email,firstName,title,workPhone,sign,fullPinYinName,lastName,phone,person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable) ");
        for (NewContact nc : contactsSub) {
            // all_name is built as last_name followed by first_name with no separator, and is
            // stored as fullName.
            nc.all_name = nc.last_name + nc.first_name;
            // Each contact becomes one SELECT of literals ending in ' union all ', so a batch of n
            // contacts gives n SELECTs inside a single INSERT.
            String sql = MessageFormat.format("select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23} union all ",
                    quote(nc.update_time),
                    quote(nc.addr),
                    quote(nc.all_name),
                    quote(nc.avatar),
                    quote(nc.avatar_big),
                    quote(nc.birthday),
                    quote(nc.delete_time),
                    quote(nc.dept_name),
                    quote(nc.email),
                    quote(nc.first_name),
                    quote(nc.title),
                    quote(nc.tel),
                    quote(nc.sign),
                    quote(nc.person_id_mdm),
                    quote(nc.last_name),
                    quote(nc.mobile),
                    quote(nc.person_code_mdm),
                    quote(nc.job_level),
                    quote(nc.is_delete),
                    quote(nc.status),
                    quote(nc.id),
                    quote(nc.gender),
                    quote(nc.dept_id),
                    quote(nc.unavailable));
            sb.append(sql);
        }
        // The trailing ' union all ' (11 characters) left by the last contact is cut off and the
        // statement is closed with a semicolon.
        String subSql = sb.toString();
        //去掉末尾多余的 union all
        subSql = subSql.substring(0, subSql.length() - " union all ".length()) + ";";
        Log.log(TAG, "contact_sql＝＝" + subSql);

        try {
            // There is one statement per batch, so if it fails, no row of that batch is inserted
            // and the error is only logged.
            ndao.executeRaw(subSql);
            Log.log(TAG, "插入联系人到NewContact表成功" + subSql);
        } catch (SQLException e1) {
            Log.log(TAG, "插入联系人到new表失败");
            e1.printStackTrace();
        }
    }

    /**
     * 利用批量存入联系人
     *
     * @param contacts 从接口获取的联系人list
     */
    public void addNewContact(List<NewContact> contacts) {
        // Works in batches of 100: 250 contacts give sublists 0-100 and 100-200 from the loop,
        // then 200-250 as the remainder. Exactly 200 contacts give two batches and no remainder,
        // and an empty list writes nothing.
        if (contacts.size() < 100 && contacts.size() > 0) {
            // subList returns a view on contacts, so the list must not change structurally while
            // add runs.
            List<NewContact> subContactList = contacts.subList(0, contacts.size());
            add(subContactList);
        } else if (contacts.size() >= 100) {
            for (int i = 0; i < contacts.size() / 100; i++) {
                List<NewContact> subContactList = contacts.subList(i * 100, (i + 1) * 100);
                add(subContactList);
            }
            if (contacts.size() % 100 != 0) {
                List<NewContact> subContactList = contacts.subList(contacts.size() / 100 * 100, contacts.size());
                add(subContactList);
            }
        }
    }

    public void clearTable() {
       try {
           // Deletes every staging row, since the builder has no where clause.
           ndao.deleteBuilder().delete();
       } catch (SQLException e) {
           e.printStackTrace();
       }
    }

    /**
     * Merges NewContact into contact with three raw statements run in order. First, contacts whose
     * userID appears in NewContact are updated. Next, NewContact rows whose userID is not yet in
     * contact are inserted. Last, contacts whose staging row has isDelete '1' are deleted.
     */
    public void joinContactQueryUpdate() {
        // In the update, each column takes its value from the NewContact row with the same userID
        // through a correlated subquery, and the outer where limits it to matched userIDs, so
        // other contacts keep their values. The insert's not-in test stops rows updated in the
        // first step from being added twice. Because the delete runs last, it also removes a
        // contact that the insert just added with isDelete '1'.
        try {
            //跨表更新:用新表中同一userID的数据更新主表
            ndao.updateRaw("update contact set updateTime=(select updateTime from newcontact where newcontact.userID=contact.userID)," +
                    "address=(select address from newcontact where newcontact.userID=contact.userID),fullName=(select fullName from newcontact where newcontact.userID=contact.userID)," +
                    "userIcon=(select userIcon from newcontact where newcontact.userID=contact.userID),userIconBig=(select userIconBig from newcontact where newcontact.userID=contact.userID)," +
                    "birthday=(select birthday from newcontact where newcontact.userID=contact.userID),deleteTime=(select deleteTime from newcontact where newcontact.userID=contact.userID)," +
                    "deptName=(select deptName from newcontact where newcontact.userID=contact.userID),email=(select email from newcontact where newcontact.userID=contact.userID)," +
                    "firstName=(select firstName from newcontact where newcontact.userID=contact.userID),title=(select title from newcontact where newcontact.userID=contact.userID)," +
                    "workPhone=(select workPhone from newcontact where newcontact.userID=contact.userID),sign=(select sign from newcontact where newcontact.userID=contact.userID)," +
                    "fullPinYinName=(select fullPinYinName from newcontact where newcontact.userID=contact.userID),lastName=(select lastName from newcontact where newcontact.userID=contact.userID)," +
                    "phone=(select phone from newcontact where newcontact.userID=contact.userID),person_code_mdm=(select person_code_mdm from newcontact where newcontact.userID=contact.userID)," +
                    "jobLevel=(select jobLevel from newcontact where newcontact.userID=contact.userID),isDelete=(select isDelete from newcontact where newcontact.userID=contact.userID)," +
                    "status=(select status from newcontact where newcontact.userID=contact.userID),userID=(select userID from newcontact where newcontact.userID=contact.userID)," +
                    "gender=(select gender from newcontact where newcontact.userID=contact.userID),deptID=(select deptID from newcontact where newcontact.userID=contact.userID)," +
                    "unavailable=(select unavailable from newcontact where newcontact.userID=contact.userID)" +
                    " where contact.userID in (select userID from newcontact);");

            //批量插入操作->新表存在,主表不存在的数据->插入主表
            ndao.executeRaw("insert into contact " +
                    "(`updateTime`" +
                    "  , `address`" +
                    "  , `fullName`" +
                    "  , `userIcon`" +
                    "  , `userIconBig`" +
                    "  , `birthday`" +
                    "  , `deleteTime`" +
                    "  , `deptName`" +
                    "  , `email`" +
                    "  , `firstName`" +
                    "  , `title`" +
                    "  , `workPhone`" +
                    "  , `sign`" +
                    "  , `fullPinYinName`" +
                    "  , `lastName`" +
                    "  , `phone`" +
                    "  , `person_code_mdm`" +
                    "  , `jobLevel`" +
                    "  , `isDelete`" +
                    "  , `status`" +
                    "  , `userID`" +
                    "  , `gender`" +
                    "  , `deptID`" +
                    "  , `unavailable`" +
                    " ) " +
                    "select " +
                    "`updateTime`" +
                    "  , `address`" +
                    "  , `fullName`" +
                    "  , `userIcon`" +
                    "  , `userIconBig`" +
                    "  , `birthday`" +
                    "  , `deleteTime`" +
                    "  , `deptName`" +
                    "  , `email`" +
                    "  , `firstName`" +
                    "  , `title`" +
                    "  , `workPhone`" +
                    "  , `sign`" +
                    "  , `fullPinYinName`" +
                    "  , `lastName`" +
                    "  , `phone`" +
                    "  , `person_code_mdm`" +
                    "  , `jobLevel`" +
                    "  , `isDelete`" +
                    "  , `status`" +
                    "  , `userID`" +
                    "  , `gender`" +
                    "  , `deptID`" +
                    "  , `unavailable`" +
                    "  " +
                    "from  newcontact where newcontact.userID not in (select userID from contact)");

            //删除主表中在新表里被标记为删除的数据
            ndao.executeRaw("delete from contact where userid in (select userid from newcontact where newcontact.isDelete = '1')");
        } catch (SQLException e) {
            // A failure in any statement skips the statements after it and is only printed.
            e.printStackTrace();
        }
    }
}
