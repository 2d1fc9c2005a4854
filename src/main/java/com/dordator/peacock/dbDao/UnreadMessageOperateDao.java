package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.model.response.MailInfoResult;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

/**
 * 消息模块未读统计(UnreadNotificationStat)的数据库操作
 * 每个接收人、每个模块、每种待办类型一行
 */
public class UnreadMessageOperateDao {
	public static final String TAG = "UnreadMessageOperateDao";
	/** 邮件在统计表中的类型ID(消息列表按typeID 1 显示邮件图标) */
	public static final int TYPEID_MAIL = 1;

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<UnreadMessage, Integer> unreadDao;

	public UnreadMessageOperateDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			unreadDao = helper.findDao(UnreadMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询某接收人某模块某待办类型的未读统计
	 *
	 * @param bizModuleID 模块ID
	 * @param toUserID    接收人ID
	 * @param todoType    待办类型(0为普通消息)
	 * @return 统计行, 没有时为null
	 */
	public UnreadMessage queryUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
		return unreadDao.queryBuilder().where().eq(UnreadMessage.BIZMODULEID, bizModuleID).and()
				.eq(UnreadMessage.TOUSERID, toUserID).and().eq(UnreadMessage.TODOTYPE, todoType).queryForFirst();
	}

	public void updateUnreadMessage(UnreadMessage unread) throws SQLException {
		unreadDao.update(unread);
	}

	/** _id为0时新增, 否则更新该行 */
	public void createOrupdate(UnreadMessage unread) throws SQLException {
		unreadDao.createOrUpdate(unread);
	}

	/**
	 * 保存邮箱的未读邮件数和最近一封未读邮件, 记在桌面上邮件模块(类型1)那一行, 与该模块的消息同一行;
	 * 桌面上没有邮件模块时不保存
	 */
	public void saveUnreadMail(MailInfoResult mailInfo, int userID) {
		try {
			Desktop mail = helper.findDao(Desktop.class).queryBuilder().where().eq("typeID", TYPEID_MAIL)
					.queryForFirst();
			if (mail == null) {
				return;
			}
			UnreadMessage unread = queryUnreadMessage(mail.module_id, userID, 0);
			if (unread == null) {
				unread = new UnreadMessage();
				unread.typeID = TYPEID_MAIL;
				unread.bizModuleID = mail.module_id;
				unread.toUserID = userID;
				unread.todoType = 0;
				unread.moduleName = mail.name;
				unread.moduleIcon = mail.message_icon;
				unread.title = "";
			}
			unread.count = mailInfo.unreadMailCount;
			unread.gotoURL = mailInfo.url;
			if (mailInfo.lastUnreadMailInfo != null) {
				unread.title = mailInfo.lastUnreadMailInfo.subject == null ? "" : mailInfo.lastUnreadMailInfo.subject;
				unread.content = unread.title;
				unread.sendTime = mailInfo.lastUnreadMailInfo.data;
				unread.updateTime = mailInfo.lastUnreadMailInfo.data;
			}
			unreadDao.createOrUpdate(unread);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有的消息通知统计, 只保留待办的
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<UnreadMessage, Integer> deleteBuilder = unreadDao.deleteBuilder();
			deleteBuilder.where().notIn(UnreadMessage.TODOTYPE, 1, 2, 3);
			int count = unreadDao.delete(deleteBuilder.prepare());
			Log.log(TAG, "删除消息统计条数:" + count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
