/*
 * Collects feedback text and up to five images, then uploads them together as one JSON payload.
 * Tapping the add icon opens SelectPhotoDialog and asks for only the remaining slots.
 * onActivityResult passes each returned file name through addBitmap2ImageView, which adds a
 * thumbnail and a Base64 copy of the file to arr_icon while counting images in iconNum. Send
 * checks for non-blank text, then feedBack wraps the text and arr_icon into obj_feed, and sendFeed
 * posts it through MyFeedbackLogic, whose callbacks close the wait dialog opened in feedBack.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.Logic.MyFeedbackLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseActivity {

	public static final String TAG = "MyFeedbackActivity";
	private LinearLayout l_back; // 返回键
	private EditText fd_et; // 意见反馈
	private TextView fb_num; // 意见反馈字数提示
	private final int REQUEST_CODE_SELECT_PHOTO = 100; // 选取相册照片请求code
	private ImageView add_icon; // 添加图片图标
	private LinearLayout fd_image; // 添加进来的图片
	private JSONObject obj_feed; // 意见反馈json数据
	private JSONArray arr_icon; // 图片
	/**
	 * Counts thumbnails added so far and is compared against maxNum before the photo picker is
	 * opened.
	 */
	private int iconNum = 0;
	final private int maxNum = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		((TextView) findViewById(R.id.head_tv_title)).setText("意见反馈");
		init();

		isNeedLogin = false;
	}

	/**
	 * 布局初始化
	 */
	private void init() {
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		fd_et = (EditText) findViewById(R.id.fb_et);
		fb_num = (TextView) findViewById(R.id.fb_num);
		fb_num.setText("0/300");
		add_icon = (ImageView) findViewById(R.id.add_icon);
		fd_image = (LinearLayout) findViewById(R.id.fb_icon);
		arr_icon = new JSONArray();
		fd_et.setOnKeyListener(onKeyListener);
		
		fd_et.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * Updates the counter on every edit; each edit that leaves more than 300 characters shows the
	 * limit dialog again, for example at 301 and again at 302.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				fb_num.setText(s.length()+"/300");
				if (s.length()>300) {
					showConfirmDialog(null, "字数已达极限");
				}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
	
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Only the Enter key-down is handled; returning true consumes it so it does not reach
			// the EditText, and the keyboard is hidden instead of a line break being typed.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
	            if (imm.isActive())    
	            {  
	                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);                
	                }  
				result = true;
			}
			return result;
		}
	};


	@Override
	protected void onClick(int vId) {
		switch (vId) {
		case R.id.head_bt_back:
			hideKeyboard();
			finish();
			break;

		case R.id.add_icon:
			// The picker is told how many slots are left, for example 3 images added gives
			// photoNum 5 - 3 = 2.
			if (iconNum < maxNum) {
				Intent intent = new Intent(MyFeedbackActivity.this, SelectPhotoDialog.class);
				intent.putExtra("photoNum", maxNum-iconNum);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
			}
			else {
				showConfirmDialog(null, "单条意见反馈最多添加五张图片");
			}
			break;

		case R.id.send:
			String feed = fd_et.getText().toString();
			// Whitespace-only text counts as empty and is not sent.
			if (feed != null && !feed.trim().equals("")) {
				feedBack(feed);
			}
			else {
				showConfirmDialog(null, "请输入你的建议");
			}
			break;

		default:
			break;
		}

	}
	
	private void sendFeed(String feed) {

		// The callbacks run after the request finishes; both dismiss the wait dialog from feedBack
		// and drop obj_feed, so each send builds a fresh payload.
		MyFeedbackLogic mFeedback = new MyFeedbackLogic(getApplicationContext()) {
			@Override
			public void feedError(RequestBaseResult result) {
				super.feedError(result);
				dismissDialog();
				dealErrorMsg("发送失败",result, false);
				obj_feed = null;
			}

			@Override
			public void feed() {
				super.feed();
				dismissDialog();
				showConfirmFinishDialog("发送成功");
				obj_feed = null;
			}
		};
		mFeedback.feedBack(feed);
	}

	/**
	 * 意见反馈添加图片参数
	 * @param path 文件地址 (图片缓存目录下的文件名)
	 */
	public void addArrIcon(String path) {
		// The name is relative to the picture cache directory, the same directory
		// addBitmap2ImageView decodes from.
		File file = new File("/sdcard/huaxiaOaCache/picture/" + path);
		Log.log(TAG, ("MD5: " + Utils.encryptByMD5String(file)));
		// A missing file is skipped without notice, so arr_icon can hold fewer entries than there
		// are thumbnails.
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				byte[] data = new byte[in.available()];
				in.read(data);
				in.close();
				// Base64.DEFAULT inserts line breaks into the encoded text, and those breaks are
				// kept inside the JSON string.
				String imageString = Base64.encodeToString(data, Base64.DEFAULT);
				arr_icon.put(imageString);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 意见反馈上传到服务器
	 * 				obj_feed
	 * 					|icon{arr_icon}		图标
	 * 					|content 	内容
	 * 					
	 * @param feed
	 */
	public void feedBack(String feed) {
		showWaitDialog("上传中...");
		try {
			// On a fresh object accumulate behaves like put, giving {"content": text, "icon":
			// [base64, ...]}; icon holds every image added since the screen opened.
			obj_feed = new JSONObject();
			obj_feed.accumulate("content", feed);
			obj_feed.accumulate("icon", arr_icon);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendFeed(obj_feed.toString());
	}
	
	/**
	 * 添加图片至意见反馈
	 * @param bm 图片(Bitmap)
	 */
	public void addImageView(String path, Bitmap bm) {
		ImageView iv = new ImageView(this);
		// The thumbnail copies the add icon's current laid-out size, so it matches that icon.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				add_icon.getWidth(), add_icon.getHeight());
		layoutParams.rightMargin = 5;
		iv.setLayoutParams(layoutParams);
		iv.setImageBitmap(bm);
		// The Base64 copy is taken before the view is added; iconNum still rises if that copy was
		// skipped.
		addArrIcon(path);
		fd_image.addView(iv);
		iconNum++;
	}
	
	/**
	 * 读取图片文件, 并添加图片至意见反馈
	 * @param path 文件地址
	 */
	private void addBitmap2ImageView(String path)
	{
		// Empty names are ignored without a message.
		if (!TextUtils.isEmpty(path)) {
			Bitmap bm = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/picture/" + path);
			// An undecodable file adds nothing and leaves iconNum unchanged, so the slot stays
			// free.
			if (bm != null) {
				addImageView(path, bm);
			}
			else
			{
				showConfirmDialog(null, "添加失败，请重新选择。");
			}
		}

	}
	
	/* 获取图片返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
			switch (resultCode) {
			case RESULT_OK:
				ArrayList<String> path_list = new ArrayList<String>();
				// The picker returns file names under "photo_path"; they are added in list order.
				path_list = data.getStringArrayListExtra("photo_path");
				if (path_list != null) {
					for (int i = 0; i < path_list.size(); i++) {
						addBitmap2ImageView(path_list.get(i));
					}
				}
				break;
			}
		}
	}

}
