/*
 * Fills a list with twenty rows of fixed content, all showing the same text, date and time
 * whatever their position. A recycled row is reused when one is passed in, and its text views are
 * looked up again on each call.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordator.peacock.R;

/**
 * 默认列表数据适配器
 */
public class WorkPlatformOABaseAdapter extends BaseAdapter {
	private Context mContext;

	public WorkPlatformOABaseAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The row count is a constant and is not taken from any data source.
		return 20;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.work_oa_listview_item, null);
		}
		TextView tv_work_oa_content = (TextView) convertView
				.findViewById(R.id.tv_work_oa_content);
		TextView tv_work_oa_date = (TextView) convertView
				.findViewById(R.id.tv_work_oa_date);
		TextView tv_work_oa_time = (TextView) convertView
				.findViewById(R.id.tv_work_oa_time);
		// Position is never used, so each row gets identical constant text.
		tv_work_oa_content
				.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\uaeea\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\ufffd\u0323\ufffd\ufffd\ufffd\u0530\ufffd\ufffd1.4\ufffd\u06a3\ufffdA2\ufffd\ufffd\u013f\ufffd\ufffdERP\ufffd\u0271\ufffd\ufffd\ufffd\u036c\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		tv_work_oa_date.setText("2014-09-03 ");
		tv_work_oa_time.setText("22:15");
		return convertView;
	}

}
