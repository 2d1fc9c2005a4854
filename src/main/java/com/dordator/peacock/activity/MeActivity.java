/*
 * Shows the logged-in user's profile screen, using the contact row that ContactDao returns for
 * Constants.loginInfo.userID and the userName held in Constants.loginInfo. init builds the display
 * name and avatar from that row, then wires four rows to child screens, each started for a result.
 * The avatar comes from a file in a fixed cache directory, with iconDefault choosing a
 * gender-based drawable when the file is absent or no avatar is set. onActivityResult only
 * forwards to the superclass, so results from the child screens are not acted on here.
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
import com.dordator.peacock.R;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.utility.Constants;

import java.io.File;

public class MeActivity extends BaseActivity {

	private LinearLayout mPer;
	private LinearLayout mSet;
	private LinearLayout mScan;
	private LinearLayout mFeedback;
	private TextView loginName;
	private ImageView myIcon;
	private TextView myName;
	private ContactDao dao;
	private Contact entity;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fourth);
		// The dao must exist before init, because init queries it immediately.
		dao = new ContactDao(this);
		init();
	}

	private void init() {
		setHeadTitle("我的");
		setHeadBackBtn();
		myIcon = (ImageView) findViewById(R.id.my_icon);
		myName = (TextView) findViewById(R.id.my_name);
		loginName = (TextView) findViewById(R.id.my_loginName);
		entity = dao.queryUserIdData(Constants.loginInfo.userID);
		// String concatenation turns a null name part into the text "null". For example, last_name
		// "Wang" with first_name null gives "Wangnull", which the replace reduces to "Wang".
		String myNames = entity.last_name + entity.first_name;
		if(myNames.contains("null")){
			myNames = myNames.replace("null", "");
			myName.setText(myNames);
		}else{
			myName.setText(myNames);
		}
		if (entity.avatar == null || entity.avatar.trim().equals("")) {
			iconDefault();
		} else {
			// The avatar value is treated as a file name inside the cache directory. If the file
			// exists but decodeFile returns null, the ImageView keeps whatever image the layout
			// gave it.
			path = "/sdcard/huaxiaOaCache/" + entity.avatar;
			File file = new File(path);
			if (file.exists()) {
				Bitmap b = BitmapFactory.decodeFile(path);
				if (b != null) {
					myIcon.setImageBitmap(b);
				}
			} else {
				iconDefault();
			}
		}
		loginName.setText(Constants.loginInfo.userName);
		mPer = (LinearLayout) findViewById(R.id.bt_my);
		mPer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyMessageActivity.class);// 跳转个人
				startActivityForResult(intent, 12);
			}
		});

		mSet = (LinearLayout) findViewById(R.id.bt_set);
		mSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, SafetySetActivity.class);// 跳转安全设置
				startActivityForResult(intent, 13);
			}
		});

		mFeedback = (LinearLayout) findViewById(R.id.bt_feedback);
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyFeedbackActivity.class);// 跳转反馈
				startActivityForResult(intent, 14);
			}
		});

		mScan = (LinearLayout) findViewById(R.id.bt_scan);
		mScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MeActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});
	}

	/**
	 * The gender code picks the drawable: 0 uses default_boy, 1 uses default_girl, and any other
	 * value uses default_no_sex.
	 */
	private void iconDefault() {
		if (entity.gender == 0)
			myIcon.setImageResource(R.drawable.default_boy);
		else if (entity.gender == 1)
			myIcon.setImageResource(R.drawable.default_girl);
		else
			myIcon.setImageResource(R.drawable.default_no_sex);
	}

	/**
	 * Request codes 12, 13, 14 and 0 are passed by the click handlers, but nothing here branches
	 * on them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

}
