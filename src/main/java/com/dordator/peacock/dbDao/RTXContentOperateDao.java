package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * RTX消息体(RTXContent)的数据库操作
 * 一条RTX消息(Message表的_id, 即message_id)可有多个消息体: 文字、图片、文件
 */
public class RTXContentOperateDao {
	public static final String TAG = "RTXContentOperateDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	// RTXContent没有主键, 只能用查询/删除构造器和create
	private Dao<RTXContent, Void> contentDao;

	public RTXContentOperateDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			contentDao = helper.findDao(RTXContent.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存一个消息体. 同一条消息重复拉取时, 已存在的相同消息体不再保存
	 */
	public void saveRTXContent(RTXContent content) throws SQLException {
		Where<RTXContent, Void> where = contentDao.queryBuilder().where();
		where.eq(RTXContent.MESSAGE_ID, content.message_id).and().eq(RTXContent.TYPE, content.type);
		where.and();
		eqOrNull(where, RTXContent.TEXT, content.text);
		where.and();
		eqOrNull(where, RTXContent.URL, content.url);
		where.and();
		eqOrNull(where, RTXContent.NAME, content.name);
		if (where.queryForFirst() == null) {
			contentDao.create(content);
		}
	}

	private static void eqOrNull(Where<RTXContent, Void> where, String column, String value)
			throws SQLException {
		if (value == null) {
			where.isNull(column);
		} else {
			where.eq(column, new SelectArg(value));
		}
	}

	/**
	 * 获取一条消息的所有消息体, 按保存顺序
	 *
	 * @param msg_id 消息在Message表中的_id
	 */
	public List<RTXContent> getContentList(int msg_id) {
		List<RTXContent> contents = new ArrayList<RTXContent>();
		try {
			contents = contentDao.queryBuilder().where().eq(RTXContent.MESSAGE_ID, msg_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contents;
	}

	/**
	 * 删除所有的RTX消息体
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<RTXContent, Void> deleteBuilder = contentDao.deleteBuilder();
			int count = deleteBuilder.delete();
			Log.log(TAG, "删除RTX消息体条数:" + count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
