/*
 * Stores each login's frequently used contacts in an ORMLite table of Common rows, and scopes
 * every read and write by the current login's user ID from Constants.loginInfo. data copies a
 * Contact into a new Common and stamps it with a detail_common_id and the owning login_id.
 * addCommon persists that copy, and the query and delete methods filter on login_id so that one
 * login never sees another login's rows. Rows whose login_id is null or 0 have no owner, and
 * queryLoginBool or oldDate hands them to the current login. On an SQLException each method prints
 * the trace and returns its default.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommonDao {
	private static final String TAG = "CommonDao";
	/**
	 * The no-argument getInstance is tried first, and the constructor falls back to the Context
	 * variant only when that gives null.
	 */
	DatabaseHelper helper=DatabaseHelper.getInstance();
	private Dao<Common,Integer> dao;
	
	@SuppressWarnings("unchecked")
	public CommonDao(Context mContext) {
		try {
			if(helper==null)
				helper = DatabaseHelper.getInstance(mContext);

			// If findDao throws, dao stays null for the life of this object.
			dao=(Dao<Common, Integer>) helper.findDao(Common.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据当前登录Id查询表中有无当前登录者的数据
	 * @param userId 当前登录数据的用户id
	 * @return  true数据库有属于用户数据  false无数据
	 */
	public Boolean queryBool(int userId){
		// The method stays false both when no row matches and when the query throws.
		Boolean boo = false;
		List<Common> list = new ArrayList<Common>();
		try {
			// Both conditions must hold, so a contact saved as common by a different login does
			// not count for the current one.
			list=dao.queryBuilder().where().eq("userID", userId).and().eq("login_id", Constants.loginInfo.userID).query();
			Log.log(TAG, "queryBool(userId)内查询得到list数>>"+list.size());
			if(list.size()>0){
				boo = true;
			}else {
				boo = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return boo;
	}
	/**
	 * 查询表中是否有无登录的接口，有就更新
	 */
	public void queryLoginBool(){
		List<Common> list = new ArrayList<Common>();
		try {
			// A row with login_id null or 0 has no owner, so each such row is rewritten to belong
			// to the current login.
			list=dao.queryBuilder().where().isNull("login_id").or().eq("login_id", 0).query();
			Log.log(TAG, "queryBool()内查询得到list.size()>>"+list.size());
			if(list.size()>0){
				for(Common com:list){
					com.login_id = Constants.loginInfo.userID;
					dao.update(com);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteCommon(Common mEntity,int common_id){
		
		try {
			// ORMLite deletes by the entity's id field, not by the other columns.
			dao.delete(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void delete(int id) {
		try {
			Common c = new Common();
			// queryForFirst gives the first row with this detail_common_id that belongs to the
			// current login, or null when there is none.
			c = dao.queryBuilder().where().eq("detail_common_id",id).and().eq("login_id", Constants.loginInfo.userID).queryForFirst();
			dao.delete(c);
			Log.log(TAG, "通过detail_common_id删除常用联系人==="+id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public void addCommon(Contact mEntity,int detail_common_id){
		Common c = new Common();
		// data builds the entity itself, so the blank Common from the previous line is replaced.
		c = CommonDao.this.data(mEntity,detail_common_id);
		try {
			dao.create(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Common data(final Contact contact,int detail_common_id){
		
		Common c = new Common();
		c.additional_01 = contact.additional_01;
		c.additional_02 = contact.additional_02;
		c.additional_03 = contact.additional_03;
		c.title_id = contact.title_id;
		c.person_id_mdm = contact.person_id_mdm;
		c.dept_id_mdm = contact.dept_id_mdm;
		c.addr = contact.addr;
		// Literal "null" text is stripped, so "nullMing" becomes "Ming", and contact.all_name must
		// not be null here.
		c.all_name = contact.all_name.replace("null", "");
		c.avatar = contact.avatar;
		c.avatar_big = contact.avatar_big;
		c.birthday = contact.birthday;
		c.delete_time = contact.delete_time;
		c.dept_id = contact.dept_id;
		c.dept_name = contact.dept_name;
		c.email = contact.email;
		c.first_name = contact.first_name;
		c.gender = contact.gender;
		c.id = contact.id;
		c.is_delete = contact.is_delete;
		c.job_level = contact.job_level;
		c.last_name = contact.last_name;
		c.mobile = contact.mobile;
		c.person_code_mdm = contact.person_code_mdm;
		c.sign = contact.sign;
		c.status = contact.status;
		c.tel = contact.tel;
		c.title = contact.title;
		c.unavailable = contact.unavailable;
		c.update_time = contact.update_time;

		c.detail_common_id = detail_common_id;
		// Stamping the current login here is what lets queryCommon and getCommon find the row
		// later.
		c.login_id = Constants.loginInfo.userID;
		
		return c;
	}
	/**
	 * 查询常用联系人 排序条件 职务>序列
	 */
	public List<Common> queryCommon() {
		List<Common> list = new ArrayList<Common>();
		try {
			 // Results come with jobLevel descending, then person_code_mdm ascending, and only for
			 // the current login.
			 list = dao.queryBuilder().orderBy("jobLevel", false).orderBy("person_code_mdm", true).where().eq("login_id", Constants.loginInfo.userID).query();
			 Log.log(TAG, "查询常用联系人"+list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	public Common getCommon(int userid){
		Common c = new Common();
		try {
			// The result is null when nothing matches, and the blank Common is returned only when
			// the query throws.
			c = dao.queryBuilder().where().eq("userID", userid).and().eq("login_id", Constants.loginInfo.userID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
	//查询旧版本数据库中当前登录者没有detail_common_id的数据
	public List<Common> oldCommon() {
		List<Common> list = new ArrayList<Common>();
		try {
			QueryBuilder<Common, Integer> qb = dao.queryBuilder();
			Where<Common, Integer> where = qb.where();
			where.or(where.and(where.eq("login_id", Constants.loginInfo.userID),where.eq("detail_common_id", 0)),where.and(where.eq("login_id", Constants.loginInfo.userID),where.isNull("detail_common_id")));
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<Common> oldDate() {
		List<Common> list = new ArrayList<Common>();
		try {
			// This uses the same unowned-row filter as queryLoginBool, but it returns the rows
			// after claiming them.
			list = dao.queryBuilder().where().isNull("login_id").or().eq("login_id", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(int i=0;i<list.size();i++){
			Common com = new Common();
			com = list.get(i);
			com.login_id = Constants.loginInfo.userID;
			// Each update has its own try, so one failed row does not stop the rest, and an
			// earlier query failure leaves the list empty and skips the loop.
			try {
				dao.update(com);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public void updateDate(Common com) {
		try {
			// This writes every field of com back to the row with the same id.
			dao.update(com);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
