/*
 * Shows the department list in a side panel, one row per Dept with its descript text, and
 * highlights the row at GlobalPamas.click_position.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;

import java.util.List;

public class ContactsSldingAdapter extends BaseAdapter{

	private Context mContext;
	private List<Dept> allDepts;
	LayoutInflater inflater;

	public ContactsSldingAdapter(List<Dept> allDepts,Context mContext) {

		this.allDepts=allDepts;
		this.mContext=mContext;
	}

	@Override
	public int getCount() {
		return allDepts.size();
	}

	@Override
	public Object getItem(int position) {
		return allDepts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		// A new row is inflated on every call and convertview is ignored, so the highlight never
		// has to be cleared from a reused row.
		View view=LayoutInflater.from(mContext).inflate(R.layout.contact__slding_item, null);
		LinearLayout ll_status=(LinearLayout) view.findViewById(R.id.ll_status);
		TextView linkman_slding_bumen_textview=(TextView) view.findViewById(R.id.linkman_slding_bumen_textview);

		linkman_slding_bumen_textview.setText(allDepts.get(position).descript);
		// The first row's text gets a weighted width of 5 and a left margin of 5.
		if (position==0) {
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
			linkman_slding_bumen_textview.setLayoutParams(params);
			params.leftMargin=5;
		}

		if (GlobalPamas.click_position==position) {
			ll_status.setBackgroundResource(R.color.gainsboro);
		}
		return view;
	}


}
