package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.RTXDetailPullTime;
import com.dordator.peacock.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * RTX会话详情的拉取时间(RTXDetailPullTime)的数据库操作
 * 每个登录用户(userID)、每个会话(key 即 partner)一行
 */
public class RTXDetailPullTimeDao {
	public static final String TAG = "RTXDetailPullTimeDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<RTXDetailPullTime, Integer> pullTimeDao;

	public RTXDetailPullTimeDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			pullTimeDao = helper.findDao(RTXDetailPullTime.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 该会话的拉取时间行, 没有时为null
	 */
	public RTXDetailPullTime getPullTime(String partner, int userID) throws SQLException {
		return pullTimeDao.queryBuilder().where().eq(RTXDetailPullTime.PULLTIME_KEY, new SelectArg(partner)).and()
				.eq(RTXDetailPullTime.PULLTIME_USERID, userID).queryForFirst();
	}

	/**
	 * 该会话上次拉取详情时服务器返回的时间, 从未拉取过(或查询失败)时为""
	 */
	public String getRTXDetailPullTime(String partner, int userID) {
		String lastTime = "";
		try {
			RTXDetailPullTime pullTime = getPullTime(partner, userID);
			if (pullTime != null && pullTime.lastTime != null) {
				lastTime = pullTime.lastTime;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lastTime;
	}

	/** _id为0时新增, 否则更新该行 */
	public void createOrupdate(RTXDetailPullTime pullTime) throws SQLException {
		pullTimeDao.createOrUpdate(pullTime);
	}
}
