/*
 * Shows the logged-in user's profile from the local contact table and lets the status and office
 * location be edited. init looks up the contact by Constants.loginInfo.userID, fills each field
 * with a fallback text for blanks, picks a default avatar by gender or a rounded cached image, and
 * builds the department path through setDeptList. Tapping status or location opens
 * MyPublishActivity with the current text; on result code 1 both returned values replace the shown
 * ones. Quit calls userQuit and then relogin.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.R;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;

import java.io.File;

public class MyMessageActivity extends BaseActivity {

	public static final String TAG = "MyMessageActivity";
	private LinearLayout l_back;// 返回按钮
	private TextView userName;// 姓名
	private TextView loginName;// 登录名
	private TextView job;// 岗位名称
	private TextView dept;// 部门
	private TextView sign;// 签名
	private TextView arrd; // 地址
	private TextView mobile;// 电话
	private TextView mail;// email
	private TextView quit;// 退出登陆
	private LinearLayout status;// 状态
	private LinearLayout site;// 地址
	private ImageView myIcon;// 头像
	private ContactDao dao;
	private Contact entity;
	private Bitmap bitmap = null;
	private String currentValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		dao = new ContactDao(MyMessageActivity.this);
		((TextView) findViewById(R.id.head_tv_title)).setText("个人信息");
		init();

		isNeedLogin = false;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 得到用户的个人信息
		entity = dao.queryUserIdData(Constants.loginInfo.userID);

		// 得到id
		userName = (TextView) findViewById(R.id.per_name);// 姓名
		loginName = (TextView) findViewById(R.id.login_name);// 登录名
		job = (TextView) findViewById(R.id.per_job);// 职称
		dept = (TextView) findViewById(R.id.per_dept);// 部门
		sign = (TextView) findViewById(R.id.sign);// 签名
		arrd = (TextView) findViewById(R.id.addr);// 地址
		mobile = (TextView) findViewById(R.id.mobile);// 电话
		mail = (TextView) findViewById(R.id.mail);// 邮箱
		quit = (TextView) findViewById(R.id.quit);// 退出
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);// 返回
		status = (LinearLayout) findViewById(R.id.ll_status);// 状态
		site = (LinearLayout) findViewById(R.id.ll_site);// 地址
		myIcon = (ImageView) findViewById(R.id.per_icon); // 头像

		// Gender 0 and 1 get their own default images and any other value a neutral one; a cached
		// avatar found below replaces it.
		if (entity.gender == 0) {// 男
			myIcon.setImageResource(R.drawable.default_yuan_boy);
		} else if (entity.gender == 1) {
			myIcon.setImageResource(R.drawable.default_yuan_girl);
		} else {
			myIcon.setImageResource(R.drawable.default_yuan_no_sex);
		}

		// The avatar path is relative to the cache directory, and the image is drawn with a corner
		// radius of 100 to look round.
		if (entity.avatar != null && !entity.avatar.trim().equals("")) {
			File file = new File("/sdcard/huaxiaOaCache/" + entity.avatar);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + entity.avatar);
				Bitmap output = ImageUtils.toRoundCorner(
						getApplicationContext(), bitmap, 100.0F);
				myIcon.setImageBitmap(output);
			}
		}

		// A null name part concatenates as the text "null", which is then removed, for example
		// null + "A" gives "nullA" and then "A".
		String name = entity.last_name + entity.first_name;
		Log.log(TAG, "userName==" + name);
		if (name.contains("null")) {
			name = name.replace("null", "");
		}
		userName.setText(name);
		loginName.setText(Constants.loginInfo.userName);
		// The text "null" is treated the same as an empty title.
		if (entity.title != null && !entity.title.toString().trim().equals("")
				&& !entity.title.toString().trim().equals("null")) {
			job.setText(entity.title);
		} else {
			job.setText("");
		}
		if (entity.dept_name != null
				&& !entity.dept_name.toString().trim().equals("")
				&& !entity.dept_name.toString().trim().equals("null")) {
			setDeptList();
		} else {
			dept.setText("");
		}
		// The placeholder used for a blank status or address is the exact text MyPublishActivity
		// checks for to show it as a hint instead of an edit value.
		if (entity.sign != null && !entity.sign.toString().trim().equals("")) {
			sign.setText(entity.sign);
		} else {
			sign.setText("暂无内容");
		}
		if (entity.addr != null && !entity.addr.toString().trim().equals("")) {
			arrd.setText(entity.addr);
		} else {
			arrd.setText("暂无内容");
		}
		if (entity.mobile != null && !entity.mobile.toString().trim().equals("")
				&& !entity.mobile.toString().trim().equals("null")) {
			mobile.setText(entity.mobile);
		} else {
			// Phone and email use a shorter fallback text than status and address.
			mobile.setText("暂无");
		}
		if (entity.email != null && !entity.email.toString().trim().equals("")
				&& !entity.email.toString().trim().equals("null")) {
			mail.setText(entity.email);
		} else {
			mail.setText("暂无");
		}

		l_back.setVisibility(View.VISIBLE);

		l_back.setOnClickListener(clickListener);
		quit.setOnClickListener(clickListener);
		status.setOnClickListener(clickListener);
		site.setOnClickListener(clickListener);

	}
	
	/**
	 * Walks the parent_id chain upward, putting each ancestor's descript and ">" in front, for
	 * example department "Sales" under "East" gives "East>Sales". The loop ends only when a parent
	 * id has no record.
	 */
	private void setDeptList(){
		DeptDao mDeptDao = new DeptDao(this);


		Dept currentDept = mDeptDao.getUserDept(entity.dept_id);
		if (currentDept == null) {
			// With no department record the stored name is shown alone.
			dept.setText(entity.dept_name.replace("null", ""));
			return;
		}
		int currentDeptID = currentDept.parent_id;
		StringBuffer deptList = new StringBuffer(entity.dept_name);

		boolean hasParent = true;

		// 逐级向上拼接上级部门名称
		while (hasParent) {
			currentDept = mDeptDao.getUserDept(currentDeptID);
			if (currentDept == null) {
				// Every "null" piece is removed from the finished path.
				dept.setText(deptList.toString().replace("null", ""));
				hasParent = false;
			}else {
				currentDeptID = currentDept.parent_id;
				deptList = deptList.insert(0, currentDept.descript + ">");
			}
		}
	}

	/**
	 * 监听事件实现
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {// 界面中的所有button事件处理

		@Override
		public void onClick(View v) {
			// The ids are checked with separate ifs; each view matches at most one of them.
			if (v.getId() == R.id.head_bt_back) {// 返回
				finish();
			}

			if (v.getId() == R.id.ll_status) {// 状态
				currentValue = sign.getText().toString();
				Intent intent = new Intent(MyMessageActivity.this,
						MyPublishActivity.class);
				intent.putExtra("title", "个人状态");
				intent.putExtra("text", currentValue);
				// Both editors share request code 123, since the result carries both the status
				// and the address.
				startActivityForResult(intent, 123);
			}

			if (v.getId() == R.id.ll_site) {// 地址
				currentValue = arrd.getText().toString();
				Intent intent = new Intent(MyMessageActivity.this,
						MyPublishActivity.class);
				intent.putExtra("title", "办公地点");
				intent.putExtra("text", currentValue);
				startActivityForResult(intent, 123);
			}

			if (v.getId() == R.id.quit) {// 退出登陆
				// userQuit runs before relogin.
				userQuit();
				relogin();
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
			// Result code 1 is what MyPublishActivity sets after a successful save; leaving by
			// Back gives RESULT_CANCELED, and then the fields stay as they were.
			if (resultCode == 1) {
				sign.setText(data.getStringExtra("sign"));
				arrd.setText(data.getStringExtra("addr"));
			}
		}
	}

}
