package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * RTX会话列表(UnreadMessageStat)的数据库操作
 * 每个登录用户(toUserID)、每个会话(partner)一行
 */
public class UnreadRTXOperateDao {
	public static final String TAG = "UnreadRTXOperateDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<UnreadMessageStat, Integer> statDao;

	public UnreadRTXOperateDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			statDao = helper.findDao(UnreadMessageStat.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询某用户的某个会话
	 *
	 * @param userID  当前登录用户ID
	 * @param partner 会话成员ID组合, 如"7;12"
	 * @return 会话行, 没有时为null
	 */
	public UnreadMessageStat queryUnreadMessageStat(int userID, String partner) throws SQLException {
		return statDao.queryBuilder().where().eq(UnreadMessageStat.TOUSERID, userID).and()
				.eq(UnreadMessageStat.PARTNER, new SelectArg(partner)).queryForFirst();
	}

	public void update(UnreadMessageStat stat) {
		try {
			statDao.update(stat);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** _id为0时新增, 否则更新该行 */
	public void createOrupdate(UnreadMessageStat stat) throws SQLException {
		statDao.createOrUpdate(stat);
	}

	/**
	 * 获取某用户的会话列表, 按更新时间降序
	 *
	 * @param userID 当前登录用户ID
	 * @param top    true 只取置顶的会话, false 只取未置顶的
	 */
	public List<UnreadMessageStat> getUnreadMessageStats(int userID, boolean top) {
		List<UnreadMessageStat> stats = new ArrayList<UnreadMessageStat>();
		try {
			QueryBuilder<UnreadMessageStat, Integer> queryBuilder = statDao.queryBuilder();
			queryBuilder.orderBy(UnreadMessageStat.UPDATETIME, false);
			if (top) {
				queryBuilder.where().eq(UnreadMessageStat.TOUSERID, userID).and()
						.eq(UnreadMessageStat.ORDERINTOP, 1);
			} else {
				queryBuilder.where().eq(UnreadMessageStat.TOUSERID, userID).and()
						.ne(UnreadMessageStat.ORDERINTOP, 1);
			}
			stats = statDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * 删除所有的RTX会话
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<UnreadMessageStat, Integer> deleteBuilder = statDao.deleteBuilder();
			int count = deleteBuilder.delete();
			Log.log(TAG, "删除RTX会话条数:" + count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
