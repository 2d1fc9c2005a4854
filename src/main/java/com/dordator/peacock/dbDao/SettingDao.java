package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.SettingModel;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.model.Setting;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒设置表(NotificationSetting)的操作, 表中保存关闭提醒的模块
 */
public class SettingDao {
	public static final String TAG = "SettingDao";
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<SettingModel, Integer> settingDao;

	public SettingDao(Context mContext) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			settingDao = helper.findDao(SettingModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 全部设置 */
	public List<Setting> getSettings() {
		List<Setting> settings = new ArrayList<Setting>();
		try {
			for (SettingModel model : settingDao.queryForAll()) {
				settings.add(new Setting(model.title, model.isOpen, model.orderIndex));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return settings;
	}

	/**
	 * 删除所有设置
	 * @return 删除条数, 出错时为-1
	 */
	public int deleteSetting() {
		try {
			return settingDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 保存一条设置
	 * @return 新行的_id, 出错时为-1
	 */
	public long saveSetting(Setting setting) {
		SettingModel model = new SettingModel();
		model.title = setting.title;
		model.isOpen = setting.isOpen;
		model.orderIndex = setting.orderIndex;
		try {
			settingDao.create(model);
			return model._id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 模块是否打开消息提醒, 没有设置的模块为打开
	 */
	public boolean getIsOpen(int moduleID) {
		try {
			SettingModel model = settingDao.queryBuilder().where().eq("orderIndex", moduleID).queryForFirst();
			return model == null || model.isOpen == 1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
}
