/*
 * Keeps the contact-search keyword history per userID in an ORMLite table of ContactHistory rows
 * holding keyword, count and time. saveContactSearchHistory copies the given record through
 * getHistory and then either updates the row with the given id or inserts a new one. The other
 * methods find, delete or re-time a record by userID and keyword, and getCantactSearchHistor lists
 * a user's history with the newest time first. SQL errors are printed and not passed on to the
 * caller.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.ContactHistory;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactHistoryDao {
	private final static String TAG = "ContactHistoryDao";
	DatabaseHelper helper=DatabaseHelper.getInstance();
	private Dao<ContactHistory,Integer> dao;

	@SuppressWarnings("unchecked")
	public ContactHistoryDao(Context mContext) {
		try {
			if(helper==null)
				helper = DatabaseHelper.getInstance(mContext);

			dao=(Dao<ContactHistory, Integer>) helper.findDao(ContactHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
/**
 * 保存通讯录搜索结果	
 * @param msh
 * @return
 */
	public long saveContactSearchHistory(ContactHistory msh) {
	 long saveId = 0;	
	 ContactHistory mContactHistory = new ContactHistory();
	 // The copy has no id, so the caller's id is set on it only on the update path.
	 mContactHistory = getHistory(msh);
		// An id greater than 0 marks an existing row whose count, keyword, userID and time get
		// overwritten, and 0 or a negative id inserts a new row.
		if(msh.id > 0){//msh已经存在 update时间;
		  mContactHistory.id = msh.id;
		  try {
			dao.update(mContactHistory);
			Log.log(TAG, "update()改变时间");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		}else {//如果不存在,添加搜索历史搜索记录;
		try {
			dao.create(mContactHistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		}	
		return saveId;
	}
	
 /**
  * Only count, keyword, userID and time are copied, and id is left at its default so create can
  * assign one.
  */
 public ContactHistory getHistory(ContactHistory msh){
    ContactHistory ch = new ContactHistory();
	ch.count = msh.count;
    ch.keyword = msh.keyword;	
    ch.userID = msh.userID; 
    ch.time = msh.time;
    Log.log(TAG, "点击item时ch.timt="+ch.time);
    return ch;  
 }

 
	 /*
	 * 通过userID和关键字删除记录
	 */
	public int deleteContactSearchHistory(int userID,String keyword) {
		int showDeleteId = 0;
		ContactHistory mconContactHistory = new ContactHistory();
		try {
			mconContactHistory = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", keyword).queryForFirst();
		    // delete returns how many rows it removed, and that count is what this method returns.
		    showDeleteId = dao.delete(mconContactHistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return showDeleteId;
	}

 /**
  * 通过关键子和真实id来更新搜索记录时间
  * @param time
  * @param userid
  * @param keyword
  */
	public void updateContactHistoryTime(String time, int userid, String keyword) {
		try {
			ContactHistory ch = new ContactHistory();
			ch = dao.queryBuilder().where().eq("keyword", keyword).and()
					.eq("userID", userid).queryForFirst();
			// Only time changes here, and the other columns keep their stored values.
			ch.time = time;// 将休改变后的时间重新赋给原来的ContactHistory对象,再update更新已经存在该条搜索记录的时间
			dao.update(ch);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
 /**
  * 查询通讯录搜索结果是否存在
  * @param userID
  * @param keyword
  * @return
  */
	public List<ContactHistory> querySearchKeyWordExist_contact(int userID,
			String keyword) {
		List<ContactHistory> list = new ArrayList<ContactHistory>();
		try {
			// Callers test whether the list is empty to see if the keyword exists, and the list
			// can hold more than one row for the same pair.
			list = dao.queryBuilder().where().eq("userID", userID).and()
					.eq("keyword", keyword).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 通过搜索关键字查询记录
	 * @param keyword  关键字
	 * @return
	 */
	public ContactHistory querySearchkey(int userID,String keyword) {
		ContactHistory con = new ContactHistory();
		try {
				// The result is null when no record matches, and the blank ContactHistory is
				// returned only when the query throws.
				con = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", keyword).queryForFirst() ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return con;
	}
	 

	/**
	 * 通过userID查询所有搜索记录
	 * 
	 * @param userID
	 * @return
	 */
	public List<ContactHistory> getCantactSearchHistor(int userID) {
		List<ContactHistory> list = new ArrayList<ContactHistory>();
		try {
			// Results are sorted by the stored time value in descending order, so the most recent
			// search comes first.
			list = dao.queryBuilder().orderBy("time", false).where()
					.eq("userID", userID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
