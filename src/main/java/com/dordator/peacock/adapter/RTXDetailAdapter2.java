/*
 * Builds the rows of a chat conversation from MessageStat records. It picks an outgoing or
 * incoming row layout by comparing each sender id with the logged-in user's id, which the
 * constructor reads once. Each bubble is filled from the message's stored RTXContent parts, which
 * RTXContentOperateDao fetches by message id. Text parts become TextViews in which bracketed
 * emoticon tokens are replaced by scaled asset images. Image and file parts become file items that
 * open a download screen on tap and a forward popup on long press. Long pressing a bubble offers
 * to copy its joined text, and tapping an avatar opens a profile screen.
 */
package com.dordator.peacock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.activity.RTXFileDownloadActivity;
import com.dordator.peacock.activity.TransmitActivity;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.dbDao.RTXContentOperateDao;
import com.dordator.peacock.model.ExpressionMap;
import com.dordator.peacock.utility.CopyUtil;
import com.dordator.peacock.utility.DisplayUtil;
import com.dordator.peacock.utility.FileUtil;
import com.dordator.peacock.utility.ImageTools;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Utility;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 即时通信详细页面适配器
 */
public class RTXDetailAdapter2 extends BaseAdapter {
	/**
	 * Messages in display order; getCount, getItem and getView all index into it, so it must be
	 * non-null.
	 */
	private Context context;
	private List<MessageStat> list;

	private int statusBarHeight;
	private ContactDao dao;

	private AnimationDrawable rocketAnimation;
	private RTXContentOperateDao contentDao;
	private int screenWith;
	/**
	 * Selects the emoticon scale in handler: 1 to 4 pick fixed ratios, and any other value halves
	 * the image.
	 */
	private int resolution;

	Bitmap r_bitmap;
	Bitmap l_bitmap;

	/**
	 * Logged-in user's id. Rows whose fromUserID equals it use the outgoing layout, and an avatar
	 * tap with this id opens the user's own page.
	 */
	private int userid;
	public static final int FORWARD_SUCCESS = 100;

	/**
	 * Request code used with startActivityForResult when forwarding an image or file part, so the
	 * hosting Activity can match the result.
	 */
	public static final int TRANSMIT_REQUESTCODE = 8888;

	/**
	 * Reads the current user from LoginDao once; that id drives every outgoing/incoming choice in
	 * getView. The avatar bitmap is decoded only when the cached icon file exists, otherwise
	 * r_bitmap stays null.
	 */
	public RTXDetailAdapter2(Context context, int statusBarHeight,
			List<MessageStat> list, int resolution) {
		this.context = context;
		this.list = list;
		this.statusBarHeight = statusBarHeight;
		contentDao = new RTXContentOperateDao(context);
		screenWith = DisplayUtil.getScreenWith(context);// 获取屏幕宽度

		// 表情显示比例
		this.resolution = resolution;

		LoginInfo info = new LoginDao(context).getCurrentUser();

		File file = new File("/sdcard/huaxiaOaCache/" + info.userIcon);// 目标文件
																			// 路径
																			// 名称
		if (file.exists()) {

			r_bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/"
					+ info.userIcon);
		}

