/*
 * Provides one shared ORMLite SQLite helper for the app's database, creating every entity table
 * when the database file is first made and handing out cached DAOs. getInstance(Context) must run
 * once before the no-argument getInstance() returns anything but null. findDao looks up a DAO per
 * entity class and reuses it on later calls.
 */
package com.dordator.peacock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.ContactHistory;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.MessageSearchHistory;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.DBmodel.NotificationType;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.DBmodel.RTXDetailPullTime;
import com.dordator.peacock.DBmodel.SettingModel;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final static String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "HuaXiaMobileOA.db";
	private static final int DATABASE_VERSION = 1;
	private Context mContext;
	// Created lazily by getInstance(Context); later calls ignore their context argument and return
	// this same object.
	private static DatabaseHelper databaseHelper;
	// Holds the DAOs already handed out, searched by data class and guarded by synchronizing on
	// this helper.
	private final List<Dao<?, ?>> daos = new ArrayList<Dao<?, ?>>();

	private DatabaseHelper(Context context) {
		// DATABASE_VERSION is 1, so onUpgrade runs only after it is raised, and onUpgrade changes
		// no tables.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public static DatabaseHelper getInstance(Context context) {
		if( databaseHelper == null ) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}
	public static DatabaseHelper getInstance() {
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			// Tables are created in this order; an SQLException stops at the failing class, so the
			// later tables are not created and the error is only logged.
			TableUtils.createTableIfNotExists(connectionSource, LoginInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Desktop.class);
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.createTableIfNotExists(connectionSource, Dept.class);
			TableUtils.createTableIfNotExists(connectionSource, Common.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, SettingModel.class);
			TableUtils.createTableIfNotExists(connectionSource, MyCollectEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageSearchHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageStat.class);
			TableUtils.createTableIfNotExists(connectionSource, UnreadMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, UnreadMessageStat.class);
			TableUtils.createTableIfNotExists(connectionSource, RTXDetailPullTime.class);
			TableUtils.createTableIfNotExists(connectionSource, NotificationType.class);
			TableUtils.createTableIfNotExists(connectionSource, RTXContent.class);
			Log.log(TAG, "createDB创建数据库成功");
		} catch (SQLException e) {
			Log.log(TAG, "craeteDB创建数据库成失败");
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases" + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {

	}

	// The result is cast to D without a check, so the caller's DAO type must match what getDao
	// returns for clazz.
	public <D extends Dao<T, ?>, T> D findDao(Class<T> clazz) throws SQLException {
		Dao<?, ?> dao = null;
		synchronized (this) {
			for (Dao<?, ?> d : daos) {
				// Matching on the DAO's data class keeps at most one cached DAO per entity class.
				if( clazz.equals(d.getDataClass()) ) {
					dao = d;
					break;
				}
			}
			if( dao == null ) {
				// The first request for a class builds its DAO through getDao and caches it while
				// the lock is still held, so two threads cannot add duplicates.
				dao = getDao(clazz);
				daos.add(dao);
			}
		}
		return (D) dao;
	}
}
