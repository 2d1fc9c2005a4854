package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * OA，回执与未读消息数目统计实体类
 */
@DatabaseTable(tableName = "UnreadMessageStat")
public class UnreadMessageStat implements Serializable {

	/**
	 * Column-name constants for queries. ORMLite names a column after its field by default, so
	 * renaming a field also means changing the matching constant.
	 */
	public static final String _ID = "_id";

	//类型ID
	public static final String TYPEID ="typeID" ;
	
	public static final String COUNT = "count";            //数量
	
	public static final String TITLE = "title";            

	public static final String CONTENT = "content";        

	public static final String SENDTIME = "sendTime";      

	public static final String ORDERINTOP = "orderInTop";  

	public static final String PARTNER = "partner";        

	public static final String FROMUSERID = "fromUserID";  
	
	public static final String FROM_MDM = "fromPinYin";      
	public static final String TO_MDM = "toPinYin";          
	
	public static final String FROMUSERNAME = "fromUserName";  

	public static final String FROMUSERTITLE = "fromUserTitle";        
	     
	public static final String FROMUSERDEPTNAME = "fromUserDeptName";   
	         
	
	public static final String TOUSERID = "toUserID";      

	public static final String FROMUSERICON = "fromUserIcon";          

	public static final String GENDER = "gender";          

	public static final String UPDATETIME = "updateTime";  

	public static final String FULLPINYINNAME = "fullPinYinName";      
	
	/**
	 * Changing this value stops objects serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 5660879955812811472L;

	/**
	 * The database assigns _id on insert. Leave it 0 on a new row.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	
	@DatabaseField
	public int typeID;
	
	@DatabaseField
	public int count;

	@DatabaseField
	public String title;
	
	@DatabaseField
	public String content;

	@DatabaseField
	public String sendTime;

	@DatabaseField
	public int orderInTop;

	@DatabaseField
	public String partner;

	@DatabaseField
	public int fromUserID;

	@DatabaseField
	public int toUserID;
	
	@DatabaseField
	public String fullPinYinName;
	
	@DatabaseField
	public String fromUserName;

	@DatabaseField
	public String fromUserIcon;

	@DatabaseField
	public int gender;

	@DatabaseField
	public String fromUserTitle;

	@DatabaseField
	public String fromUserDeptName;

	@DatabaseField
	public String updateTime;


}
