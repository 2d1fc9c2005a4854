package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageOperateDao {
    /**
     * Filled from the no-argument getInstance; the constructor falls back to the Context overload
     * only when this is still null.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<Message, Integer> msgDao;
    public static final String TAG = "MessageOperateDao";

    public MessageOperateDao(Context mContext) {
        try {
            if (helper == null)
                helper = DatabaseHelper.getInstance(mContext);
            // If findDao throws, msgDao stays null and the exception is only printed.
            msgDao = helper.findDao(Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*查询表中是否已经存在当前消息*/
   public String findExist(String partner){
       // There are three outcomes: the first matching row's _id as text, null when no row matches,
       // and the empty string when the query fails or the row has no columns. Only the first
       // matching row is read.
       String result="";
       try{
           List<String[]> lists = msgDao.queryRaw("select _id from Message where partner=?", String.valueOf(partner))
                   .getResults();

           if (lists.size() > 0){
               String[] row = lists.get(0);
               if (row.length>0){
                    result=row[0];
               }
           }else{
                result=null;
           }
       }catch (SQLException e) {
           e.printStackTrace();
       }
       return result;
   }


    /**
     * Finds the row by notificationID through queryMessage, then deletes that entity; SQL errors
     * from the delete reach the caller.
     */
    public void delete(int  notificationID) throws SQLException {
       Message msg=queryMessage(notificationID);
        msgDao.delete(msg);
    }

    public void update(Message msg){
        try {
            msgDao.update(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public Message queryMessage(int msg_id){
        Message msg = null;
        try{
            // queryForFirst yields null when no row has this notificationID, so callers must
            // handle a null result.
            msg=msgDao.queryBuilder().where().eq("notificationID",msg_id).queryForFirst();
        }catch (SQLException e) {
            e.printStackTrace();
        }

        return msg;
    }
    public int queryMessageID(int msg_id) {
        // Stays -1 when no row matches, so callers can tell a missing message from a real id.
        int _id = -1;
        Message msg = new Message();
        try {
            msg = msgDao.queryBuilder().where().eq("notificationID", msg_id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (msg!=null){
            _id=msg._id;
        }
        return _id;
    }

    /**
     * Inserts when the entity's id is not yet in the table, otherwise updates that row.
     */
    public void createOrupdate(Message msg) throws SQLException {
        msgDao.createOrUpdate(msg);
    }

    /**
     * 根据模块ID和当前登录用户ID来删除消息
     *
     * @param moduleID 模块ID
     * @param userID   接收人用户ID
     */
    public synchronized int deleteMessage(int moduleID, int userID) throws SQLException {
        DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
        //条件集合[接收人是userID]并且[模块为moduleID]
        Where<Message, Integer> where = deleteBuilder.where();
        where.eq("toUserID", userID);
        where.and();
        where.eq("bizModuleID", moduleID);
        PreparedDelete<Message> pd = deleteBuilder.prepare();
        // The value returned is the number of rows removed, not an id; for example, three messages
        // of module 5 for user 7 give 3.
        int deleteId = msgDao.delete(pd);
        return deleteId;
    }

    /*获取待办消息的未读条数 不去读类型为3的条数*/
    public int getUnreadToDoCount(int toUserID) {
        int count = 0;
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();

            //条件集合[接收人是userID]并且[[type=1]或[type=2]]并且[未读]
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID);
            where.and();
            where.in("todoType", 1, 2);
            where.and();
            where.eq("isRead", 0);

            PreparedQuery<Message> pq = queryBuilder.prepare();
            // Every matching row is loaded only to take the size of the list.
            List<Message> messages = msgDao.query(pq);
            if (messages != null)
                count = messages.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 根据消息类型获取待办消息列表
     * 按发送时间降序
     *
     * @param todotype 消息类型
     * @param page     页码
     * @param num      分页数量
     * @return 消息列表
     */
    public List<Message> getToDoMessage(int todotype, int toUserID, long page, long num) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            // The paging below relies on this fixed order so that successive pages do not overlap.
            queryBuilder.orderBy("sendTime", false);

            // page is 1-based: page 3 with num 20 gives limit 20 and offset 40, which is rows 41
            // to 60. A page of zero or less sets no limit or offset and returns every matching
            // row, which allToDoUnreadCount relies on.
            if (page > 0) {
                queryBuilder.limit(num);
                queryBuilder.offset((page - 1) * num);
            }

            //条件集合[接收用户ID为toUserID]并且[ type]为todotype
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID);
            where.and();
            where.eq("todoType", todotype);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /* 获取指定type=todotype类型的消息的未读条数 */
    public int allToDoUnreadCount(int todotype, int toUserID) {
        int count = 0;
        List<Message> messages = getToDoMessage(todotype, toUserID, -1, -1);
        for (Message msg : messages) {
            if (msg.is_read == 0)
                count++;
        }
        return count;
    }

    /***
     * 获取一条type为1的最新数据
     */
    public synchronized Message getToDoMessage(int toUserID) {
        // Remains an empty Message only if the query throws; when nothing matches, queryForFirst
        // replaces it with null.
        Message message = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            queryBuilder.orderBy("sendTime", false);

            //条件集合[接收用户ID为toUserID]并且[ type]为1
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID);
            where.and();
            where.eq("todoType", 1);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            message = msgDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * 根据关键字来查询消息列表
     *
     * @param keyword 关键字
     * @return 消息列表
     */
    public List<Message> getMessageSearchResult(String keyword, int userID) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            //按照消息的发送时间降序
            queryBuilder.orderBy("sendTime", false);

            // The keyword is placed between % signs, so any % or _ inside it acts as a LIKE
            // wildcard rather than a literal character.
            Where<Message, Integer> where = queryBuilder.where();
            where.like("title", "%" + keyword + "%");
            where.and();
            where.eq("toUserID",userID);

            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 根据消息类型获取其他消息列表
     * 按发送时间降序
     *
     * @param tyepId  消息类型
     * @param moduleId
     * @param page    页数
     *                return 消息列表
     */
    public List<Message> getOtherMessages(int tyepId, int moduleId, int userID, int page) {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            //按照消息的发送时间降序
            queryBuilder.orderBy("sendTime", false);

            // The page size is fixed at 10: page 2 gives offset 10 and rows 11 to 20, while page 0
            // or less returns all rows.
            if (page > 0) {
                queryBuilder.limit(10L);
                queryBuilder.offset((page - 1) * 10L);
            }
            //条件集合[接收用户ID为toUserID]并且[ type]为tyepId并且发布模块为moduleId
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID",userID);
            where.and();
            where.eq("typeID",tyepId);
            where.and();
            where.eq("bizModuleID",moduleId);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            messages = msgDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 删除所有的消息通知
     */
    public void deleteNotidication() {
        try {
            // notidication表中的数据.只有待办的才保留
            DeleteBuilder<Message, Integer> deleteBuilder = msgDao.deleteBuilder();
            deleteBuilder.where().notIn("todoType", 1, 2, 3);
            PreparedDelete<Message> pq = deleteBuilder.prepare();
            int count = msgDao.delete(pq);
            Log.log(TAG, "删除消息通知条数:" + count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将同一个模块的所有消息修改成已读状态
     *
     * @param moduleId 模块类型
     */
    public void updateAll(int moduleId, int userID) {
        UpdateBuilder<Message, Integer> update = msgDao.updateBuilder();
        try {
            // A single UPDATE sets isRead to 1 on every row of this user and module, whether
            // already read or not.
            update.updateColumnValue("isRead", 1).where().eq("toUserID", userID).and().eq("bizModuleID", moduleId);
            PreparedUpdate<Message> p = update.prepare();
            msgDao.update(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * 根据模块id和当前登录者的id获取本地最早的一条消息
     *
     * @param moduleId 模块id
     * @param userID   接收用户id
     * @return 消息
     */
    public Message getMinUpdateTime(int moduleId, int userID) {
        // Follows the same pattern as getToDoMessage(int): an empty Message on error, and null
        // when the user has no message in the module.
        Message message = new Message();
        try {
            QueryBuilder<Message, Integer> queryBuilder = msgDao.queryBuilder();
            // Ascending sendTime makes the first row the earliest message stored locally.
            queryBuilder.orderBy("sendTime", true);
            //条件集合[接收用户ID为userID]并且[模块为moduleId]
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("toUserID", userID);
            where.and();
            where.eq("bizModuleID", moduleId);
            PreparedQuery<Message> pq = queryBuilder.prepare();
            message = msgDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }


}
