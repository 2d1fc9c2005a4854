/*
 * Full-screen view of one contact's picture and name, opened with a Contact serialized under the
 * icon extra. init wires the views, joins last and first name for the label, then calls iconDate.
 * iconDate downloads the large avatar if it is not blank, otherwise the small one. It shows a
 * gender-based default image when neither exists or the download fails. Tapping the outer layout
 * closes with an exit animation; the save button shows the text returned by AddContacts in a
 * confirm dialog.
 */
package com.dordator.peacock.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.Logic.ImageDownloadLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.AddContacts;
import com.dordator.peacock.utility.BitmapCache;

public class IconBGActivity extends BaseActivity {

	public static final String TAG = "IconBGActivity";
	private LinearLayout ll_icon_big; // 最外层布局
	private ImageView icon_bg; // icon背景
	private TextView icon_name; // 名字
	private String name, avatar; // 此人的姓名和头像地址
	private Button icon_keep; // 保存到通讯录
	private String reminder; // 保存通讯录提示
	private Contact personsEntity; // 传过来的联系人实体类
	ImageDownloadLogic image; // 点击头像后获取到此人的大图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_icon_bg);
		// Must be read before init, which reads its name and avatar fields.
		personsEntity = (Contact) this.getIntent().getSerializableExtra("icon");
		this.init();
		isNeedLogin = false;
	}

	private void init() {
		ll_icon_big = (LinearLayout) findViewById(R.id.ll_icon_big);
		icon_bg = (ImageView) findViewById(R.id.icon_bg);
		icon_name = (TextView) findViewById(R.id.icon_name);
		icon_keep = (Button) findViewById(R.id.icon_keep);
		icon_keep.setOnClickListener(clickListener);
		ll_icon_big.setOnClickListener(clickListener);
		name = personsEntity.last_name + personsEntity.first_name;
		avatar = personsEntity.avatar;
		icon_name.setText(name);
		this.iconDate();
	}

	private void iconDate() {
		// Success shows the downloaded bitmap; a download error drops to the same gender default
		// used when there is no address.
		image = new ImageDownloadLogic(BitmapCache.getInstance()) {

			@Override
			public void UpdateUIBySucess(Bitmap result) {
				super.UpdateUIBySucess(result);
				icon_bg.setImageBitmap(result);
			}

			@Override
			public void UpdateUIByError(VolleyError result) {
				super.UpdateUIByError(result);
				iconDefault();
			}

		};
		if (personsEntity != null) {
			// Blank addresses count as absent: trim().equals("") rejects strings of only spaces.
			if (personsEntity.avatar_big != null && !personsEntity.avatar_big.trim().equals("")) { // 如果有大头像地址就取，没有就取小头像
				image.downloadImage(personsEntity.avatar_big);
			} else if (avatar != null && !avatar.trim().equals("")) {
				image.downloadImage(avatar);
			} else {
				this.iconDefault();
			}

		} else {
			this.iconDefault();
		}

	}

	/**
	 * 如果此人没有上传头像就显示默认头像
	 */
	private void iconDefault() {
		// gender 0 shows the boy default, 1 the girl default, and any other value the neutral one.
		if (personsEntity.gender == 0) {
			icon_bg.setImageResource(R.drawable.default_boy);
		} else if (personsEntity.gender == 1) {
			icon_bg.setImageResource(R.drawable.default_girl);
		} else {
			icon_bg.setImageResource(R.drawable.default_no_sex);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Two separate checks on the clicked view's id; each listener target matches at most
			// one.
			if (v.getId() == R.id.ll_icon_big) {
				finish();
				// Called right after finish so the given animations apply to this close.
				overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
			}
			if (v.getId() == R.id.icon_keep) {
				// queryContacts returns the message text, which is shown with a null title.
				reminder = new AddContacts(getApplicationContext(), personsEntity).queryContacts();
				showConfirmDialog(null, reminder);
			}
		}
	};

}
