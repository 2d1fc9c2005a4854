/*
 * Stores and reads department rows in the Department table, mostly through an ORMLite dao and
 * partly through raw SQL or a compiled SQLite statement. The constructor resolves the shared
 * DatabaseHelper and the Dept dao once, and every other method works through them. Departments are
 * matched on their deptID column, not on the ORM id. Bulk inserts are cut into chunks of 100, each
 * written as one raw INSERT ... SELECT ... UNION ALL statement. Insert-or-update methods look up
 * each deptID first, and tree queries select by parentID. Most methods print SQLExceptions and
 * return normally, so callers see an empty or null result instead of an error.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DeptDao {

    /**
     * Set once in the constructor; if findDao throws, it stays null for the life of this object.
     */
    private Dao<Dept, Integer> dao;

    /**
     * Starts from the no-argument getInstance(); the constructor falls back to
     * getInstance(mContext) only when that yields null.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();
    private static final String TAG = "DeptDao";

    public DeptDao(Context mContext){
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            dao = helper.findDao(Dept.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one statement such as "insert into Department (...) select 'a','1','0','7','3' union
     * all select ..." with one SELECT per dept, and the whole chunk goes in one executeRaw call.
     * Every value is written as a quoted literal, including the numeric ones.
     */
    public void add(List<Dept> depts){
        StringBuffer sb = new StringBuffer();
        sb.append("insert into Department (deptName,orderly,isDelete,deptID,parentID) ");
        for (Dept dept :depts) {
            // single quotes in the name are doubled so the literal stays intact
            String sql = MessageFormat.format("select {0},{1},{2},{3},{4} union all ", "'"+String.valueOf(dept.descript).replace("'", "''")+"'", "'"+dept.orderly+"'", "'"+dept.is_delete+"'", "'"+dept.id+"'", "'"+dept.parent_id+"'");
            // The arguments are already strings, so MessageFormat pastes them in unchanged. A raw
            // Integer 12345 would instead be formatted with grouping as 12,345.
            sb.append(sql);
        }
        String subSql = sb.toString();
        // Strips the trailing " union all " left by the last SELECT. Callers must pass a non-empty
        // list, because with no rows this would cut into the INSERT prefix instead; addJsonDept
        // never passes an empty one.
        subSql = subSql.substring(0, subSql.length() - " union all ".length());
        subSql = subSql + ";";
        Log.log(TAG,"sql\uff1d"+subSql);
        try {
            // A failure here is logged and swallowed, so that chunk is lost while chunks written
            // earlier stay in the table.
            dao.executeRaw(subSql);
            Log.log(TAG,"\u63d2\u5165\u90e8\u95e8\u5230Department\u8868");
        } catch (SQLException e) {
            Log.log(TAG,"\u63d2\u5165\u90e8\u95e8\u5230Department\u8868\u5931\u8d25:"+e.toString());

            e.printStackTrace();
        }
    }

    /**
     * Splits the list into chunks of 100 for add(). For 250 depts, the loop runs 250/100 = 2 times
     * for [0,100) and [100,200), and the remainder 50 gives [200,250). With exactly 100 there is
     * one chunk and no remainder, and an empty list does nothing.
     */
    public void addJsonDept(List<Dept> depts){
        if(depts.size()<100&&depts.size()>0){
            List<Dept> subContactList = depts.subList(0,depts.size());
            add(subContactList);
        }else if (depts.size()>=100) {
            for (int i = 0; i < depts.size() / 100; i++) {
                List<Dept> subContactList = depts.subList(i * 100, (i + 1) * 100);
                add(subContactList);
            }
            if (depts.size() % 100 != 0) {
                List<Dept> subContactList = depts.subList((depts.size() / 100) * 100, depts.size());
                add(subContactList);
            }
        }
    }

    public void delete(){
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //  批量插入
    public void batchInsertDept(final List<Dept> depts){
        // Binds deptID, deptName, parentID, isDelete and orderly in that order to a single
        // compiled statement that is reused for every row. A null descript makes bindString throw,
        // which rolls the whole batch back.
        final String sql = "INSERT INTO Department (deptID ,deptName ,parentID ,isDelete ,orderly) " +
                "VALUES(?,?,?,?,?)";
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement insert = db.compileStatement(sql);
        // No exception is caught here. If any insert throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every row of this call, while the statement is still
        // closed in finally.
        db.beginTransaction();
        try {
            int i = 0;
            for (Dept line : depts) {
                Log.log(TAG,"\u63d2\u5165\u90e8\u95e8:"+i++);
                insert.bindLong(1, line.id);
                insert.bindString(2, line.descript);
                insert.bindLong(3, line.parent_id);
                insert.bindLong(4, line.is_delete);
                insert.bindLong(5, line.orderly);
                insert.executeInsert();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insert.close();
        }
    }

    /**
     * Null entries are skipped. Because the SQLException is caught inside call(), the first
     * failure stops the loop but the batch still ends normally, so rows created before it are
     * kept.
     */
    public void addDept(final List<Dept> depts){
        try {
            dao.callBatchTasks(new Callable<Void>() {

                //call方法中的代码在事务中执行
                @Override
                public Void call() throws Exception {
                    int i = 0;
                    try {
                        for (Dept dept :depts) {
                            if (dept != null) {
                                Log.log(TAG,"\u65b0\u63d2\u5165\u90e8\u95e8="+i++);
                                // createIfNotExists decides by the entity's ORM id, not by deptID,
                                // so it does not stop a second row with the same deptID.
                                dao.createIfNotExists(dept);
                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed on deptID, run inside one batch task. An existing row is found with
     * queryForFirst, and otherwise the dept is created.
     */
    public void upDept(final List<Dept> depts){
        try {
            dao.callBatchTasks(new Callable<Void>() {

                //call方法中的代码在事务中执行
                @Override
                public Void call() throws Exception {
                    int i = 1;
                    try {
                        for (Dept dept :depts) {
                            if (dept != null) {
                                Log.log(TAG,(++i)+"\u66f4\u65b0\u90e8\u95e8="+dept.id);
                                Dept temp = new Dept();
                                temp = dao.queryBuilder().where().eq("deptID",dept.id).queryForFirst();
                                if(temp==null){
                                    dao.createIfNotExists(dept);
                                }else {
                                    // The ORM update matches on _id, so the stored row's _id is
                                    // copied into the incoming object first. This changes the
                                    // caller's object.
                                    dept._id = temp._id;
                                    dao.update(dept);
                                }

                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with each given deptID, including duplicates. An error on one dept stops
     * the loop but keeps the deletes already done in the batch.
     */
    public void dlDept(final List<Dept> depts){
        try {
            dao.callBatchTasks(new Callable<Void>() {

                //call方法中的代码在事务中执行
                @Override
                public Void call() throws Exception {
                    int i = 1;
                    try {
                        for (Dept dept :depts) {
                            if (dept != null) {
                                Log.log(TAG,(++i)+"\u5220\u9664\u90e8\u95e8="+dept.id);
                                dao.executeRaw("delete from department where deptid = "+dept.id);
                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs without a batch task, so each update is separate. Every non-null dept must already have
     * a row with its deptID; queryDeptWhere only passes depts it found in the table.
     */
    public void updateDept(List<Dept> depts){
        int i = 0;
        try {
            for (Dept dept : depts){
                if(dept != null){
                    Log.log(TAG,"\u66f4\u65b0dept=" + i++);
                    Dept temp = dao.queryBuilder().where().eq("deptID",dept.id).queryForFirst();
                    // Copies the stored _id so that update() targets the existing row.
                    dept._id = temp._id;
                    dao.update(dept);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 添加、更新数据库操作部门
    public void queryDeptWhere(List<Dept> depts){
        // Sorts incoming depts into new ones, whose deptID has no row yet, and existing ones,
        // using one lookup per dept.
        List<Dept> addList = new ArrayList<>();
        List<Dept> updateList = new ArrayList<>();
        int i = 0;
        int j = 0;
        try {
            for (Dept dept : depts){
                if(dept != null){
                    // whether the department already exists in the table
                    boolean q = true;
                    Dept temp = new Dept();
                    temp = dao.queryBuilder().where().eq("deptID",dept.id).queryForFirst();

                    if(temp==null){
                        q = false;
                    }
                    if(!q){
                        addList.add(dept);
                        Log.log(TAG,"\u589e\u52a0\u90e8\u95e8\u6570\uff1d"+(i++));
                    }else {
                        updateList.add(dept);
                        Log.log(TAG,"\u66f4\u65b0\u90e8\u95e8\u6570\uff1d"+(j++));
                    }
                }
            }

            // All creates run first in one batch task, and the updates follow afterwards one by
            // one. A lookup error before this point skips both steps.
            addDept(addList);
            updateDept(updateList);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-update choice as queryDeptWhere, but each row is written right after its
     * lookup, with no batch wrapper. The first SQLException ends the loop and leaves earlier
     * writes in place.
     */
    public void queryDeptWhereTransaction(List<Dept> depts){
        int i = 0;
        int j = 0;
        try {
            for (Dept dept : depts){
                if(dept != null){
                    boolean q = true;
                    Dept temp = new Dept();
                    temp = dao.queryBuilder().where().eq("deptID",dept.id).queryForFirst();
                    if(temp==null){
                        q = false;
                    }
                    if(!q){
                        dao.createIfNotExists(dept);
                        Log.log(TAG,"\u589e\u52a0\u90e8\u95e8\uff1a"+dept.descript+"\u300b\u589e\u52a0\u90e8\u95e8\u6570\uff1d"+(i++));
                    }else {
                        Log.log(TAG,"\u66f4\u65b0\u90e8\u95e8\uff1a"+dept.descript+"\u300b\u66f4\u65b0\u90e8\u95e8\u6570\uff1d"+(j++));
                        dept._id = temp._id;
                        dao.update(dept);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteWhere(List<Dept> depts){
        int i = 0;
        try {
            for(Dept dept : depts){
                if (dept != null){
                    Log.i(TAG,"\u5220\u9664dept"+dept.descript+"\u5220\u9664dept\u6570"+(i++));
                    Dept temp = new Dept();
                    temp = dao.queryBuilder().where().eq("deptID",dept.id).queryForFirst();
                    // Only the first row found for the deptID is deleted, so any duplicates
                    // remain.
                    dao.delete(temp);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this deptID, because queryForFirst finds nothing. It returns an
     * empty new Dept only if the query throws.
     */
    public Dept getUserDept(int userDeptID){
        Dept mDept = new Dept();
        try {
            mDept = dao.queryBuilder().where().eq("deptID",userDeptID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mDept;
    }

    /**
     * Drops the newdepartment table outright; if the table is absent, the error is only printed.
     */
    public void deleteJoinTable(){
        try {
            dao.executeRaw("drop table newdepartment");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteSamedate(){
        try {
            // Deletes, for each deptid that appears more than once, the single row with the
            // smallest _id. With three rows sharing a deptid, one is removed and two stay.
            dao.executeRaw("delete from department where _id in (select min(_id) as id from department group by deptid having count(deptid)>1)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the direct children of the given department, ascending by orderly, and does not
     * descend further. It is synchronized on this dao instance, and an empty list comes back on
     * error.
     */
    public synchronized ArrayList<Dept> getUserDeptAllChildDept(int userDeptID){
        ArrayList<Dept> mList = new ArrayList<>();
        try {
            mList = (ArrayList<Dept>) dao.queryBuilder().orderBy("orderly",true).where().eq("parentID",userDeptID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mList;
    }

    public Dept getHXDept(int HXParentdeptID) {
    	Dept result = new Dept();
        try {
			QueryBuilder<Dept, Integer> departmentQB = dao.queryBuilder();
			Where<Dept, Integer> departmentWhere = departmentQB.where();
			departmentWhere.eq("parentID", HXParentdeptID);
			PreparedQuery<Dept> departmentPQ = departmentQB.prepare();
			// The query has no ordering, so which child comes back is up to the database. The
			// result is null when the parent has no children.
			result = dao.queryForFirst(departmentPQ);
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return result;
    }
    /**
     * Same children query as getUserDeptAllChildDept but not synchronized.
     */
    public List<Dept> getAllDepts(int HXdeptID) {
    	ArrayList<Dept> mList = new ArrayList<>();
		try {
			mList = (ArrayList<Dept>) dao.queryBuilder().orderBy("orderly",true).where().eq("parentID",HXdeptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mList;
	}

}
