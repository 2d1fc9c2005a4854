/*
 * Reads and writes desktop entries through an ORMLite dao obtained once in the constructor from
 * the shared DatabaseHelper. Flag columns (is_show_in_desktop, is_show_setting) and parameter
 * codes select subsets of rows. getListDesk also runs a raw query against the Dashboard table to
 * group the shown entries by group_module_id. Errors are printed and turned into empty, default or
 * false results, except in getMessageDesktopAttr, which throws them.
 */
package com.dordator.peacock.dbDao;

import android.content.Context;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DesktopDao {

    private Dao<Desktop, Integer> dao;
    DatabaseHelper helper = DatabaseHelper.getInstance();

    public static final String TAG = "DesktopDao";

    /**
     * Falls back to the context-based helper only when the shared instance is null. The dao stays
     * null if findDao throws.
     */
    public DesktopDao(Context mContext){
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            dao = helper.findDao(Desktop.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(Desktop desktop){
        try {
            dao.create(desktop);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(Desktop d){
        try {
            dao.update(d);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the delete builder's clear(), which declares no SQLException; delete() is the method
     * that runs the DELETE.
     */
    public void clear(){
        dao.deleteBuilder().clear();
    }

    public void delete(){
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Desktop> queryAll(){
        List<Desktop> mList = new ArrayList<>();
        try {
            mList = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Uses the name of the row whose parameter is "101", or a fixed default label when no such row
     * exists or the query fails.
     */
    public String queryDeskName(){
        Desktop d = null;
        try {
            d = dao.queryBuilder().where().eq("parameter","101").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(d==null){
            return "\u5de5\u4f5c\u5e73\u53f0";
        }else {
            return d.name;
        }
    }

    /**
     * True exactly when a row with parameter "201" exists; a query error also gives false.
     */
    public boolean queryDeskSchedule(){
        Desktop d = null;
        try {
            d = dao.queryBuilder().where().eq("parameter","201").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(d==null){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Same existence check for parameter "401".
     */
    public boolean queryDeskFirst(){
        Desktop d = null;
        try {
            d = dao.queryBuilder().where().eq("parameter","401").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(d==null){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Stamps userID onto each caller's object before saving it. A failing item is logged and the
     * loop goes on with the next one.
     */
    public void insert(List<Desktop> lists,int userID){
        for(Desktop d: lists){
            d.userID = userID;
            try {
                dao.createIfNotExists(d);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Desktop> queryIsShowInDeskTop(){
        List<Desktop> mList = new ArrayList<>();
        try {
            mList = dao.queryBuilder().where().eq("is_show_in_desktop",1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Builds one inner list per group_module_id of the shown entries, with the groups ascending by
     * id; the order within a group is not set. The group ids come back as strings from the raw
     * query and are passed back as such to the per-group query.
     */
    public List<List<Desktop>> getListDesk(){
        List<List<Desktop>> lists = new ArrayList<>();
        List<Desktop> listDesks = new ArrayList<>();
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(
                    "select distinct group_module_id from Dashboard " +
                            "where is_show_in_desktop='1' " +
                            "group by group_module_id " +
                            "order by group_module_id");
            for (String[] resultColumns : rawResults) {
                listDesks = new ArrayList<>();
                // Makes one extra query per group, so three groups cost four queries in total.
                List<Desktop> desktops = dao.queryBuilder()
                        .where().eq("is_show_in_desktop",1).and()
                        .eq("group_module_id",resultColumns[0].toString())
                        .query();
                lists.add(desktops);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lists;
    }

    public List<Desktop> queryIsShowInSetting(){
        List<Desktop> mList = new ArrayList<>();
        try {
            mList = dao.queryBuilder().where().eq("is_show_setting",1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Returns the entry with the highest orderIndex for the module, or null if it has none.
     * SQLException goes to the caller.
     */
    public Desktop getMessageDesktopAttr(int moduleID) throws SQLException {
        Desktop deskTop = new Desktop();
        QueryBuilder<Desktop, Integer> desktopQB = dao.queryBuilder();
        desktopQB.orderBy("orderIndex", false);

        Where<Desktop, Integer> desktopWhere = desktopQB.where();
        desktopWhere.eq("bizModuleID", moduleID);
        PreparedQuery<Desktop> desktopPQ = desktopQB.prepare();
        deskTop = dao.queryForFirst(desktopPQ);
        return deskTop;
    }
}
