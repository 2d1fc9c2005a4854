/*
 * Builds display lists of stored messages and writes server results into the local database. Each
 * list entry gets its module icon and name from its Desktop record and its sender details from its
 * Contact record, and search hits are grouped by module name. Message saving runs on a new thread
 * and reports back through a Handler using the success or error code the caller passes in. RTX
 * list and detail saving run on the calling thread and only print SQL errors. Saved messages and
 * RTX list items also update unread summary rows, whose counts are merged with any stored row.
 */
package com.dordator.peacock.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.DBmodel.RTXDetailPullTime;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.RTXContentOperateDao;
import com.dordator.peacock.dbDao.RTXDetailPullTimeDao;
import com.dordator.peacock.dbDao.RTXOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.model.RTXDetail;
import com.dordator.peacock.model.RTXList;
import com.dordator.peacock.model.Search4ShowInfo;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RTXDetailResult;
import com.dordator.peacock.model.response.RTXListResult;
import com.dordator.peacock.model.response.RequestBaseResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息的工具类
 */
@SuppressLint("SimpleDateFormat")
public class MessageUtil {

	/**
	 * 获取需转为办理的消息列表
	 */
	public static ArrayList<Message> getToDoMessageDatas(Context context,
			int todoType, int toUserID, int page, int num) {

		// Lookup failures leave the module or sender fields unset rather than dropping the
		// message, so the result keeps the DAO page's size and order; a null page gives an empty
		// list.
		ArrayList<Message> result = new ArrayList<Message>();
		MessageOperateDao dao = new MessageOperateDao(context);
		List<Message> msgs = dao.getToDoMessage(todoType, toUserID, page,
				num);

		if (msgs != null) {
			for (int i = 0; i < msgs.size(); i++) {
				Desktop deskTop = null;
				try {
					deskTop = new DesktopDao(context)
							.getMessageDesktopAttr(msgs.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Contact contact = null;
				try {
					// sender_person_id is a string, so a non-numeric value throws
					// NumberFormatException; it is caught and the message is kept without sender
					// details.
					contact = new ContactDao(context)
							.getContactAttr(Integer.parseInt(msgs.get(i).sender_person_id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				Message msg = msgs.get(i);
				if (deskTop != null) {
					msg.moduleIcon = deskTop.list_icon;
					msg.moduleName = deskTop.name;
				}
				if (contact != null) {
					msg.deptName = contact.dept_name;
					// Every occurrence of the text "null" is removed from the stored full name, so
					// "Zhangnull" becomes "Zhang".
					msg.allName = contact.all_name.replace("null", "");
				}
				result.add(msg);
			}
		}

		return result;
	}

	/**
	 * 获取需要查阅的消息列表
	 */
	public static ArrayList<Message> getOtherMessageDatas(Context context,
			int TypeID, int bizModuleID, int userID, int page) {
		// Same module and sender enrichment as getToDoMessageDatas, applied to the page that
		// getOtherMessages returns for the given type, module and user.
		ArrayList<Message> result = new ArrayList<Message>();
		MessageOperateDao dao = new MessageOperateDao(context);
		List<Message> msgs = dao.getOtherMessages(TypeID, bizModuleID, userID,
				page);

		if (msgs != null) {
			for (int i = 0; i < msgs.size(); i++) {
				Desktop deskTop = null;
				try {
					deskTop = new DesktopDao(context)
							.getMessageDesktopAttr(msgs.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Contact contact = null;
				try {
					contact = new ContactDao(context)
							.getContactAttr(Integer.parseInt(msgs.get(i).sender_person_id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				Message msg = msgs.get(i);
				if (deskTop != null) {
					msg.moduleIcon = deskTop.list_icon;
					msg.moduleName = deskTop.name;
				}
				if (contact != null) {
					msg.deptName = contact.dept_name;
					msg.allName = contact.all_name.replace("null", "");
				}
				result.add(msg);
			}
		}
		return result;
	}

	/**
	 * 获得消息查询结果
	 */
	public static ArrayList<Search4ShowInfo> getMessageSearchResult(Context context, List<Message> msgs,
			List<MessageStat> msgStats) {

		// The result holds one group per distinct module name, in order of first appearance,
		// followed by at most one RTX group.
		ArrayList<Search4ShowInfo> result = new ArrayList<Search4ShowInfo>();
		Search4ShowInfo temp = null;
		DesktopDao desktopDao = new DesktopDao(context);

		if (msgs != null && msgs.size() > 0) {
			for (int i = 0; i < msgs.size(); i++) {
				MessageReminder mr = new MessageReminder();
				Message msg = msgs.get(i);
				mr.title = msg.title;
				mr.gotoURL = msg.goto_url;
				mr.msgID = msg.id;
				mr.isRead = msg.is_read;
				mr.gotoMode = msg.goto_mode;
				mr.typeID = msg.typeID;
				mr.toUserID = msg.receiver_person_id;
				mr.bizModuleID = msg.biz_module_id;
				mr.todoType = msg.todo_type;

				// A missing or failed desktop lookup gives an empty module name, so all such
				// messages end up in a single group whose typeName is "".
				Desktop deskTop = getDeskTop(desktopDao, msg.biz_module_id);
				if (deskTop != null) {
					mr.moduleIcon = deskTop.list_icon;
					mr.moduleName = deskTop.name;
				} else {
					mr.moduleIcon = "";
					mr.moduleName = "";
				}

				// Linear search for an existing group with the same name. Example: messages from
				// modules A, B, A give the groups [A with 2 entries, B with 1].
				int flag = -1;
				for (int j = 0; j < result.size(); j++) {
					if (result.get(j).typeName.equals(mr.moduleName)) {
						flag = j;
					}
				}

				if (flag >= 0) {
					result.get(flag).searchResult.add(mr);
				} else {
					temp = new Search4ShowInfo();
					temp.typeName = mr.moduleName;
					temp.searchResult = new ArrayList<MessageReminder>();
					temp.searchResult.add(mr);
					result.add(temp);
				}

			}
		}

		// All MessageStat hits go into one group named "RTX消息", appended after the module groups;
		// title carries the stat's content.
		if (msgStats != null && msgStats.size() > 0) {
			temp = new Search4ShowInfo();
			temp.typeName = "RTX消息";
			temp.searchResult = new ArrayList<MessageReminder>();

			for (int i = 0; i < msgStats.size(); i++) {
				MessageReminder mr = new MessageReminder();
				MessageStat stat = msgStats.get(i);
				mr.typeID = stat.typeID;
				mr.fromUserName = stat.fromUserName;
				mr.fromUserIcon = stat.fromUserIcon;
				mr.title = stat.content;
				mr.partner = stat.partner;
				mr.fromUserID = stat.fromUserID;
				mr.toUserID = stat.toUserID;
				temp.searchResult.add(mr);
			}
			result.add(temp);
		}

		return result;
	}

	/**
	 * Returns null when the query throws, so callers treat a failed lookup like a missing module.
	 */
	private static Desktop getDeskTop(DesktopDao desktopDao, int bizModuleID) {
		Desktop deskTop = null;
		try {
			deskTop = desktopDao.getMessageDesktopAttr(bizModuleID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deskTop;
	}

	/**
	 * 保存消息到数据库
	 */
	public static void saveMessage(final Context mContext,
			final MessagesResult result, final Handler returnHandler,
			final int msgNo, final int errNo) {

		// On success the handler receives msgNo with result.time as obj. On SQLException it
		// receives errNo with a RequestBaseResult whose error and httpCode are -1. Exceptions of
		// any other type produce no handler message.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					MessageUtil.execSaveMessage(mContext, result);
					android.os.Message msg = new android.os.Message();
					msg.what = msgNo;
					msg.obj = result.time;
					returnHandler.sendMessage(msg);
				} catch (SQLException e) {
					android.os.Message msg = new android.os.Message();
					msg.what = errNo;
					RequestBaseResult eResult = new RequestBaseResult();
					eResult.error = -1;
					eResult.msg = "保存数据异常";
					eResult.httpCode = -1;
					msg.obj = eResult;
					returnHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static void execSaveMessage(Context mContext, MessagesResult result)
			throws SQLException {
		List<Message> messages = result.message;
		DesktopDao desktopDao = new DesktopDao(mContext);
		MessageOperateDao msgDao = new MessageOperateDao(mContext);
		UnreadMessageOperateDao unreadDao = new UnreadMessageOperateDao(
				mContext);
		Desktop desktop = null;
		int typeID;

		// Messages whose module has no Desktop record are skipped. A message with is_delete "1" is
		// deleted by its server id; any other message is saved and counted.
		for (int i = 0; i < messages.size(); i++) {
			desktop = desktopDao
					.getMessageDesktopAttr(messages.get(i).biz_module_id);
			if (desktop != null) {
				typeID = desktop.type;
				// 类型为2的消息在此不做处理
				if (messages.get(i).is_delete.equals("1")) {
					if (typeID != 2) {
						msgDao.delete(messages.get(i).id);
					}
				} else if (typeID != 2) {
					// queryMessageID returns the local row id for the server id, or -1 if there is
					// none. Setting _id makes createOrupdate update the existing row, and the same
					// check tells MSG2UnreadMSG that the message was already counted.
					int _id = msgDao.queryMessageID(messages.get(i).id);
					if (_id != -1) {
						messages.get(i)._id = _id;
					}
					messages.get(i).typeID = typeID;
					msgDao.createOrupdate(messages.get(i));
					UnreadMessage unreadMSG = MSG2UnreadMSG(unreadDao,
							messages.get(i), desktop, _id != -1);
					unreadDao.createOrupdate(unreadMSG);
				}
			}
		}
	}

	private static UnreadMessage MSG2UnreadMSG(UnreadMessageOperateDao unreadDao,
			Message message, Desktop deskTop, boolean stored) throws SQLException {
		UnreadMessage values = ConvertMessageModel(message, deskTop);
		UnreadMessage unreadMessage = unreadDao.queryUnreadMessage(
				message.biz_module_id, message.receiver_person_id,
				message.todo_type);
		// flag is 1 only for unread messages (is_read 0) not stored before. For example, an existing
		// count of 3 plus a new unread message gives 4, while a read or already counted one leaves it
		// at 3.
		int flag = 0;
		if (unreadMessage != null) {
			// 将时间和原有时间相比较
			values.updateTime = Utils.compareDate(message.msg_time,
					unreadMessage.updateTime);
			values.sendTime = message.msg_time;
			flag = message.is_read == 0 && !stored ? 1 : 0;
			values.count = unreadMessage.count + flag;
			// Copying _id and orderInTop makes createOrupdate update the stored summary row and
			// keeps its existing order value.
			values.orderInTop = unreadMessage.orderInTop;
			values._id = unreadMessage._id;
		} else {
			values.updateTime = message.msg_time;
			values.sendTime = message.msg_time;
			flag = message.is_read == 0 && !stored ? 1 : 0;
			values.count = flag;
			if (message.todo_type != 0) {
				values.orderInTop = 1;
			} else {
				values.orderInTop = 0;
			}
		}
		return values;
	}

	/**
	 * A null title becomes "". Without a desktop, icon and name become "" and typeID keeps its
	 * default. This row uses message_icon, while the list methods use list_icon.
	 */
	private static UnreadMessage ConvertMessageModel(Message message, Desktop deskTop) {
		UnreadMessage values = new UnreadMessage();
		values.bizModuleID = message.biz_module_id;
		values.content = message.content;
		values.gotoMode = message.goto_mode;
		values.gotoURL = message.goto_url;
		values.title = message.title == null ? "" : message.title;
		values.todoType = message.todo_type;
		values.toUserID = message.receiver_person_id;

		if (deskTop != null) {
			values.typeID = deskTop.type;
			values.moduleIcon = deskTop.message_icon;
			values.moduleName = deskTop.name;
		} else {
			values.moduleIcon = "";
			values.moduleName = "";
		}

		return values;
	}

	/**
	 * 保存RTX会话列表到数据库
	 */
	public static void saveRTXListMessage(Context mContext, int userID, RTXListResult result) {
		// Runs on the caller's thread, and a SQLException is only printed, so the caller cannot
		// tell whether the list was saved.
		try {
			MessageUtil.execSaveRTXList(mContext, userID, result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void execSaveRTXList(Context mContext, int userID, RTXListResult result)
			throws SQLException {
		ArrayList<RTXList> list = result.list;
		UnreadRTXOperateDao rtxDao = new UnreadRTXOperateDao(mContext);
		ContactDao contactDao = new ContactDao(mContext);

		// Each item is converted and upserted in turn; an exception stops the loop at that item.
		for (int i = 0; i < list.size(); i++) {
			RTXList rtxItem = list.get(i);
			UnreadMessageStat unreadRTX = ConvertRTXListModel(mContext, contactDao, rtxDao,
					userID, rtxItem);
			rtxDao.createOrupdate(unreadRTX);
		}
	}

	private static UnreadMessageStat ConvertRTXListModel(Context mContext, ContactDao contactDao,
			UnreadRTXOperateDao rtxDao, int userID, RTXList rtxItem) throws SQLException {
		UnreadMessageStat result = RTXList2UnreadMSGStat(mContext, contactDao, userID, rtxItem);
		// The stored stat row is looked up by user and by the exact partner string.
		UnreadMessageStat unreadMessageStat = rtxDao.queryUnreadMessageStat(userID,
				rtxItem.partner);
		if (unreadMessageStat != null) {
			result._id = unreadMessageStat._id;
			result.orderInTop = unreadMessageStat.orderInTop;
			// Counts add up on every save with no check for earlier saves: a stored count of 2
			// plus an item count of 3 gives 5.
			result.count = unreadMessageStat.count + rtxItem.count;
			result.updateTime = Utils.compareDate(rtxItem.timestamp,
					unreadMessageStat.updateTime);
			result.sendTime = rtxItem.timestamp;
		} else {
			result.count = rtxItem.count;
			result.updateTime = rtxItem.timestamp;
			result.sendTime = rtxItem.timestamp;
			result.orderInTop = 0;
		}
		return result;
	}

	private static UnreadMessageStat RTXList2UnreadMSGStat(Context mContext, ContactDao contactDao,
			int userID, RTXList rtxItem) throws SQLException {
		UnreadMessageStat values = new UnreadMessageStat();
		String partner = rtxItem.partner;
		// partner is a ";"-separated list of user ids. With two ids, the sender is whichever id
		// differs from the current user. If both ids equal the current user, no contact is looked
		// up and the sender fields keep their defaults. A partner without ";" also leaves them at
		// their defaults.
		if (partner.contains(";")) {
			String[] member = partner.split(";");
			if (member.length == 2) {
				// A non-numeric id throws NumberFormatException, which is not caught by
				// saveRTXListMessage.
				int fromUserID1 = Integer.parseInt(member[0]);
				int fromUserID2 = Integer.parseInt(member[1]);
				Contact contact = null;
				if (fromUserID1 != userID) {
					contact = contactDao.getContactAttr(fromUserID1);
					values.fromUserID = fromUserID1;
				} else if (fromUserID2 != userID) {
					contact = contactDao.getContactAttr(fromUserID2);
					values.fromUserID = fromUserID2;
				}

				if (contact != null) {
					values.gender = contact.gender;
					values.fullPinYinName = contact.person_id_mdm;
					values.fromUserIcon = contact.avatar;
					values.fromUserName = contact.all_name.replace("null", "");
				}
			} else if (member.length > 2) {// 群聊
				// With more than two members, the name is built from the first two contacts, with
				// "未知" for a missing one; five members give "A、B...(5人)".
				int fromUserID1 = Integer.parseInt(member[0]);
				int fromUserID2 = Integer.parseInt(member[1]);

				// 设置群组名称开始 只取前两人
				Contact contact1 = contactDao.getContactAttr(fromUserID1);
				Contact contact2 = contactDao.getContactAttr(fromUserID2);

				String name1 = "未知";
				String name2 = "未知";

				if (contact1 != null) {
					name1 = contact1.all_name.replace("null", "");
				}

				if (contact2 != null) {
					name2 = contact2.all_name.replace("null", "");
				}

				// -1 and an empty icon mark the entry as a group chat rather than a single sender.
				values.fromUserID = -1;
				values.fromUserIcon = "";
				values.fromUserName = new StringBuilder(name1).append("、").append(name2)
						.append("...(").append(member.length).append("人)").toString();
			}
		}
		values.title = rtxItem.name;
		values.toUserID = userID;
		// Every RTX row gets typeID 2, the type that execSaveMessage skips.
		values.typeID = 2;
		values.content = rtxItem.content;
		values.partner = rtxItem.partner;
		return values;
	}

	/**
	 * 保存RTX通讯消息到数据库
	 */
	public static void saveRTXDetail(Context mContext, RTXDetailResult result, String partner,
			int userID) {
		try {
			// The pull time is written after the details, so it only moves forward once the
			// details are saved.
			MessageUtil.execSaveRTXDetail(mContext, result, partner, userID);
			MessageUtil.execSaveRTXDetailPullTime(mContext, result.timestamp, partner, userID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void execSaveRTXDetail(Context mContext, RTXDetailResult result,
			String partner, int userID) throws SQLException {
		// The stat row is saved first, and its database id is then read back with
		// queryRTXMessage_id so its content parts can reference it. The content therefore depends
		// on that query finding the row just saved.
		ArrayList<RTXDetail> details = result.list;
		ContactDao contactDao = new ContactDao(mContext);
		RTXOperateDao rtxDao = new RTXOperateDao(mContext);
		RTXContentOperateDao contentDao = new RTXContentOperateDao(mContext);
		for (int i = 0; i < details.size(); i++) {
			RTXDetail detail = details.get(i);
			MessageStat stat = ConvertRTXDetailModel(contactDao, partner, userID, detail);
			rtxDao.saveRTXMessage(stat);
			int msg_id = rtxDao.queryRTXMessage_id(stat);
			saveRTXContent(contentDao, detail.content, msg_id, partner, userID);
		}
	}

	private static void saveRTXContent(RTXContentOperateDao contentDao,
			ArrayList<RTXContent> list, int msg_id, String partner, int userID)
			throws SQLException {
		for (int i = 0; i < list.size(); i++) {
			RTXContent content = list.get(i);
			// Every content part, of any type, is stored with the message id, user and partner.
			// The stat row's content keeps only type 1 text.
			content.message_id = msg_id;
			content.userID = userID;
			content.partner = partner;
			contentDao.saveRTXContent(content);
		}
	}

	private static void execSaveRTXDetailPullTime(Context mContext, String time, String partner,
			int userID) throws SQLException {
		// Keeps one pull-time row per partner and user: an existing row's lastTime is overwritten,
		// otherwise a row keyed by partner is created.
		RTXDetailPullTimeDao dao = new RTXDetailPullTimeDao(mContext);
		RTXDetailPullTime pullTime = dao.getPullTime(partner, userID);
		if (pullTime != null) {
			pullTime.lastTime = time;
		} else {
			pullTime = new RTXDetailPullTime();
			pullTime.key = partner;
			pullTime.lastTime = time;
			pullTime.userID = userID;
		}
		dao.createOrupdate(pullTime);
	}

	private static RTXContent ConvertRTXDetailModelToRTXContent(ContactDao contactDao,
			String partner, int userID, RTXDetail detail) {

		RTXContent result = new RTXContent();

		try {
			contactDao.getContactAttr(detail.sender);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Log.log("GetMessagesLogic", "服务器ID==" + detail.sender + ",userid=" + userID);
		// Joins the text of type 1 parts in order, with no separator. For example, parts [1:"Hi",
		// 2:image, 1:" there"] give "Hi there".
		StringBuffer sbContent = new StringBuffer();
		for (int i = 0; i < detail.content.size(); i++) {
			if (detail.content.get(i).type == 1) {
				sbContent.append(detail.content.get(i).text);
			}
		}
		result.text = sbContent.toString();
		result.userID = userID;
		result.partner = partner;

		return result;
	}

	private static MessageStat ConvertRTXDetailModel(ContactDao contactDao, String partner,
			int userID, RTXDetail detail) {
		MessageStat result = new MessageStat();
		Contact contact = null;

		try {
			// A SQLException leaves the sender's name, icon, department and title unset, but the
			// stat row is still built.
			contact = contactDao.getContactAttr(detail.sender);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (contact != null) {
			result.gender = contact.gender;
			result.fromUserName = contact.all_name.replace("null", "");
			result.fromUserIcon = contact.avatar;
			result.fromUserDeptName = contact.dept_name;
			result.fromUserTitle = contact.title;
		}

		result.messageSource = detail.messageSource;
		result.fromUserID = detail.sender;

		Log.log("GetMessagesLogic", "服务器ID==" + detail.sender + ",userid=" + userID);
		// Same type 1 text join as the content conversion; sendTime is the detail's timestamp and
		// isloading starts at 0.
		StringBuffer sbContent = new StringBuffer();
		for (int i = 0; i < detail.content.size(); i++) {
			if (detail.content.get(i).type == 1) {
				sbContent.append(detail.content.get(i).text);
			}
		}
		result.content = sbContent.toString();
		result.sendTime = detail.timestamp;
		result.toUserID = userID;
		result.partner = partner;
		result.typeID = 2;
		result.isloading = 0;
		return result;
	}
}
