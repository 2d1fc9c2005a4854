/*
 * Edits a single profile field, status or office location, chosen by the "title" extra. The other
 * field is read from the local contact record, so every save sends both. The "text" extra fills
 * the input, or becomes its hint when it is blank or the no-content placeholder. Save calls
 * MyProfileUpdateLogic.updateProfile, and on success returns both values with result code 1, with
 * blanks turned into the placeholder shown by MyMessageActivity.
 */
package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.MyProfileUpdateLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.model.response.RequestBaseResult;

public class MyPublishActivity extends BaseActivity {

	public static final String TAG = "MyPublishActivity";
	private LinearLayout back;// 返回按钮
	private TextView publish;// 发布按钮
	private EditText et_publish;// 发布框
	private TextView et_long;// 当前字数
	private TextView et_restrict;// 发布框最长字数限制
	private String titleName;// 标题名称
	private String text;// 内容
	private String text_et;// 输入框内容
	private ContactDao dao;
	private Contact entity;
	private int userID;
	/**
	 * Only shown as the "/40" label; the input length is not limited by the shown code.
	 */
	final int restrict = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new ContactDao(this);
		titleName = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");
		setContentView(R.layout.activity_publish);
		TextView textView = ((TextView) findViewById(R.id.head_tv_title));
		textView.setText(titleName);

		init();

		isNeedLogin = false;
	}

	/**
	 * 初始化
	 */
	@SuppressLint("ResourceAsColor")
	private void init() {
		et_long = (TextView) findViewById(R.id.et_long);// 当前字数
		et_restrict = (TextView) findViewById(R.id.et_restrict);// 发布最长字数
		et_publish = (EditText) findViewById(R.id.et_publish);// 发布输入框
		et_publish.addTextChangedListener(mTextWatcher);
		back = (LinearLayout) findViewById(R.id.head_bt_back);// 返回按钮
		publish = (TextView) findViewById(R.id.head_tv_right);// 发布
		et_restrict.setText("/" + restrict);
		// The placeholder is shown as a hint and never becomes editable text; the counter starts
		// at 0 because no text is set.
		if (text.equals("暂无内容") || text.trim().equals("")) {
			et_publish.setHint(text);
			et_long.setText("0");
		} else {
			et_publish.setText(text);
			// Puts the cursor after the prefilled text.
			et_publish.setSelection(text.length());
		}

		back.setVisibility(View.VISIBLE);
		publish.setVisibility(View.VISIBLE);
		publish.setText("保存");

		userID = LoginInfo.getCurrentUserID(this);
		entity = dao.queryUserIdData(userID);

		back.setOnClickListener(clickListener);
		publish.setOnClickListener(clickListener);
	}

	/**
	 * 监听事件实现
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {// 界面中的所有button事件处理

		@Override
		public void onClick(View v) {
			// A blank entry becomes "", so clearing the field saves an empty value.
			text_et = et_publish.getText().toString();
			if (text_et == null || text_et.trim().equals("")) {
				text_et = "";
			}
			if (v.getId() == R.id.head_bt_back) {// 返回
				finish();
			}
			if (v.getId() == R.id.head_tv_right) {// 发布
				// The title must equal one of the two titles MyMessageActivity sends; any other
				// title makes save do nothing.
				if (titleName.equals("个人状态")) {
					// The field not being edited is taken from the stored contact, with null or
					// blank sent as "".
					if (entity.addr == null || entity.addr.trim().equals("")) {
						entity.addr = "";
					}
					publish(text_et, entity.addr);
				}
				if (titleName.equals("办公地点")) {
					if (entity.sign == null || entity.sign.trim().equals("")) {
						entity.sign = "";
					}
					publish(entity.sign, text_et);
				}

			}
		}
	};

	/**
	 * EditText事件实现
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Shows the raw character count.
			et_long.setText(s.length() + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

	};

	/**
	 * 发布
	 * 
	 * @param sign
	 *            个人状态
	 * @param addr
	 *            办公地点
	 */
	private void publish(final String sign, final String addr) {

		MyProfileUpdateLogic mProfileUpdateLogic = new MyProfileUpdateLogic(
				getApplicationContext()) {
			@Override
			public void updateUIByError(RequestBaseResult result) {
				// On failure no result is set and the screen stays open.
				dealErrorMsg("保存失败", result, false);
			}

			@Override
			public void updatePf() {
				super.updatePf();
				Toast.makeText(MyPublishActivity.this.getApplicationContext(), "保存成功",
						Toast.LENGTH_SHORT).show();
				String signText = "";
				String addrText = "";

				// A blank value comes back as the placeholder, for example sign "" returns "暂无内容",
				// which MyMessageActivity shows and later passes back here as a hint.
				if (sign == null || sign.trim().equals("")) {
					signText = "暂无内容";
				} else {
					signText = sign;
				}

				if (addr == null || addr.trim().equals("")) {
					addrText = "暂无内容";
				} else {
					addrText = addr;
				}

				Intent intent = new Intent();
				intent.putExtra("sign", signText);
				intent.putExtra("addr", addrText);
				// Result code 1 is the value MyMessageActivity checks before it reads "sign" and
				// "addr".
				setResult(1, intent);
				finish();
			}
		};
		mProfileUpdateLogic.updateProfile(userID, sign, addr);
	}
}
