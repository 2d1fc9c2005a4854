/*
 * Maps one favorites record in MyCollectionListLM: the item a user saved, with its id, type,
 * title, source, detail URL and image name, and when it was saved.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 我的收藏 记录表
 */
@DatabaseTable(tableName = "MyCollectionListLM")
public class MyCollectEntity implements Serializable{
 	@DatabaseField(generatedId = true)
	public int _id;//加入到数据库中的编号
	/**
	 * The user ID is held as text here, unlike the int userID in the other tables.
	 */
	@DatabaseField
	public String toUserID;//当前登录用户id
	@DatabaseField
    public String type;//类型,视频（video）、图片（picture）、文章（article）
	@DatabaseField
	public int id;//消息id
	@DatabaseField
	public String title;//消息标题
	@DatabaseField
	public String source;//消息来源
	@DatabaseField
	public String detailUrl;//跳转详情地址
	@DatabaseField
	public String collectionTime;//收藏时间
	@DatabaseField
	public int is_delete;//删除标志1
	@DatabaseField
	public String imageName;
}
