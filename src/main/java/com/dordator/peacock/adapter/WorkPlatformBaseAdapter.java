/*
 * Fills a grid of Desktop entries. Each cell shows the entry name, an icon loaded from "/" plus
 * desktop_icon, and a badge chosen from the entry's num string. The cell container is sized to the
 * width and height given to the constructor. datas is public and is read on every getCount and
 * getView call, so changes to it appear in cells built afterwards.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;

import java.util.List;

/**
 * 默认列表数据适配器
 */
public class WorkPlatformBaseAdapter extends BaseAdapter {
	private Context mContext;
	public List<Desktop> datas;
	private int ivWidth;
	private int ivHeight;

	public WorkPlatformBaseAdapter(Context context, List<Desktop> datas,
			int ivWidth, int ivHeight) {
		mContext = context;
		this.datas = datas;
		this.ivWidth = ivWidth;
		this.ivHeight = ivHeight;
	}
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so callers must read datas by position themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so no badge or icon
		// state carries over from a recycled cell.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.work_gridview_item, null);
		ImageView iv_image_item = (ImageView) view
				.findViewById(R.id.iv_image_item);
		TextView tv_word_item = (TextView) view
				.findViewById(R.id.tv_word_item);
		TextView tv_badge_item = (TextView) view
				.findViewById(R.id.tv_badge_item);
		TextView tv_badge_item2 = (TextView) view
				.findViewById(R.id.tv_badge_item2);
		// Both badges start hidden; the "-1" branch below relies on this and leaves them hidden.
		tv_badge_item.setVisibility(View.GONE);
		tv_badge_item2.setVisibility(View.GONE);

		RelativeLayout rl_height_width = (RelativeLayout) view
				.findViewById(R.id.rl_height_width);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ivWidth,
				ivHeight);
		rl_height_width.setLayoutParams(params);
		Desktop item = datas.get(position);
		tv_word_item.setText(item.name);
		String url="/"+item.desktop_icon;
		iv_image_item.setTag(url);
		ImageUtils.loadPathIcon(mContext, url, iv_image_item, -1);
		// "-1" means no badge, "0" shows the dot badge, otherwise the count
		if (item.num.equals("-1")) {

		} else if (item.num.equals("0")) {
			tv_badge_item.setVisibility(View.GONE);
			tv_badge_item2.setVisibility(View.VISIBLE);
		} else {
			// Any value other than "-1" and "0" must be an integer string, or parseInt throws
			// NumberFormatException.
			int num=Integer.parseInt(item.num);
			
			// Counts from 1 to 99 are shown as they are; anything else shows "99", e.g. 250 gives
			// "99" and -3 gives "99".
			if(num>0&&num<100){
				tv_badge_item.setText(num+"");
			}else{
				tv_badge_item.setText("99");
			}
			tv_badge_item2.setVisibility(View.GONE);
			tv_badge_item.setVisibility(View.VISIBLE);

		}
		return view;
	}


}