		userid = info.userID;
	}

	public List<MessageStat> getList() {
		return list;
	}

	/**
	 * Replaces only the list reference; the caller still has to call notifyDataSetChanged for the
	 * list view to redraw.
	 */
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

	/**
	 * Inflates a new row on every call instead of reusing convertView, so every row starts with an
	 * empty content layout before the content helpers add child views to it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageStat rtx = list.get(position);

		ViewHolder vHolder = null;
		// Outgoing message: the sender is the logged-in user.
		if (rtx.fromUserID == userid) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_rtx_detail_out,
					null);
			vHolder = new ViewHolder(convertView);

			String fromUserIcon = rtx.fromUserIcon;
			
			if (fromUserIcon == null || fromUserIcon.equals("")) {
				// A missing or empty icon path shows the default avatar; otherwise ImageUtils
				// loads the icon from that path.
				vHolder.iv_icon.setBackgroundResource(R.drawable.moren);
			} else {
				ImageUtils.loadPathIcon(context, fromUserIcon, vHolder.iv_icon, -1);
			}

			String fromUserName = rtx.fromUserName;
			vHolder.tv_name.setText(fromUserName);

			// 发送人状态
			dao = new ContactDao(context);
			Contact self = dao.queryUserIdData(rtx.fromUserID);
			// Outgoing rows trim the sign; the incoming branch shows it untrimmed.
			String status = (self == null || self.sign == null) ? null
					: self.sign.trim();

			// The literal text "null" counts as no sign. A real sign is wrapped in parentheses,
			// e.g. busy becomes (busy).
			if (status == null
					|| status.equals(null + "") || status.equals("")) {
				vHolder.rtx_detail_status.setText("");
			} else {
				vHolder.rtx_detail_status.setText("(" + status + ")");
			}

			// messageSource 0 selects the PC-style bubble background; any other value selects the
			// phone-style one.
			if (rtx.messageSource == 0) {
				vHolder.ll_content.setBackgroundResource(R.drawable.chatto_bg_pc);
			} else {
				vHolder.ll_content
						.setBackgroundResource(R.drawable.chatto_bg_phone);
			}
			// 设置loading
			if (rtx.isloading == 1) {// 正在加载
				// isloading 1 shows and starts the spinner, whose background must be an
				// AnimationDrawable. The field keeps the last started animation, so a later row
				// that finished (0) or failed (any other value) stops it.
				rocketAnimation = ((AnimationDrawable) vHolder.iv_loading.getBackground());

				vHolder.iv_loading.setVisibility(ImageView.VISIBLE);

				vHolder.iv_failed.setVisibility(ImageView.GONE);

				rocketAnimation.start();

			} else if (rtx.isloading == 0) {// 加载完成
				vHolder.iv_loading.setVisibility(ImageView.GONE);
				vHolder.iv_failed.setVisibility(ImageView.GONE);

				if (rocketAnimation != null) {
					rocketAnimation.stop();
				}

			} else {// 加载失败
				if (rocketAnimation != null) {
					rocketAnimation.stop();
				}
				vHolder.iv_loading.setVisibility(ImageView.GONE);
				vHolder.iv_failed.setVisibility(ImageView.VISIBLE);

			}
			// 即时通信文件内容
			vHolder.ll_content.setVisibility(LinearLayout.VISIBLE);
			// Outgoing bubbles can fall back to the message's own content when it has no stored
			// parts.
			setRContentView(vHolder.ll_content, rtx._id, rtx);

		} else {
			// Incoming message: no loading or failure indicators are set on this path.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_rtx_detail_in,
					null);
			vHolder = new ViewHolder(convertView);
			String fromUserIcon = rtx.fromUserIcon;
			
			if (fromUserIcon == null || fromUserIcon.equals("")) {
				vHolder.iv_icon.setBackgroundResource(R.drawable.moren);
			} else {
				ImageUtils.loadPathIcon(context, fromUserIcon, vHolder.iv_icon, -1);
			}

			String fromUserName = rtx.fromUserName;
			vHolder.tv_name.setText(fromUserName);

			// 发送人状态
			dao = new ContactDao(context);
			Contact fuser = dao.queryUserIdData(rtx.fromUserID);
			String status;
			if (fuser == null) {
				status = null;
			} else {
				status = fuser.sign;

			}
			if (status == null
					|| status.equals(null + "") || status.equals("")) {
				vHolder.rtx_detail_status.setText("");
			} else {
				vHolder.rtx_detail_status.setText("(" + status + ")");
			}


			if (rtx.messageSource == 0) {
				vHolder.ll_content.setBackgroundResource(R.drawable.chatfrom_bg_pc);
			} else {
				vHolder.ll_content
						.setBackgroundResource(R.drawable.chatfrom_bg_phone);
			}

			// 即时通信文件内容
			setLContentView(vHolder.ll_content, rtx._id, rtx);
		}

		// Collects the text parts through getContent and shows the copy popup only if that text is
		// non-empty; returning true consumes the long press either way.
		vHolder.ll_content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String content = getContent(rtx._id).trim();
				if (!content.equals("")) {
					showPopUp(v, content);
				}
				return true;
			}
		});

		vHolder.tv_time.setText(getRTXTime(list.get(position).sendTime));

		vHolder.iv_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the sender id from the row's message when tapped; the user's own id opens
				// their own page, and any other id opens contact details.
				intentDetailView(list.get(position).fromUserID);
			}
		});

		return convertView;
	}

	/**
	 * Fills an outgoing bubble. With no stored parts, the MessageStat itself is rendered by
	 * typeID: 1 as emoticon-aware text, and 2 as an image item decoded from the local picture
	 * cache by name, keeping the default icon if decoding returns null. Any other typeID adds
	 * nothing. Otherwise each part is rendered in stored order, and image (2) and file (3) parts
	 * get tap-to-download and long-press-to-forward handlers.
	 */
	private void setRContentView(LinearLayout contentView, int msg_id,
			MessageStat rtx) {
		String msgContent = rtx.content;
		List<RTXContent> bodycontents = getContents(msg_id);

		View view = null;
		ContentHolder cHolder = null;
		if (bodycontents.size() == 0) {
			switch (rtx.typeID) {
			case 1:
				TextView tv_content = new TextView(context);
				tv_content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				SpannableStringBuilder sb = handler(tv_content, msgContent);
				tv_content.setText(sb);
				tv_content.setTextSize(16);
				view = tv_content;
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(
						R.layout.layout_rtx_file_item, null);
				cHolder = new ContentHolder(view);
				cHolder.iv_icon.setImageResource(R.drawable.egt);

				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/picture/" + msgContent);
				if (bitmap != null) {
					cHolder.iv_icon.setImageBitmap(bitmap);
				}

				cHolder.tv_name.setText(msgContent);
				// The fallback has no size to show, so the size label is hidden.
				cHolder.tv_size.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Only typeID 1 or 2 produces a view to add.
			if (view != null) {
				contentView.addView(view);
			}

		} else {
			for (int i = 0; i < bodycontents.size(); i++) {
				final RTXContent content = bodycontents.get(i);
				switch (content.type) {
				case 1:
					TextView tv_content = new TextView(context);
					tv_content
							.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// Each text part renders its own text.
					SpannableStringBuilder sb = handler(tv_content, content.text);
					tv_content.setText(sb);
					tv_content.setTextSize(16);
					view = tv_content;
					break;
				case 2:
					view = LayoutInflater.from(context).inflate(
							R.layout.layout_rtx_file_item, null);
					cHolder = new ContentHolder(view);
					cHolder.iv_icon.setImageResource(R.drawable.egt);

					// 本地文件地址
					File file = new File("/sdcard/huaxiaOaCache/picture/"
							+ content.name);

					// A local copy in the picture cache is preferred; if it is missing or cannot
					// be decoded, the thumbnail is loaded from content.small instead.
					if (file.exists()) {
						Bitmap bitmap2 = BitmapFactory
								.decodeFile("/sdcard/huaxiaOaCache/picture/"
										+ content.name);
						if (bitmap2 != null) {
							cHolder.iv_icon.setImageBitmap(bitmap2);
						} else {
							ImageUtils.loadRTXImge(content.small,
									cHolder.iv_icon);
						}

					} else {
						ImageUtils.loadRTXImge(content.small, cHolder.iv_icon);
					}


					// The part is stored as the icon's tag and is also captured by the listeners
					// attached below.
					cHolder.iv_icon.setTag(content);
					cHolder.tv_name.setText(content.name);
					cHolder.tv_size.setText(Utility.getFileSize(content.size));
					break;
				case 3:
					view = LayoutInflater.from(context).inflate(
							R.layout.layout_rtx_file_item, null);
					cHolder = new ContentHolder(view);

					cHolder.iv_icon.setImageResource(R.drawable.rtx_file_undefined);
					// File parts start with the generic icon, then FileUtil sets one chosen from
					// the file name.
					FileUtil.setFileBackground(content.name, cHolder.iv_icon);
					cHolder.iv_icon.setTag(content);
					cHolder.tv_name.setText(content.name);
					cHolder.tv_size
							.setText(Utility.getFileSize(content.size));
					break;
				default:
					break;
				}
				contentView.addView(view);

				// Only image and file parts are clickable; text parts get no handlers.
				if (content.type == 2 || content.type == 3) {
					cHolder.iv_icon
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											RTXFileDownloadActivity.class);
									// Passes the whole part to the download screen as the
									// "content" extra.
									intent.putExtra("content", content);
									context.startActivity(intent);
								}
							});

					cHolder.iv_icon
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									showPopUpTransmit(v, content, content.type);
									return true;
								}

							});

				}

			}
		}
	}

	/**
	 * Fills an incoming bubble from its stored parts only, so with no parts the bubble stays
	 * empty. Rendering and handlers match the outgoing path, with two exceptions. Image thumbnails
	 * always load from content.small. File parts whose type is jpg, png or gif (any case) have
	 * their icon replaced by the image loaded from content.url.
	 */
	private void setLContentView(LinearLayout contentView, int msg_id,
			MessageStat rtx) {
		List<RTXContent> bodycontents = getContents(msg_id);

		View view = null;
		ContentHolder cHolder = null;

		for (int i = 0; i < bodycontents.size(); i++) {
			final RTXContent content = bodycontents.get(i);
			switch (content.type) {
			case 1:
				TextView tv_content = new TextView(context);
				tv_content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				SpannableStringBuilder sb = handler(tv_content, content.text);
				tv_content.setText(sb);
				tv_content.setTextSize(16);
				view = tv_content;
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(
						R.layout.layout_rtx_file_item, null);
				cHolder = new ContentHolder(view);

				cHolder.iv_icon.setImageResource(R.drawable.egt);
				ImageUtils.loadRTXImge(content.small, cHolder.iv_icon);
				cHolder.iv_icon.setTag(content);
				cHolder.tv_name.setText(content.name);
				cHolder.tv_size.setText(Utility.getFileSize(content.size));
				break;
			case 3:
				view = LayoutInflater.from(context).inflate(
						R.layout.layout_rtx_file_item, null);
				cHolder = new ContentHolder(view);

				cHolder.iv_icon.setImageResource(R.drawable.rtx_file_undefined);
				String fileType = FileUtil.getFileType(content.name);
				FileUtil.setFileBackground(content.name, cHolder.iv_icon);
				if (fileType.equalsIgnoreCase("jpg")
						|| fileType.equalsIgnoreCase("png")
						|| fileType.equalsIgnoreCase("gif")) {
					ImageUtils.loadRTXImge(content.url, cHolder.iv_icon);
				}
				cHolder.iv_icon.setTag(content);
				cHolder.tv_name.setText(content.name);
				cHolder.tv_size
						.setText(Utility.getFileSize(content.size));
				break;
			default:
				break;
			}
			if (content.type == 2 || content.type == 3) {
				cHolder.iv_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								RTXFileDownloadActivity.class);
						intent.putExtra("content", content);
						context.startActivity(intent);
					}
				});

				cHolder.iv_icon
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								showPopUpTransmit(v, content, content.type);
								return true;
							}
						});

			}

			contentView.addView(view);
		}
	}

	// 将[x]或[xx]形式的表情文字替换为表情图片
	private SpannableStringBuilder handler(TextView gifTextView, String content) {
		// Returns the text with an ImageSpan laid over each emoticon token; text outside the
		// matches is left as it is.
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches one or two characters between square brackets. For example, [ab] gives num ab,
		// which is looked up as [ab] in ExpressionMap.exp, and the entry's drawable name builds
		// the asset path exp/png/<name>_p.png.
		String regex = "(\\[).(\\])|(\\[)..(\\])";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			try {
				String num = tempText.substring("[".length(), tempText.length()
						- "]".length());
				String png = "exp/png/"
						+ ExpressionMap.exp.get("[" + num + "]").getAss_drable()
						+ "_p.png";

				InputStream is = context.getAssets().open(png);
				Bitmap bit = BitmapFactory.decodeStream(is);
				Bitmap newBit = null;

				// Scales the asset image by resolution using integer math. For a 45-pixel side: 1
				// enlarges by 6/5 to 54, 2 by 14/15 to 42, 3 by 2/3 to 30, and 4 by 19/30 to 28
				// (855/30 truncated). Any other value uses 1/2, giving 22.
				switch (resolution) {
				case 1:
					newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 6 / 5,
							bit.getHeight() * 6 / 5, 0);
					break;
				case 2:
					newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 14 / 15,
							bit.getHeight() * 14 / 15, 0);
					break;
				case 3:
					newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 2 / 3,
							bit.getHeight() * 2 / 3, 0);
					break;
				case 4:
					newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 19 / 30,
							bit.getHeight() * 19 / 30, 0);
					break;
				default:
					newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 1 / 2,
							bit.getHeight() * 1 / 2, 0);
					break;
				}

				// The span covers exactly the matched token, so the bracket text is drawn as the
				// image.
				sb.setSpan(new ImageSpan(context, newBit), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				// If the first attempt throws, the same lookup is retried at a fixed 2/3 scale; if
				// that also throws, the token stays as plain text.
				try {
					String num = tempText.substring("[".length(),
							tempText.length() - "]".length());
					String png = "exp/png/"
							+ ExpressionMap.exp.get("[" + num + "]")
									.getAss_drable() + "_p.png";

					InputStream is = context.getAssets().open(png);
					Bitmap bit = BitmapFactory.decodeStream(is);
					Bitmap newBit = ImageTools.zoomBitmap(bit,
							bit.getWidth() * 2 / 3, bit.getHeight() * 2 / 3, 0);
					sb.setSpan(new ImageSpan(context, newBit), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return sb;

	}

	/**
	 * Fetches the message's stored parts by message id; every caller reads size() on the result
	 * directly, so it must be non-null.
	 */
	private List<RTXContent> getContents(int msg_id) {
		return contentDao.getContentList(msg_id);
	}


	/**
	 * 获取即时通信发送的时间（MM-dd HH:mm），时间为空或过短时使用当前时间
	 * 
	 * @param time
	 * @return
	 */
	private String getRTXTime(String time) {
		String result;
		if (time == null || time.trim().equals("")) {
			SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str = sm.format(new Date());
			result = (String) str.substring(5, 16);
			return result;
		}

		// Characters 5 to 15 of a yyyy-MM-dd HH:mm:ss value form MM-dd HH:mm. The stored time must
		// be longer than 16 characters for this cut, so a bare yyyy-MM-dd HH:mm value also falls
		// back to the current time.
		if (time.length() > 16) {
			result = time.substring(5, 16);
		} else {
			SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str = sm.format(new Date());
			result = (String) str.substring(5, 16);

		}

		return result;
	}

	// viewholder模式
	class ViewHolder {
		/**
		 * Views looked up in a freshly inflated row; the loading and failure indicators are only
		 * touched on outgoing rows.
		 */
		TextView tv_time;
		ImageView iv_icon;
		TextView tv_name;
		TextView rtx_detail_status;
		LinearLayout ll_content;
		ImageView iv_loading;
		ImageView iv_failed;

		LinearLayout ll_content_out;

		public ViewHolder(View view) {
			tv_time = (TextView) view.findViewById(R.id.rtx_detail_time);
			iv_icon = (ImageView) view.findViewById(R.id.rtx_detail_icon);
			tv_name = (TextView) view.findViewById(R.id.rtx_detail_name);
			rtx_detail_status = (TextView) view
					.findViewById(R.id.rtx_detail_status);
			ll_content = (LinearLayout) view
					.findViewById(R.id.rtx_detail_ll_content);

			iv_loading = (ImageView) view.findViewById(R.id.rtx_detail_iv_loading);
			iv_failed = (ImageView) view.findViewById(R.id.rtx_detail_iv_failed);
		}
	}

	/**
	 * Opens the user's own page for their own id. For anyone else the contact is read through
	 * ContactDao; if that throws SQLException or finds nothing, no screen opens.
	 */
	private void intentDetailView(int userID) {

		Intent intent = new Intent();
		if (userID == userid) {
			intent.setClass(context, MyMessageActivity.class);
			context.startActivity(intent);

		} else {
			ContactDao contactDao = new ContactDao(context);
			Contact asd = null;
			try {
				asd = contactDao.getContactAttr(userID);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (asd != null) {
				intent.setClass(context, ContactsDetailsActivity.class);
				intent.putExtra("asd", asd);
				context.startActivity(intent);
			}

		}
	}

	class ContentHolder {
		/**
		 * Views of one image or file item inflated from layout_rtx_file_item.
		 */
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_size;

		public ContentHolder(View view) {

			iv_icon = (ImageView) view.findViewById(R.id.rtx_file_icon);
			tv_name = (TextView) view.findViewById(R.id.rtx_file_name);
			tv_size = (TextView) view.findViewById(R.id.rtx_file_size);

		}
	}

	/**
	 * Shows a popup with a forward button above the long-pressed view. The y position is the
	 * view's screen top minus 100, minus the status bar height, minus the popup's height. For
	 * example, a top at 600 with a 50-pixel status bar gives 450 before the popup height is
	 * subtracted.
	 */
	private void showPopUpTransmit(View v, final RTXContent content,
			final int type) {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.popup_window, null);

		final PopupWindow popupWindow = new PopupWindow(layout, -2, -2);

		// Being focusable and outside-touchable with a background set lets a touch outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];

		v.getLocationOnScreen(location);

		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - 100 - statusBarHeight - popupWindow.getHeight());

		Button btnForward = (Button) layout
				.findViewById(R.id.popup_forward_button);
		btnForward.setText("转发");
		btnForward.setVisibility(View.VISIBLE);
		btnForward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (type == 3 || type == 2) {
					popupWindow.dismiss();
					// The context must be an Activity, because it is cast to one to start
					// TransmitActivity for a result under TRANSMIT_REQUESTCODE.
					Intent intent = new Intent(context, TransmitActivity.class);
					intent.putExtra("RTXcontent", content);
					((Activity) context).startActivityForResult(intent,TRANSMIT_REQUESTCODE);
				}

			}
		});

	}

	/**
	 * Uses the same placement as the forward popup but shows the copy button; tapping it dismisses
	 * the popup and puts the bubble's text on the clipboard.
	 */
	private void showPopUp(View v, final String content) {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.popup_window, null);

		final PopupWindow popupWindow = new PopupWindow(layout, -2, -2);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];

		v.getLocationOnScreen(location);

		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - 100 - statusBarHeight - popupWindow.getHeight());

		Button btnCopy = (Button) layout.findViewById(R.id.popup_copy_button);
		btnCopy.setVisibility(View.VISIBLE);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				CopyUtil.setClipBoard(context, content);
			}
		});

	
	}

	/**
	 * Joins the text of type-1 parts in stored order and trims only the ends. For example, parts
	 * "hi ", an image and " there" give "hi  there". A message with no parts gives an empty
	 * string, so bubbles shown from fallback content offer no copy.
	 */
	private String getContent(int msg_id) {

		List<RTXContent> list = getContents(msg_id);
		if (list.size() != 0) {
			StringBuffer result = new StringBuffer();

			for (int i = 0; i < list.size(); i++) {

				if (list.get(i).type == 1) {
					result.append(list.get(i).text);
				}
			}
			return result.toString().trim();
		} else {
			return "";
		}
	}

}
