package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * RTX聊天记录(MessageStat, 表Message)的数据库操作
 * 每条记录属于一个登录用户(toUserID)的一个会话(partner)
 */
public class RTXOperateDao {
	public static final String TAG = "RTXOperateDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MessageStat, Integer> rtxDao;

	public RTXOperateDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			rtxDao = helper.findDao(MessageStat.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同一会话中与stat相同的记录(发送人、发送时间、文字内容都相同)
	 */
	private QueryBuilder<MessageStat, Integer> sameMessage(MessageStat stat) throws SQLException {
		QueryBuilder<MessageStat, Integer> queryBuilder = rtxDao.queryBuilder();
		Where<MessageStat, Integer> where = queryBuilder.where();
		where.eq(MessageStat.TOUSERID, stat.toUserID).and().eq(MessageStat.FROMUSERID, stat.fromUserID);
		where.and();
		eqOrNull(where, MessageStat.PARTNER, stat.partner);
		where.and();
		eqOrNull(where, MessageStat.SENDTIME, stat.sendTime);
		where.and();
		eqOrNull(where, MessageStat.CONTENT, stat.content);
		return queryBuilder;
	}

	private static void eqOrNull(Where<MessageStat, Integer> where, String column, String value)
			throws SQLException {
		if (value == null) {
			where.isNull(column);
		} else {
			where.eq(column, new SelectArg(value));
		}
	}

	/**
	 * 保存一条聊天记录. 重复拉取到的相同记录不再保存
	 */
	public void saveRTXMessage(MessageStat stat) throws SQLException {
		if (sameMessage(stat).queryForFirst() == null) {
			rtxDao.create(stat);
		}
	}

	/**
	 * 已保存的与stat相同的记录的_id, 没有时为-1
	 */
	public int queryRTXMessage_id(MessageStat stat) throws SQLException {
		MessageStat saved = sameMessage(stat).orderBy("_id", false).queryForFirst();
		return saved == null ? -1 : saved._id;
	}

	/**
	 * 某用户某会话的聊天记录条数
	 */
	public int getMessageStatsCount(int toUserID, String partner) {
		int count = 0;
		try {
			count = (int) rtxDao.queryBuilder().where().eq(MessageStat.TOUSERID, toUserID).and()
					.eq(MessageStat.PARTNER, new SelectArg(partner)).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 按页从最新往前取某会话的聊天记录, 每页内按时间升序(最新的在最后)
	 * 例: count 25, num 10: 第1页是第16到25条, 第2页第6到15条, 第3页第1到5条, 第4页为空
	 *
	 * @param count 该会话的记录总数(getMessageStatsCount)
	 * @param page  页码, 从1开始
	 * @param num   每页条数
	 */
	public List<MessageStat> getMessageStats(int toUserID, String partner, int count, int page, int num) {
		List<MessageStat> stats = new ArrayList<MessageStat>();
		long offset = (long) count - (long) page * num;
		long limit = num;
		if (offset < 0) {
			limit = num + offset;
			offset = 0;
		}
		if (limit <= 0) {
			return stats;
		}
		try {
			QueryBuilder<MessageStat, Integer> queryBuilder = rtxDao.queryBuilder();
			queryBuilder.orderBy(MessageStat.SENDTIME, true).orderBy("_id", true);
			queryBuilder.offset(offset).limit(limit);
			queryBuilder.where().eq(MessageStat.TOUSERID, toUserID).and().eq(MessageStat.PARTNER, new SelectArg(partner));
			stats = rtxDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * 按关键字查询某用户的聊天记录, 按发送时间降序
	 */
	public List<MessageStat> getRTXSearchResult(String keyword, int userID) {
		List<MessageStat> stats = new ArrayList<MessageStat>();
		try {
			QueryBuilder<MessageStat, Integer> queryBuilder = rtxDao.queryBuilder();
			queryBuilder.orderBy(MessageStat.SENDTIME, false);
			queryBuilder.where().like(MessageStat.CONTENT, new SelectArg("%" + keyword + "%")).and()
					.eq(MessageStat.TOUSERID, userID);
			stats = rtxDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * 删除所有的RTX聊天记录
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<MessageStat, Integer> deleteBuilder = rtxDao.deleteBuilder();
			int count = deleteBuilder.delete();
			Log.log(TAG, "删除RTX聊天记录条数:" + count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
