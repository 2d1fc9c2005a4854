/*
 * Maintains the local contact table, which holds one Contact per person and is keyed by the userID
 * column (filled from Contact.id) beside the local _id. Bulk loads go through addJsonContact,
 * which splits the list into chunks of at most 100, and add, which turns each chunk into a single
 * raw INSERT ... SELECT ... UNION ALL statement. addContact, upContact and dlContact instead run
 * their loop inside ORMLite's callBatchTasks. Lookups go by userID, department or a text search,
 * and the profile methods map a MyProfileEntity onto a Contact. Errors are printed, and the
 * methods then return null, 0 or an empty list.
 */
package com.dordator.peacock.dbDao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.model.MyProfileEntity;
import com.dordator.peacock.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactDao {
	private static final String TAG = "ContactDao";
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<Contact, Integer> dao;
	private Context mContext;
	
	@SuppressWarnings("unchecked")
	public ContactDao(Context mContext) {
		this.mContext = mContext;
		try {
			if(helper==null)
				helper = DatabaseHelper.getInstance(mContext);
			dao = (Dao<Contact, Integer>) helper.findDao(Contact.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** 删除联表 */
	public void deleteJoinTable(){
		try {
			// This drops the table named newcontact outright with raw SQL.
			dao.executeRaw("drop table newcontact");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** 删除联系人中相同的数据 */
	public void deleteSamedate(){
		try {
			// For each userid that appears more than once, this removes only the row with the
			// smallest _id. Rows at _id 3 and 7 for userid 5 lose _id 3, and a userid with three
			// rows still has two after one run.
			dao.executeRaw("delete from contact where _id in (select min (_id) as id from contact group by userid having count(userid)>1)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** 转义单引号后加上引号，作为SQL字符串值 */
	private static String quote(Object value) {
		// Quoting "O'Neil" gives 'O''Neil', and a null becomes the text 'null' because
		// String.valueOf prints null that way.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/** 联表 插入联系人数据 */
	public void add(List<Contact> contactsSub) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into Contact ")
		.append("(updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,deptName,email,firstName,title,workPhone,sign,fullPinYinName,lastName,phone,person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable) ");
		for(Contact nc:contactsSub){
			// Null names turn into "null" and are then stripped, so a null last name with first
			// "Wei" gives "Wei".
			nc.all_name = String.valueOf(nc.last_name).replace("null", "") + String.valueOf(nc.first_name).replace("null", "");
			// Every argument is already a quoted String, so MessageFormat inserts it as is, and
			// the fullPinYinName column receives person_id_mdm.
			String sql = MessageFormat.
					format("select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23} union all ",
							quote(nc.update_time), quote(nc.addr), quote(nc.all_name), quote(nc.avatar), quote(nc.avatar_big), quote(nc.birthday), quote(nc.delete_time), quote(nc.dept_name), quote(nc.email), quote(nc.first_name), quote(nc.title), quote(nc.tel), quote(nc.sign), quote(nc.person_id_mdm), quote(nc.last_name), quote(nc.mobile), quote(nc.person_code_mdm), quote(nc.job_level), quote(nc.is_delete), quote(nc.status), quote(nc.id), quote(nc.gender), quote(nc.dept_id), quote(nc.unavailable)
					);
			sb.append(sql);
		}
		String subSql = sb.toString();
		 // This cuts the trailing " union all " so the statement ends at the last select, which
		 // works because addJsonContact never passes an empty list.
		 subSql = subSql.substring(0, subSql.length()-(" union all ").length());
		subSql = subSql + ";";
        try {
			dao.executeRaw(subSql);
			Log.log(TAG, "插入联系人到new表成功" + subSql);
		} catch (SQLException e) {
			Log.log(TAG, "插入联系人到new表失败");
			e.printStackTrace();
		}
	}

	public void addJsonContact(List<Contact> contacts ){
		// A list of 250 is added as 0–100 and 100–200 and then the 200–250 remainder, while an
		// empty list adds nothing.
		if(contacts.size()<100&&contacts.size()>0){
			List<Contact> subContactList = contacts.subList(0,contacts.size());
			add(subContactList);
		}else if(contacts.size()>=100){
			for(int i=0;i<(contacts.size()/100);i++){
				List<Contact> subContactList = contacts.subList(i*100,(i+1)*100);
				add(subContactList);
			}
			if(contacts.size()%100!=0){
				List<Contact> subContactList = contacts.subList(contacts.size()/100*100,contacts.size());
				add(subContactList);
			}
		}
	}
	public void addContact(final List<Contact> contacts){
		try {
			// callBatchTasks runs the whole loop as one ORMLite batch instead of one call per row.
			dao.callBatchTasks(new Callable<Void>(){

				@Override
				public Void call() throws Exception {
					int i = 0;
					try {
			            for(Contact nc:contacts) {
			            	if(nc != null) {
			            		// all_name is last plus first with "null" removed, and first_name
			            		// must be non-null when last_name is empty.
			            		if(TextUtils.isEmpty(nc.last_name)) {
			            			nc.all_name = nc.first_name.replace("null", "");
			            		} else if(TextUtils.isEmpty(nc.first_name)) {
			            			nc.all_name = nc.last_name.replace("null", "");
			            		} else {
			            			nc.all_name = nc.last_name.replace("null", "") + nc.first_name.replace("null", "");
			            		}
			            		Log.log(TAG, "新插入联系人=" + i++);
			            		// createIfNotExists skips a contact whose ORMLite id already
			            		// exists in the table.
			            		dao.createIfNotExists(nc);
			            	}
						}
			            return null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
		    	}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void upContact(final List<Contact> contacts){
		try {
			dao.callBatchTasks(new Callable<Void>(){

				@Override
				public Void call() throws Exception {
					Contact nc;
					int i = 0;
					try {
			            for(Contact nc_more:contacts) {
			            	if(nc_more != null) {
			            		if(TextUtils.isEmpty(nc_more.last_name)) {
			            			nc_more.all_name = nc_more.first_name.replace("null", "");
			            		} else if(TextUtils.isEmpty(nc_more.first_name)) {
			            			nc_more.all_name = nc_more.last_name.replace("null", "");
			            		} else {
			            			nc_more.all_name = nc_more.last_name.replace("null", "") + nc_more.first_name.replace("null", "");
			            		}
			            		Log.log(TAG, i++ +"更新联系人=" + nc_more.id);
			            		nc = new Contact();
			            		// The existing row is found by matching the userID column against
			            		// the incoming id, and a contact with no match is inserted
			            		// instead.
			            		nc = dao.queryBuilder().where().eq("userID", nc_more.id).queryForFirst();
			            		if(nc == null) {
			            			dao.createIfNotExists(nc_more);
			            			continue;
			            		}
			            		// Copying the stored _id makes update overwrite that existing row
			            		// with all the incoming fields.
			            		nc_more._id = nc._id;
			            		dao.update(nc_more);
			            	}
						}
			            return null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
		    	}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除一批数据
	 * @param contacts
	 */
	public void dlContact(final List<Contact> contacts){
		try {
			dao.callBatchTasks(new Callable<Void>(){

				@Override
				public Void call() throws Exception {
					int i = 0;
					try {
			            for(Contact nc:contacts) {
			            	// This removes every row with that userid, duplicates included.
			            	dao.executeRaw("delete from contact where userid = " + nc.id);
			            	Log.log(TAG, i++ + "删除联系人=" + nc.id);
						}
						return null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
		    	}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public int getUserDept(String userID){
	  	Contact con = null;
			try {
				con = dao.queryBuilder().where().eq("userID", userID).queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The result is 0 both when no contact matches and when the query throws.
			return con != null ? con.dept_id : 0;
	  }
	

	/**
	 * 查询部门所有人员信息
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<Contact> getUserDeptAllPerson(int userDeptID) {

		ArrayList<Contact> accountsList = new ArrayList<Contact>();
		try {
			// This uses the same ordering as the common contact list, jobLevel descending and then
			// person_code_mdm ascending.
			accountsList = (ArrayList<Contact>) dao.queryBuilder().orderBy("jobLevel", false).orderBy("person_code_mdm", true).where().eq("deptID", userDeptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return accountsList;
	}
	
	
	
	/** 添加个人Profile */
	public long insertProfile(MyProfileEntity mEntity) {

		long id = 0;
		try {
			// With -1, no _id is set, so the database assigns one, and create returns the number
			// of rows it created, not the new key.
			id = dao.create(getProfileVales(-1, mEntity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	public Contact getProfileVales(int _id, MyProfileEntity mEntity) {

		Contact con = new Contact();
		// A value of -1 means new row, and any other value targets an existing _id for update.
		if (_id != -1)
			con._id = _id;
		con.id = mEntity.id;
		con.first_name = mEntity.first_name;
		con.last_name = mEntity.last_name;
		con.avatar = mEntity.avatar;
		con.dept_id = mEntity.dept_id;
		con.dept_name = mEntity.dept_name;
		con.title = mEntity.title;
		con.gender = mEntity.gender;
		con.mobile = mEntity.mobile;
		con.tel = mEntity.tel;
		con.sign = mEntity.sign;
		con.addr = mEntity.addr;
		con.email = mEntity.email;
		con.birthday = mEntity.birthday;
		con.delete_time = "";
		
		String last="";
		// A null or literal "null" part is left out, so last "Zhang" with first "null" gives
		// all_name "Zhang".
		if(mEntity.last_name!=null && !mEntity.last_name.equals("null")){
			last=mEntity.last_name;
		}
		
		String first="";
		if(mEntity.first_name!=null && !mEntity.first_name.equals("null")){
			first=mEntity.first_name;
		}
		con.all_name = last+first;
		
		con.is_delete = mEntity.is_delete;
		con.job_level = mEntity.job_level;
		con.status = mEntity.status;
		con.update_time = mEntity.update_time;
		con.person_id_mdm = mEntity.person_id_mdm;
		con.person_code_mdm = mEntity.person_code_mdm;
		con.unavailable = mEntity.unavailable;
		
		return con;
	}

	/** 更新个人Profile */
	public void updateProfile(int _id, MyProfileEntity mEntity) {
		try {
			dao.update(getProfileVales(_id, mEntity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateProfile(String sign, String addr) {
		try {
			LoginDao loginDao=new LoginDao(mContext);
			// The current login's userID comes from LoginDao, and only sign and addr change on its
			// contact row.
			int userId=loginDao.queryLoginData().userID;
			Contact contact=queryUserIdData(userId);
			if(contact!=null){
				contact.sign=sign;
				contact.addr=addr;
				dao.update(contact);				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Contact queryUserIdData(int userID){
		Contact con = null;
		try {
			con = dao.queryBuilder().where().eq("userID", userID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return con;
	}
	
	
	public Contact queryUserNameData(String userName){
		Contact con = null;
		try {
			con = dao.queryBuilder().where().eq("fullPinYinName", userName).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return con;
	}
	
	/**
	 * 通过原来数据库获取搜索结果
	 * @param search  搜索的内容
	 * @return  返回筛选的集合
	 */
	public List<Contact> getContactSearchResultPerson(String search) {  
		List<Contact> list = new ArrayList<Contact>();
		try {
				// A row matches when the text appears anywhere in the pinyin name, phone,
				// department name or full name.
				list = dao.queryBuilder().orderBy("jobLevel", false)
						.orderBy("person_code_mdm", true).where()
						.like("fullPinYinName", "%" + search + "%").or().like("phone", "%" + search + "%").or().like("deptName", "%" + search + "%").or().like("fullName", "%" + search + "%").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查出联系人，用于取其某项属性值，如avatar
	 * @param userId
	 * @throws SQLException 
	 */
	public Contact getContactAttr(int userId) throws SQLException{
	    // Unlike the other lookups, this one passes SQLException to the caller, and it returns
	    // null when no row has that userID.
	    QueryBuilder<Contact,Integer> qb=dao.queryBuilder();
	    
	    Where<Contact,Integer> where=qb.where();
	    where.eq("userID", userId);

	    PreparedQuery<Contact> pq=qb.prepare();
		Contact retContact=dao.queryForFirst(pq);
		
		return retContact;
	}
	
	/**
	 * item is a column name and value is compared for equality, and the first matching row or null
	 * is returned.
	 */
	public Contact getContactAttrFromString(String item, String value) throws SQLException{
	    QueryBuilder<Contact, ?> qb=dao.queryBuilder();
	    
	    Where<Contact, ?> where=qb.where();
	    where.eq(item, value);

	    PreparedQuery<Contact> pq=qb.prepare();
		Contact retContact=dao.queryForFirst(pq);
		
		return retContact;
	}

}
