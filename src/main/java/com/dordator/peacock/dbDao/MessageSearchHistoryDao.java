/*
 * Stores and reads a user's message search keywords through an ORMLite DAO for
 * MessageSearchHistory, matching rows by userID plus keyword. The constructor resolves the shared
 * DatabaseHelper and the DAO, and each method catches and prints SQLException.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.MessageSearchHistory;
import com.dordator.peacock.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageSearchHistoryDao {
    private Dao<MessageSearchHistory, Integer> dao;
    DatabaseHelper helper = DatabaseHelper.getInstance();
    public static final String TAG = "MessageSearchHistoryDao";

    public MessageSearchHistoryDao(Context mContext)
    {
        try
        {
            if (helper == null)
                helper = DatabaseHelper.getInstance(mContext);
            dao = helper.findDao(MessageSearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存消息搜索记录
     * @param msh
     */
    public void saveMessageSearchHistory(MessageSearchHistory msh)
    {
        try {
            // Inserts when the entity's id is absent from the table, otherwise overwrites that
            // row.
            dao.createOrUpdate(msh);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户的搜索记录
     * @param userID
     * @param keyword
     */
    public void deleteMessageSearchHistory(int userID,String keyword)
    {
        try {
            MessageSearchHistory messageSearchHistory = new MessageSearchHistory();

            // Only the first row with this userID and keyword is deleted; any duplicates stay.
            messageSearchHistory = dao.queryBuilder().where().
                    eq("userID",userID).and().eq("keyword",keyword).queryForFirst();
            dao.delete(messageSearchHistory);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询搜索词是否存在
     * @param userID
     * @param keyword
     */
    public MessageSearchHistory querySearchKeyWordExist(int userID, String keyword){
        MessageSearchHistory msh=new MessageSearchHistory();
        try {
            // Returns null when no row matches; the pre-built empty object is returned only when
            // the query throws.
            msh = dao.queryBuilder().where().
                    eq("userID", userID).and().eq("keyword", keyword).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msh;
    }

    /**
     * 查询用户消息搜索历史记录
     * @param userID
     */
    public List<MessageSearchHistory> getMessageSearchHistory(int userID){
        List<MessageSearchHistory>  query = new ArrayList<>();
        // Sorting by time in descending order puts the latest search first; a failed query leaves
        // the empty list.
        try {
            //按照搜索时间降序
            query=dao.queryBuilder().orderBy("time",false).where().eq("userID",userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return query;
    }

}
