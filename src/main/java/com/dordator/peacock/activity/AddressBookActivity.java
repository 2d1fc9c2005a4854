/*
 * Runs a contact picker that keeps the chosen people in static lists on GlobalPamas, which the
 * caller, the list fragments and the bottom bar all share. onCreate reads the mode; initMode then
 * resets the shared flags and lists, initView builds the bar and loads the contact list and the
 * department drawer, and initData shows anyone already chosen. Every add or remove changes the
 * three lists at the same index and the matching tagged bar view together, then refreshes the
 * confirm count. finish clears the picking flags before the caller resumes.
 */
package com.dordator.peacock.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.Logic.RTXLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.ContactsResultAdapter;
import com.dordator.peacock.adapter.FragmentAllAdapter;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.fragment.FragmentSlidingContact;
import com.dordator.peacock.fragment.FragmentThird;
import com.dordator.peacock.interfac.OnFragmentPassValuesListener;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.view.CustomAlertDialog;

import java.util.ArrayList;

/**
 * 通讯录选人。extra "pass_addressbook" 给出调用方：
 * 1001 网页选人（HtmlViewActivity，确定返回555，取消返回222），
 * 1002 聊天加人（RTXGroupMemberActivity，确定返回100，取消返回200），
 * 1003 转发（TransmitActivity，选中一人确认后转发并返回RESULT_OK）。
 * 选中的人放在GlobalPamas.names（姓名）、userNames（登录名）、ids（id）三个同序列表里，
 * 并显示在底部一栏，点栏里的人即取消选择。
 */
public class AddressBookActivity extends BaseFragmentActivity implements OnFragmentPassValuesListener {

	public static final String TAG = "AddressBookActivity";
	public static final int PASS_OA = 1001;
	public static final int PASS_RTX_GROUP = 1002;
	public static final int PASS_TRANSMIT = 1003;

	/**
	 * This is the caller code from the extra. A missing extra gives 0, which matches none of the
	 * three modes, so commit and cancel treat it like a chat add.
	 */
	private int mode;
	/**
	 * This is the message to forward. It is read only when a forward is confirmed.
	 */
	private RTXContent rtxContent;
	private ContactDao contactDao;

