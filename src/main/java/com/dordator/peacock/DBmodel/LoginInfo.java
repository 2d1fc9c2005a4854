/*
 * Stores the signed-in user's session as a LoginUser row: token, cookie, expiry strings, ID, name,
 * icon and login flags. The static helpers return the current user's ID or token. Both share the
 * Constants.loginInfo cache. The first call that finds it null loads the current user through
 * LoginDao and caches it, so later calls skip the database.
 */
package com.dordator.peacock.DBmodel;

import android.content.Context;

import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.utility.Constants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户登录信息表
 */
@DatabaseTable(tableName = "LoginUser")
public class LoginInfo implements Serializable {

	private static final long serialVersionUID = -7574608246101276582L;
	/**
	 * Column names that match the fields below, for queries that name columns as strings.
	 */
	public static final String _ID = "_id";
	public static final String TOKEN = "token";
	public static final String TOKENEXPIRE = "tokenExpire";
	public static final String COOKIE = "cookie";
	public static final String COOKIEEXPIRE = "cookieExpire";
	public static final String USERID = "userID";
	public static final String USERNAME = "userName";
	public static final String USERICON = "userIcon";
	public static final String ISAUTOLOGIN = "isAutoLogin";
	public static final String ISCURRENTUSER = "isCurrentUser";

	@DatabaseField(generatedId = true)
	public int _id;
	/** token */
	@DatabaseField
	public String token;
	@DatabaseField
	public String tokenExpire;
	/** cookie */
	@DatabaseField
	public String cookie;
	@DatabaseField
	public String cookieExpire;

	/** 用户id */
	@DatabaseField
	public int userID;
	/** 登录用户名称 */
	@DatabaseField
	public String userName;
	/** 用户图像 */
	@DatabaseField
	public String userIcon;

	/** 是否已经登录，0：未登录，1：已登录 */
	@DatabaseField
	public int isCurrentUser = 1;
	/** 是否自动登录，0：否，1：是 */
	@DatabaseField
	public int isAutoLogin;

	/**
	 * Has no annotation, so ORMLite never writes the password to the LoginUser table.
	 */
	public String userPWD;

	/**
	 * Returns -1 when neither the cache nor LoginDao.getCurrentUser gives a user. A null result is
	 * stored back into the cache, so the next call queries again.
	 */
	public static int getCurrentUserID(Context context) {
		if (Constants.loginInfo != null) {
			return Constants.loginInfo.userID;
		} else {
			LoginDao loginDao = new LoginDao(context);
			Constants.loginInfo = loginDao.getCurrentUser();
			if (Constants.loginInfo != null) {
				return Constants.loginInfo.userID;
			} else {
				return -1;
			}
		}
	}
	
	
	/**
	 * Does the same lookup as getCurrentUserID but returns the token. It returns an empty string
	 * when no user is found, and null when the cached user's token is null.
	 */
	public static String getCurrentUserToken(Context context) {
		if (Constants.loginInfo != null) {
			return Constants.loginInfo.token;
		} else {
			LoginDao loginDao = new LoginDao(context);
			Constants.loginInfo = loginDao.getCurrentUser();
			if (Constants.loginInfo != null) {
				return Constants.loginInfo.token;
			} else {
				return "";
			}
		}
	}

}
