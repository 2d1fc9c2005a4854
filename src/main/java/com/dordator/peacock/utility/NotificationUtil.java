/*
 * Posts a status-bar notification for each push message, titled with an unread count kept in
 * SharedPreferences. send walks the pushes in order and passes vib true only for the last one.
 * That push alone gets lights, vibration and the "action_message_receiver" broadcast. Each
 * notification opens HtmlViewActivity at the to-do URL and passes along the preferences key of its
 * counter.
 */
package com.dordator.peacock.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.SettingDao;
import com.dordator.peacock.model.MessagePush;

import java.util.List;

public class NotificationUtil {
	private List<MessagePush> pushs;
	private Context context;
	private SharedPreferences sp;
	private SettingDao dao;
	private int userID;
	private DesktopDao deskTopDao;

	/**
	 * The current user id is read once here, so every counter key this instance writes uses that
	 * id.
	 */
	public NotificationUtil(Context context, List<MessagePush> pushs) {
		super();
		this.pushs = pushs;
		this.context = context;
		sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
		userID = LoginInfo.getCurrentUserID(context);
		dao = new SettingDao(context);
		deskTopDao = new DesktopDao(context);
	}

	public void send() {
		for (int i = 0; i < pushs.size(); i++) {
			// The module id comes from the push data under key "m". Since moduleName is always
			// empty here, every push writes to the same counter key, "sp_module_num" plus userID.
			int moduleID = pushs.get(i).data.get("m").intValue();
			String msg = pushs.get(i).message;
			String moduleName = "";
			int typeID = 101;
			createNotification(moduleID, msg, moduleName, typeID,
					i == (pushs.size() - 1));
		}
	}

	public boolean SettingIsOpen(int moduleID) {
		return dao.getIsOpen(moduleID);
	}

	/**
	 * 消息通知的创建
	 * 
	 * @param moduleID
	 *            模块的ID以此作为区分与之前的通知
	 * @param msg
	 *            通知栏显示的内容
	 * @param moduleName
	 *            模块名称，用于通知标题和未读计数
	 * @param vib
	 *            是否震动
	 */
	public void createNotification(int moduleID, String msg,
			String moduleName, int typeID, boolean vib) {
		String tag = "";
		Log.log(tag, "moduleID=" + moduleID + ";msg=" + msg + ";moduleName="
				+ moduleName + ";typeID=" + typeID + ";userID=" + userID
				+ ";vib=" + vib);
		// The counter is read, incremented and committed synchronously before the notification is
		// built; a stored 2 gives the title "您有3条未读消息".
		int Num = sp.getInt("sp_module_num" + userID + moduleName, 0);
		sp.edit().putInt("sp_module_num" + userID + moduleName, ++Num).commit();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon; // Set the icon
		notification.tickerText = msg; // Set the ticker to be displayed
		if (vib) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// Android's pattern format: wait 0 ms, vibrate 100, pause 200, vibrate 300.
			long[] vIBRATE = { 0, 100, 200, 300 };
			// 震动
			notification.vibrate = vIBRATE;
			Intent intent = new Intent();
			intent.setAction("action_message_receiver");
			context.sendBroadcast(intent);
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = "您有" + Num + "条" + moduleName + "未读消息";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, HtmlViewActivity.class);
		notificationIntent.putExtra("Notification_TAG",
				"sp_module_num" + userID + moduleName);
		notificationIntent.putExtra("gotoURL", GlobalPamas.TODOTOREAD_URL);
		notificationIntent.putExtra("pass_isHome", true);
		notificationIntent.putExtra("typeID", 101);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both the requestCode and the notify id are moduleID, so a new notification for a module
		// replaces the previous one. With FLAG_IMMUTABLE alone, a matching existing PendingIntent
		// keeps its original extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				moduleID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		// Creating a channel whose id already exists is allowed on Android and does not reset the
		// settings the user changed.
		notificationManager.createNotificationChannel(new NotificationChannel("notice", "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
		// recoverBuilder carries over the icon, ticker, defaults, vibration and flags set above,
		// while the channel, title, text and tap intent are applied on top.
		notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("notice")
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		notificationManager.notify(moduleID, notification);

	}
}