	private DrawerLayout dl_work;
	private LinearLayout ll_add_contact;
	private HorizontalScrollView sv_contact;
	private LinearLayout ll_contact;
	private TextView tv_commit;
	private FragmentThird thirdFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);
		mode = getIntent().getIntExtra(Constants.PASS_ADDRESSBOOK, 0);
		rtxContent = (RTXContent) getIntent().getSerializableExtra("RTXcontent");
		contactDao = new ContactDao(this);
		// initMode must run first because initData reads the lists it creates. initView must run
		// before initData because addItemView and updateCommit use the bar views it finds.
		initMode();
		initView();
		initData();
	}

	/**
	 * 设置本次选人的全局标志
	 */
	private void initMode() {
		GlobalPamas.addressBook = Constants.PASS_ADDRESSBOOK;
		GlobalPamas.oa = mode == PASS_OA ? "oa" : "";
		GlobalPamas.transmit = mode == PASS_TRANSMIT ? "rtxTranspond" : "";
		GlobalPamas.transmitInt = 0;
		GlobalPamas.is_search_on = false;
		GlobalPamas.changeId = 0;
		GlobalPamas.change_common = 0;
		GlobalPamas.scroll_position = 0;
		// Both maps hold check marks keyed by row position, so marks left over from an earlier
		// pick would land on unrelated rows.
		GlobalPamas.map_all.clear();
		GlobalPamas.map_search.clear();
		// Only the web page hands over people already chosen; the other callers start empty.
		if (mode != PASS_OA || GlobalPamas.names == null || GlobalPamas.userNames == null || GlobalPamas.ids == null) {
			GlobalPamas.names = new ArrayList<String>();
			GlobalPamas.userNames = new ArrayList<String>();
			GlobalPamas.ids = new ArrayList<Integer>();
		}
	}

	private void initView() {
		dl_work = (DrawerLayout) findViewById(R.id.ab_dl_work);
		ll_add_contact = (LinearLayout) findViewById(R.id.ll_add_contact);
		sv_contact = (HorizontalScrollView) findViewById(R.id.sv_contact);
		ll_contact = (LinearLayout) findViewById(R.id.ab_ll_contact);
		tv_commit = (TextView) findViewById(R.id.tv_contact_commit);
		// Forwarding picks one person through a confirm dialog, so it has no bar.
		ll_add_contact.setVisibility(mode == PASS_TRANSMIT ? View.GONE : View.VISIBLE);
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});

		// The fragment gets the same constant that initMode stored in GlobalPamas.addressBook. The
		// drawer is built for GlobalPamas.userDeptID and reports department picks back through
		// onPassValues.
		thirdFragment = new FragmentThird(Constants.PASS_ADDRESSBOOK);
		getSupportFragmentManager().beginTransaction().replace(R.id.ab_fl_addressbook, thirdFragment).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ab_work_right, new FragmentSlidingContact(GlobalPamas.userDeptID)).commit();
	}

	/**
	 * 回显调用方已选的人
	 */
	private void initData() {
		// For each chosen id, the local contact supplies the avatar and gender. An id not found
		// locally gets no avatar and gender -1, so addItemView shows the no-sex default icon.
		for (int i = 0; i < GlobalPamas.ids.size(); i++) {
			Contact contact = contactDao.queryUserIdData(GlobalPamas.ids.get(i));
			addItemView(GlobalPamas.names.get(i), GlobalPamas.ids.get(i),
					contact != null ? contact.avatar : null, contact != null ? contact.gender : -1);
		}
		updateCommit();
	}

	public void open() {
		if (GlobalPamas.is_search_on && thirdFragment.isVisible()) {
			thirdFragment.cancelSearch();
		}
		dl_work.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_work.closeDrawer(Gravity.RIGHT);
	}

	// 侧滑部门列表选中部门
	@Override
	public void onPassValues(Dept dept) {
		thirdFragment.onPassValues(dept);
	}

	/**
	 * The int is boxed to Integer, so contains compares by value.
	 */
	public boolean isHave(int id) {
		return GlobalPamas.ids.contains(id);
	}

	/**
	 * "+" 选中一个人（从列表中pos处飞入底栏），"-" 取消选中。
	 */
	public void changeAddContact(String name, int id, String userName, String avatar, int gender,
								 String flag, int[] pos, ListView lv) {
		// A "+" for someone already chosen adds nothing and plays no animation, but the count is
		// still refreshed. pos holds the screen x and y that the new bar item flies in from.
		if ("+".equals(flag)) {
			if (!isHave(id)) {
				GlobalPamas.names.add(name);
				GlobalPamas.ids.add(id);
				GlobalPamas.userNames.add(userName);
				flyIn(addItemView(name, id, avatar, gender), pos[0], pos[1]);
			}
		} else {
			removeChosen(id);
		}
		updateCommit();
	}

	private View addItemView(String name, final int id, String avatar, int gender) {
		// The view is inflated against ll_contact for its layout params but not attached, because
		// it is added explicitly below.
		View item = LayoutInflater.from(this).inflate(R.layout.sv_item_add_contact, ll_contact, false);
		ImageView icon = (ImageView) item.findViewById(R.id.add_icon);
		TextView tv_name = (TextView) item.findViewById(R.id.tv_add_name);
		tv_name.setText(name);
		if (gender == 0) {
			icon.setImageResource(R.drawable.default_boy);
		} else if (gender == 1) {
			icon.setImageResource(R.drawable.default_girl);
		} else {
			icon.setImageResource(R.drawable.default_no_sex);
		}
		// Null paths, the literal text "null" and blank paths are skipped, so the gender default
		// set above stays as the icon.
		if (avatar != null && !avatar.equals("null") && !avatar.trim().equals("")) {
			ImageUtils.loadPathIcon(this, avatar, icon, gender);
		}
		// removeChosen finds this view again by this boxed id tag, through findViewWithTag.
		item.setTag(id);
		// 点底栏里的人取消选择
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeChosen(id);
				uncheck(id);
				updateCommit();
			}
		});
		ll_contact.addView(item);
		return item;
	}

	private void flyIn(final View item, final int fromX, final int fromY) {
		// The work is posted so it runs after the new item is laid out and has a real screen
		// position. Example: flying from (100, 900) to an item at (600, 1700), the animation
		// starts offset by (-500, -800) and slides to 0 over 400 ms.
		item.post(new Runnable() {
			@Override
			public void run() {
				sv_contact.fullScroll(View.FOCUS_RIGHT);
				int[] to = new int[2];
				item.getLocationOnScreen(to);
				TranslateAnimation animation = new TranslateAnimation(fromX - to[0], 0, fromY - to[1], 0);
				animation.setDuration(400);
				item.startAnimation(animation);
			}
		});
	}

	private void removeChosen(int id) {
		// The index is looked up by value first, then remove(int) deletes by position from all
		// three lists. The lists stay aligned only because every add and remove touches them at
		// the same index. Calling ids.remove with an int id would remove by position instead of by
		// value.
		int index = GlobalPamas.ids.indexOf(Integer.valueOf(id));
		if (index >= 0) {
			GlobalPamas.ids.remove(index);
			GlobalPamas.names.remove(index);
			GlobalPamas.userNames.remove(index);
		}
		// The bar view is removed even when the id was not in the lists.
		View item = ll_contact.findViewWithTag(id);
		if (item != null) {
			ll_contact.removeView(item);
		}
	}

	/**
	 * 取消列表（部门列表和搜索结果）中该人的选中标记
	 */
	private void uncheck(int id) {
		// map_all is keyed by adapter position, so every row holding this contact is unmarked.
		// Rows that are not Contact objects are skipped.
		if (GlobalPamas.Lv_all != null) {
			ListAdapter adapter = GlobalPamas.Lv_all.getAdapter();
			if (adapter instanceof FragmentAllAdapter) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof Contact && ((Contact) item).id == id) {
						GlobalPamas.map_all.put(i, false);
					}
				}
				((FragmentAllAdapter) adapter).notifyDataSetChanged();
			}
		}
		if (GlobalPamas.Lv_search != null) {
			ListAdapter adapter = GlobalPamas.Lv_search.getAdapter();
			if (adapter instanceof ContactsResultAdapter) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((Contact) adapter.getItem(i)).id == id) {
						GlobalPamas.map_search.put(i, false);
					}
				}
				((ContactsResultAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	private void updateCommit() {
		tv_commit.setText("确定(" + GlobalPamas.ids.size() + ")");
	}

	/**
	 * 确定：把选中的人交给调用方
	 */
	private void commit() {
		// The web page always gets the confirm code, even when nobody is chosen. The other modes
		// return the add code only when someone is chosen. Forward mode hides the bar and its
		// button, so it never reaches this method.
		if (mode == PASS_OA) {
			setResult(HtmlViewActivity.INTENT_SELECTCONTACT_REQUESTCODE);
		} else if (GlobalPamas.ids.size() > 0) {
			setResult(RTXGroupMemberActivity.ADD_GROUP_CHAT_PARTENER_REQUESTCODE);
		} else {
			// Nobody chosen: the group is left as it is.
			setResult(RTXGroupMemberActivity.ADD_GROUP_CHAT_PARTENER_RESULTCODE);
		}
		finish();
	}

	/**
	 * 取消：与FragmentThird返回键相同的结果码
	 */
	private void cancel() {
		// This checks the oa flag that initMode set from mode, so it picks the same caller that
		// commit does.
		if (GlobalPamas.oa.equals("oa")) {
			setResult(HtmlViewActivity.INTENT_SELECTCONTACT_RESULTCODE);
		} else {
			setResult(RTXGroupMemberActivity.ADD_GROUP_CHAT_PARTENER_RESULTCODE);
		}
		finish();
	}

	/**
	 * 转发模式下确认发送给id
	 */
	public void showConfirmTransmitDialog(String msg, final int id) {
		// The send action is wired to the neutral callback. The other two callbacks do nothing and
		// leave the picker open.
		showAlertDialog(false, null, msg, new String[]{"取消", "确定"},
				new CustomAlertDialog.DialogButtonClickListener() {
					@Override
					public void positiveButtonClick() {
					}

					@Override
					public void neutralButtonClick() {
						RTXLogic rtxLogic = new RTXLogic() {
							@Override
							public void updateUIBySucess(String result) {
								if (result.contains("ok")) {
									Toast.makeText(getApplicationContext(), "转发成功!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "转发失败!", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void updateUIByError(RequestBaseResult result) {
								Toast.makeText(getApplicationContext(), "转发失败!", Toast.LENGTH_SHORT).show();
							}
						};
						// setResult and finish run at once without waiting for the reply. The
						// toasts use the application context so they can still show after this
						// activity is gone.
						rtxLogic.sendRtxForward(id + "", "", rtxContent.name, rtxContent.height,
								rtxContent.width, rtxContent.size, rtxContent.url, rtxContent.small,
								rtxContent.type);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void negativeButtonClick() {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes one layer at a time: the drawer first, then an open search, and only then
		// does it cancel the pick. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl_work.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else if (GlobalPamas.is_search_on && thirdFragment.isVisible()) {
				thirdFragment.cancelSearch();
			} else {
				cancel();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The picking flags are cleared on leaving, so the contacts tab and the chat work normally
	 * afterwards. GlobalPamas.oa and the chosen lists stay for the caller, which clears them.
	 */
	@Override
	public void finish() {
		GlobalPamas.addressBook = "";
		GlobalPamas.transmit = "";
		GlobalPamas.transmitInt = 0;
		GlobalPamas.listNoCheck = null;
		GlobalPamas.rangeFlag = "";
		GlobalPamas.range = "";
		GlobalPamas.is_search_on = false;
		GlobalPamas.map_all.clear();
		GlobalPamas.map_search.clear();
		// Clearing these static list view references stops finished views from being held after
		// the activity closes.
		GlobalPamas.Lv_all = null;
		GlobalPamas.Lv_search = null;
		super.finish();
	}
}
