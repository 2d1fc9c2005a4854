/*
 * Drives a chat conversation list. Each MessageStat row shows either a right-side bubble for the
 * logged-in user or a left-side bubble for someone else, chosen by comparing fromUserID with the
 * user id read once in the constructor. The user's own avatar is decoded once from a cache file,
 * while other people's avatars load per row. Own messages also show their send state through a
 * loading animation or a failure icon. Long-pressing a bubble opens a copy popup, and tapping an
 * avatar opens the matching profile screen.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.utility.CopyUtil;
import com.dordator.peacock.utility.ImageUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * @description 即时通聊天Adapter
 */
public class RTXDetailAdapter extends BaseAdapter {

	private Context context;
	private List<MessageStat> list; // 消息内容集
	Bitmap r_bitmap; // 我的头像
	Bitmap l_bitmap; // 别人头像
	private int userid; // 登陆账户USERID
	/**
	 * One field shared by all rows: it holds the animation of the row that most recently started
	 * loading, and the stop calls in other rows act on that animation.
	 */
	private AnimationDrawable rocketAnimation;

	public RTXDetailAdapter(Context context, List<MessageStat> list) {
		this.context = context;
		this.list = list;
		// 取出我的头像
		LoginDao loginDao = new LoginDao(context);
		// The constructor reads userIcon and userID from this result, so a current user must exist
		// when the adapter is built.
		LoginInfo loginInfo = loginDao.getCurrentUser();
		File file = new File("/sdcard/huaxiaOaCache/" + loginInfo.userIcon);
		// When the cached file is missing, r_bitmap stays null and own rows fall back to the
		// default drawable.
		if (file.exists()) {
			r_bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + loginInfo.userIcon);
		}
		userid = loginInfo.userID;
	}

	public List<MessageStat> getList() {
		return list;
	}

	public void setList(List<MessageStat> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call, so listeners and visibility are applied to fresh views
		// each time.
		View view = LayoutInflater.from(context).inflate(R.layout.item_rtx_detail, null);

		final TextView time = (TextView) view.findViewById(R.id.rtx_detail_time);
		final ImageView r_icon = (ImageView) view.findViewById(R.id.rtx_detail_right_icon);
		final TextView r_tv = (TextView) view.findViewById(R.id.rtx_detail_right_msg);
		final ImageView l_icon = (ImageView) view.findViewById(R.id.rtx_detail_left_icon);
		final TextView l_tv = (TextView) view.findViewById(R.id.rtx_detail_left_msg);
		TextView tv_name = (TextView) view.findViewById(R.id.rtx_detail_left_name);

		final ImageView iv_loading = (ImageView) view.findViewById(R.id.rtx_detail_right_iv_loading);// 加载动画资源
		ImageView iv_failed = (ImageView) view.findViewById(R.id.rtx_detail_right_iv_failed);// 失败资源

		// Shortened to month, day, hours and minutes by getRTXTime.
		time.setText(getRTXTime(list.get(position).sendTime));
		// Equality with the stored user id is the only test that decides which side the message
		// appears on.
		if (list.get(position).fromUserID == userid) {
			// 消息来自自己
			if (r_bitmap == null) {
				r_icon.setBackgroundResource(R.drawable.moren);
			} else {
				r_icon.setImageBitmap(r_bitmap);
			}
			r_tv.setText(list.get(position).content);
			r_icon.setVisibility(View.VISIBLE);
			r_tv.setVisibility(View.VISIBLE);
			l_icon.setVisibility(View.GONE);
			l_tv.setVisibility(View.GONE);
			iv_failed.setVisibility(View.GONE);
			// 设置发送状态
			if (list.get(position).isloading == 1) {// 代表正在发送（等待请求返回）
				rocketAnimation = (AnimationDrawable) iv_loading.getBackground();
				iv_loading.setVisibility(View.VISIBLE);
				rocketAnimation.start();
			} else if (list.get(position).isloading == 0) {// 代表成功发送（表现形式去除loading）
				iv_loading.setVisibility(View.GONE);
				if (rocketAnimation != null)
					rocketAnimation.stop();
			} else { // 没有发送（不是loading状态，将其失败图片取消隐藏）
				if (rocketAnimation != null)
					rocketAnimation.stop();
				iv_loading.setVisibility(View.GONE);
				iv_failed.setVisibility(View.VISIBLE);
			}
			// 设置消息来源
			if (list.get(position).messageSource == 0) {
				r_tv.setBackgroundResource(R.drawable.chatto_bg_pc);// 改变气泡背景为电脑背景
			} else {
				r_tv.setBackgroundResource(R.drawable.chatto_bg_phone);// 改变气泡背景为手机背景
			}
		} else {
			// 消息来自别人
			String fromUserIcon = list.get(position).fromUserIcon;
			if (fromUserIcon != null && !fromUserIcon.equals("")) {
				// 异步加载头像
				ImageUtils.loadPathIcon(context, fromUserIcon, l_icon, -1);
			} else {
				l_icon.setBackgroundResource(R.drawable.moren);
			}
			String fromUserName = list.get(position).fromUserName;
			tv_name.setText(fromUserName);
			l_tv.setText(list.get(position).content);
			l_icon.setVisibility(View.VISIBLE);
			l_tv.setVisibility(View.VISIBLE);
			r_icon.setVisibility(View.GONE);
			r_tv.setVisibility(View.GONE);
			iv_loading.setVisibility(View.GONE);
			iv_failed.setVisibility(View.GONE);
			// 设置消息来源
			if (list.get(position).messageSource == 0) {
				l_tv.setBackgroundResource(R.drawable.chatfrom_bg_pc);// 改变气泡背景为电脑背景
			} else {
				l_tv.setBackgroundResource(R.drawable.chatfrom_bg_phone);// 改变气泡背景为手机背景
			}

		}
		
		//长按气泡复制消息
		r_tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) { 
				showPopUp(v,  r_tv);
				return true;
			}
		});
		l_tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) { 
				showPopUp(v, l_tv);
				return true;
			}
		});
		//点击右侧头像跳转到我的信息
		r_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, MyMessageActivity.class);
				context.startActivity(intent);
			}
		});
		//点击左侧头像
		l_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact is looked up at click time; on SQLException it stays null and null
				// is still passed as the extra.
				ContactDao contactDao=new ContactDao(context);
				Contact contact=null;
				try {
					contact=contactDao.getContactAttr(list.get(position).fromUserID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Intent i=new Intent(context, ContactsDetailsActivity.class);
				// The receiving activity reads the contact back under the key "asd".
				i.putExtra("asd", contact);
				context.startActivity(i);
				
			}
		});
		return view;

	}

	class ViewHolder {

		TextView time;
		ImageView r_icon;
		TextView r_tv;
		ImageView l_icon;
		TextView l_tv;
		TextView tv_name;
		ImageView iv_loading;
		ImageView iv_failed;

		public ViewHolder(View view) {
			this.time = (TextView) view.findViewById(R.id.rtx_detail_time);
			this.r_icon = (ImageView) view.findViewById(R.id.rtx_detail_right_icon);
			this.r_tv = (TextView) view.findViewById(R.id.rtx_detail_right_msg);
			this.l_icon = (ImageView) view.findViewById(R.id.rtx_detail_left_icon);
			this.l_tv = (TextView) view.findViewById(R.id.rtx_detail_left_msg);
			this.tv_name = (TextView) view.findViewById(R.id.rtx_detail_left_name);
			this.iv_loading = (ImageView) view.findViewById(R.id.rtx_detail_right_iv_loading);
			this.iv_failed = (ImageView) view.findViewById(R.id.rtx_detail_right_iv_failed);
		}

	}

	/**
	 * Returns characters 5 to 15 of the timestamp, so a value shaped like "yyyy-MM-dd HH:mm:ss"
	 * becomes "MM-dd HH:mm". Null, blank or 16-character-or-shorter input returns "".
	 */
	public String getRTXTime(String time) {
		String str = "";
		if (time != null && !time.trim().equals("")) {
			if (time.length() > 16) {
				str = time.substring(5, 16);
			}
		}
		return str;
	}
	//展示复制按钮的PopupWindow
	private void showPopUp(View v, final TextView msgView) {
		View layout = LayoutInflater.from(context).inflate(R.layout.popup_window, null); 
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and touchable outside, with a background drawable set, lets a tap
		// outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];  
		v.getLocationOnScreen(location); 
		// Places the popup at the anchor's screen x and one anchor height above its top edge, just
		// over the pressed bubble.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]  
                - v.getHeight());  
		Button btnCopy=(Button) layout.findViewById(R.id.popup_copy_button);
		btnCopy.setVisibility(View.VISIBLE);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is dismissed before copying, so it closes even if the clipboard call
				// fails.
				popupWindow.dismiss();
				//复制该条会话内容到剪贴板
				CopyUtil.setClipBoard(context, msgView.getText().toString().trim());
			}
		});
	}

}
