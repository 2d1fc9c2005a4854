/*
 * Lets the user pick whom to forward an RTXContent to, which arrives under the "RTXcontent" extra.
 * initView loads the current user's pinned and unpinned unread-message stats from
 * UnreadRTXOperateDao. initData copies them into MessageReminder rows, pinned first, and the list
 * shows those rows through TransmitAdapter. Tapping a row asks for confirmation, then sends the
 * forward through RTXLogic and closes the screen. Tapping the id_transmit_rl view instead hands
 * the content to AddressBookActivity, and a RESULT_OK from there also closes this screen.
 */
package com.dordator.peacock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.DBmodel.UnreadMessageStat;
import com.dordator.peacock.Logic.RTXLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.TransmitAdapter;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择转发对象界面
 */
public class TransmitActivity extends BaseActivity {
	public static final String TAG = "ToDoToReadActivity";
	/**
	 * Request code for the address book screen; onActivityResult reacts only to results that carry
	 * this code.
	 */
	public static final int TRANSMIT_REQUESTCODE = 8888;
	private ListView listView;
	private RTXContent rtxContent;

	private List<UnreadMessageStat> unreadMSGStats;
	private List<UnreadMessageStat> unreadMSGStatTops;
	private RelativeLayout transmit_rl;
	private int userID;
	private UnreadRTXOperateDao unreadRTXDao;
	/**
	 * Backs the adapter and is indexed by the clicked position, so its order must match the rows
	 * shown.
	 */
	private List<MessageReminder> mMessageItems = new ArrayList<MessageReminder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmit);
		initView();
		// 获取转发内容
		Bundle bundele = this.getIntent().getExtras();
		if (bundele != null) {
			rtxContent = (RTXContent) bundele.get("RTXcontent");
		}
		setHeadBackBtn();
		setHeadTitle("转发选择");
		// initData must run after initView, which loaded the two stat lists it copies, and before
		// the adapter is created, so the list starts filled.
		initData();
		listView.setAdapter(new TransmitAdapter(mMessageItems, TransmitActivity.this));
		// 设置列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes mMessageItems directly, the same list instance that was passed to
				// the adapter.
				MessageReminder messageReminder = mMessageItems.get(pos);
				showConfirmTransmitDialog("是否发送给" + messageReminder.fromUserName
						+ "?", messageReminder);
			}
		});

	}
	
	/**
	 * 显示确认转发对话框
	 * 
	 * @param msg
	 *            提示消息
	 * @param messageReminder
	 *            转发对象
	 */
	private void showConfirmTransmitDialog(String msg,
			final MessageReminder messageReminder) {
		showAlertDialog(false, null, msg, new String[] {"取消", "确定"},
				new CustomAlertDialog.DialogButtonClickListener() {
					// Of the three callbacks only the neutral one forwards; the positive and
					// negative ones do nothing here.
					@Override
					public void positiveButtonClick() {

					}

					@Override
					public void neutralButtonClick() {
						// Success is a substring test: any result containing "ok" shows the
						// success toast, and anything else shows the failure toast. The toasts use
						// the application context because this activity is finished as soon as the
						// forward call returns.
						final RTXLogic rtxLogic = new RTXLogic() {

							@Override
							public void updateUIBySucess(String result) {
								if (result.contains("ok")) {
									Toast.makeText(getApplicationContext(),
											"转发成功!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"转发失败!", Toast.LENGTH_SHORT).show();
								}

							}
						};
						// A row whose fromUserID is -1 is addressed by its partner value with an
						// empty user ID. Any other row is addressed by its user ID as a decimal
						// string, with an empty partner. The content fields are passed the same
						// way in both branches.
						if(messageReminder.fromUserID == -1){
							rtxLogic.sendRtxForward("", messageReminder.partner,
									rtxContent.name, rtxContent.height,
									rtxContent.width, rtxContent.size,
									rtxContent.url, rtxContent.small,
									rtxContent.type);
						} else {
							rtxLogic.sendRtxForward(messageReminder.fromUserID
									+ "", "", rtxContent.name,
									rtxContent.height, rtxContent.width,
									rtxContent.size, rtxContent.url,
									rtxContent.small, rtxContent.type);
						}
						
						TransmitActivity.this.finish();
					}

					@Override
					public void negativeButtonClick() {
					}

				});
	}

	@Override
	protected void onClick(int vId) {
		switch (vId) {
		
		// Passes the content on to the address book screen and waits for its result under
		// TRANSMIT_REQUESTCODE.
		case R.id.id_transmit_rl:
			Intent intent = new Intent(TransmitActivity.this, AddressBookActivity.class);
			intent.putExtra("pass_addressbook", 1003);
			intent.putExtra("RTXcontent", rtxContent);
			startActivityForResult(intent, TRANSMIT_REQUESTCODE);
			break;

		default:
			break;
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.id_transmit_lv);
		transmit_rl = (RelativeLayout) findViewById(R.id.id_transmit_rl);
		userID = LoginInfo.getCurrentUserID(this);
		unreadRTXDao = new UnreadRTXOperateDao(this);
		// Pinned stats (true) are read first and unpinned ones (false) second; both are for the
		// logged-in user.
		unreadMSGStatTops = unreadRTXDao.getUnreadMessageStats(userID, true);
		unreadMSGStats = unreadRTXDao.getUnreadMessageStats(userID, false);
	}

	private void initData() {
		// Pinned entries are appended before unpinned ones, so they head the list. Each stat is
		// copied field by field into a new MessageReminder, and both loops copy the same fields.
		for (int i = 0; i < unreadMSGStatTops.size(); i++) {
			MessageReminder temp = new MessageReminder();
			UnreadMessageStat unreadMS = unreadMSGStatTops.get(i);
			temp.fromUserID = unreadMS.fromUserID;
			temp.fromUserDeptName = unreadMS.fromUserDeptName;
			temp.count = unreadMS.count;
			temp.fromUserIcon = unreadMS.fromUserIcon;
			temp.fromUserName = unreadMS.fromUserName;
			temp.fromUserTitle = unreadMS.fromUserTitle;
			temp.orderInTop = unreadMS.orderInTop;
			temp.title = unreadMS.title;
			temp.partner = unreadMS.partner;

			temp.updateTime = unreadMS.updateTime;
			temp.sendTime = unreadMS.sendTime;
			temp.typeID = unreadMS.typeID;
			temp.toUserID = unreadMS.toUserID;
			temp.gender = unreadMS.gender;
			temp.fullPinYinName = unreadMS.fullPinYinName;

			mMessageItems.add(temp);
		}
		for (int i = 0; i < unreadMSGStats.size(); i++) {
			MessageReminder temp = new MessageReminder();
			UnreadMessageStat unreadMS = unreadMSGStats.get(i);
			temp.fromUserID = unreadMS.fromUserID;
			temp.fromUserDeptName = unreadMS.fromUserDeptName;
			temp.count = unreadMS.count;
			temp.partner = unreadMS.partner;
			temp.fromUserIcon = unreadMS.fromUserIcon;
			temp.fromUserName = unreadMS.fromUserName;
			temp.fromUserTitle = unreadMS.fromUserTitle;
			temp.orderInTop = unreadMS.orderInTop;
			temp.title = unreadMS.title;
			temp.updateTime = unreadMS.updateTime;
			temp.sendTime = unreadMS.sendTime;
			temp.typeID = unreadMS.typeID;
			temp.toUserID = unreadMS.toUserID;
			temp.gender = unreadMS.gender;
			temp.fullPinYinName = unreadMS.fullPinYinName;

			mMessageItems.add(temp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == TRANSMIT_REQUESTCODE){
			switch (resultCode) {
			// RESULT_OK from the address book closes this picker as well; other result codes leave
			// it open.
			case Activity.RESULT_OK:
				finish();
				break;

			default:
				break;
			}
		}

	}

 

}
