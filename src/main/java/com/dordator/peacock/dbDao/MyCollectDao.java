/*
 * Keeps a user's collected items in the MyCollectEntity table through ORMLite. It lists them
 * newest first, checks for an existing entry by detailUrl and toUserID, and creates, updates and
 * deletes them. Entries with an id of 0 or null are found by oldMycollct and can later receive an
 * id through updateOldMycollect, which matches on detailUrl and toUserID. The Context is kept
 * because oldMycollct asks LoginInfo for the current user.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCollectDao {
    DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<MyCollectEntity, Integer> MyCollectEntityDao;
    public static final String TAG = "MyCollectDao";

    private Context mContext;

    public MyCollectDao(Context mContext) {
        this.mContext = mContext;

        try {
            if (helper == null)
                helper = DatabaseHelper.getInstance(mContext);

            MyCollectEntityDao = helper.findDao(MyCollectEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MyCollectEntity> getMyCollect(String id) {
        List<MyCollectEntity> list = new ArrayList<>();
        try {
            // toUserID is compared with the String id passed in, and collectionTime in descending
            // order puts the newest item first.
            list = MyCollectEntityDao.queryBuilder().orderBy("collectionTime", false).where().eq("toUserID", id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    //未收藏过该应用时返回true
    public Boolean verifyMyCollect(MyCollectEntity mEntity) {
        // Also stays false if the query throws, so an error reads the same as already collected.
        Boolean result = false;

        try {

            // detailUrl and toUserID together decide whether an item counts as collected.
            List<MyCollectEntity> list = MyCollectEntityDao.queryBuilder().where().eq("detailUrl", mEntity.detailUrl).and().eq("toUserID", mEntity.toUserID).query();

            if (list.size() > 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }
    public void setMyCollect(MyCollectEntity mEntity){
       try {
              MyCollectEntityDao.create(mEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void deleteMyCollect(List<MyCollectEntity> mEntity){
        try {
             // Deletes the given entities by their ORMLite ids and logs how many rows were
             // removed.
             int dd= MyCollectEntityDao.delete(mEntity);
            Log.log(TAG, "删除条数："+dd);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void deleteMyCollect(MyCollectEntity mEntity) {
        try {
            // Removes every row whose id and toUserID match the entity, not only the first.
            int dd = MyCollectEntityDao.delete((MyCollectEntityDao.queryBuilder().where().eq("id", mEntity.id).and().eq("toUserID", mEntity.toUserID).query()));
            Log.log(TAG, "删除条数：" + dd);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public List<MyCollectEntity> oldMycollct(){
        List<MyCollectEntity> mEntit = new ArrayList<>();
        try {

            // The two clauses built on where are joined by and(), which gives toUserID equal to
            // the current user AND (id = 0 OR id IS NULL).
            QueryBuilder<MyCollectEntity, Integer> queryBuilder = MyCollectEntityDao.queryBuilder();
            //条件集合 当前用户 并且 (id =0 或id= null)
            Where<MyCollectEntity, Integer> where = queryBuilder.where();
            where.and(  where.eq("toUserID", LoginInfo.getCurrentUserID(this.mContext)),
                        where.eq("id", 0).or().isNull("id")
                    );
            mEntit=where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mEntit;
    }

    public void updateMycollect(MyCollectEntity mEntity) {
        try {
            MyCollectEntityDao.update(mEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updateOldMycollect(MyCollectEntity mEntity) {
        try {
          // Only the first row with this detailUrl and toUserID is changed, and nothing happens
          // when no such row exists.
          MyCollectEntity myCollectEntity = MyCollectEntityDao.queryBuilder().where().eq("detailUrl", mEntity.detailUrl).and().eq("toUserID", mEntity.toUserID).queryForFirst();
            if (myCollectEntity == null) return;
            // Copies the incoming id onto the stored row, then update writes that row back.
            myCollectEntity.id=mEntity.id;
            MyCollectEntityDao.update(myCollectEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }




    public void close(){
        // Clears only this object's DAO reference; the shared DatabaseHelper is not touched.
        MyCollectEntityDao=null;
    }
}
