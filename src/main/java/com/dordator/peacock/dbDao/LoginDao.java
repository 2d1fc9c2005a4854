/*
 * Keeps login records through an ORMLite dao and finds the active account by the isCurrentUser
 * flag equal to 1. The constructor resolves the shared DatabaseHelper and dao once, and every
 * method runs one ORMLite call on it. The getters share one query and differ in what they return,
 * and in whether an error gives null or an empty LoginInfo. Writes go through createOrUpdate or
 * update, both keyed on the ORM id.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginDao {


    DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<LoginInfo, Integer> loginDao;
    public static final String TAG = "LoginDao";

    public LoginDao(Context mContext){
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            loginDao = helper.findDao(LoginInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite updates the row when one with the same id exists and inserts it otherwise.
     */
    public void createOrupdate(LoginInfo loginInfo){
        try {
            loginDao.createOrUpdate(loginInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(LoginInfo loginInfo){
        try {
            loginDao.update(loginInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取其他账号信息
     */
    public List<LoginInfo> getOtherLoginUser(int userID){
        List<LoginInfo> otherLoginUser = new ArrayList<>();

        try {
            QueryBuilder<LoginInfo,Integer> loginQB = loginDao.queryBuilder();
            Where<LoginInfo,Integer> userWhere =loginQB.where();
            // Selects rows flagged isCurrentUser = 1 whose userID differs from the given one.
            userWhere.ne("userID", userID);
            userWhere.and();
            userWhere.eq("isCurrentUser", 1);
            PreparedQuery<LoginInfo> userPQ = loginQB.prepare();
            otherLoginUser = loginDao.query(userPQ);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return otherLoginUser;
    }

    /**
     * 获取所有账号信息
     */
    public List<LoginInfo> getAllLoginInfo(){
        List<LoginInfo> infoList = new ArrayList<>();
        try {
            infoList = loginDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * Needs both the user name and the current flag to match. Returns null if no row matches or
     * the query fails.
     */
    public LoginInfo getLoginUser(String userName){
        LoginInfo loginInfo = null;
        try {
            QueryBuilder<LoginInfo,Integer> loginQB =loginDao.queryBuilder();
            Where<LoginInfo, Integer> userWhere = loginQB.where();
            userWhere.eq("userName", userName);
            userWhere.and();
            userWhere.eq("isCurrentUser", 1);
            PreparedQuery<LoginInfo> userPQ = loginQB.prepare();
            loginInfo = loginDao.queryForFirst(userPQ);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return loginInfo;
    }

    /**
     * Returns null when no row is flagged current, but an empty new LoginInfo if the query throws.
     */
    public LoginInfo getCurrentUser(){
        LoginInfo loginInfo = new LoginInfo();
        try {
            loginInfo = loginDao.queryBuilder().where().eq("isCurrentUser",1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return loginInfo;
    }

    public String getToken(){
        LoginInfo loginInfo = new LoginInfo();
        try {
            loginInfo = loginDao.queryBuilder().where().eq("isCurrentUser",1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On a query error, loginInfo is still the freshly built LoginInfo, so its token field is
        // returned instead of null.
        return loginInfo != null ? loginInfo.token : null;
    }

    /**
     * Starts from null, so both "no current user" and a query error return null.
     */
    public String getCookie(){
        LoginInfo loginInfo = null;
        try {
            loginInfo = loginDao.queryBuilder().where().eq("isCurrentUser",1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return loginInfo != null ? loginInfo.cookie : null;
    }

    /**
     * Returns the current login row, or null when none exists or the query fails.
     */
    public LoginInfo queryLoginData(){
        LoginInfo loginInfo = null;
        try {
             loginInfo = loginDao.queryBuilder().where().eq("isCurrentUser",1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(loginInfo==null){
            loginInfo = null;
        }
        return loginInfo;
    }

}
