package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * 功能表详情
 */
public class MessageReminder extends MessageReminderEntity implements Serializable {

	// 消息对象ID
	public int msgID;
	
	// 消息命令ID
	public int typeID;
	
	// 消息内容大类ID
	public int bizModuleID;
	
	// 消息标题
	public String title;
	
	// 状态
	public int todoType;
	
	// 来源用户ID
	public int fromUserID;
	
	// 来源用户名称
	public String fromUserName;
	
	// 来源人全拼
	public String fullPinYinName;
	
	// 来源用户头像
	public String fromUserIcon;
	
	// 来源用户职位
	public String fromUserTitle;
	// 来源用户部门
	public String fromUserDeptName;
	
	// 目标用户ID
	public int toUserID;
	
	// 跳转模式是外联还是内连
	public int gotoMode;
	
	// 跳转URL
	public String gotoURL;
	
	// 数量
	public int count;
	
	// 内容
	public String content;
	
	// 发送时间
	public String sendTime;
	
	// 更新时间
	public String updateTime;
	
	// 是否已读
	public int isRead;
	
	// 性别
	public int gender;
	
	// 模块名称
	public String moduleName;
	
	// 模块图标
	public String moduleIcon;
	
	// 排序状态（最新优先>置顶优先）
	public int orderInTop;
	
	//模块合作伙伴
	public String partner;
}
