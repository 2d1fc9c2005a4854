/*
 * Renders OA and mail Message rows showing time, title, department, sender, module icon and an
 * urgency badge. Read messages use a hint colour on all four texts, and unread ones use darker
 * colours. Rows are recycled through a ViewHolder, so every branch sets each colour and badge
 * explicitly, and no value left from a previous row survives.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;

import java.util.List;

public class OAorMailListAdapter extends BaseAdapter {

	private List<Message> list;
	private Context context;

	public OAorMailListAdapter(List<Message> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public List<Message> getList() {
		return list;
	}

	public void setList(List<Message> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Inflates and looks up views only for new rows; recycled rows take their holder from the
		// tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_oaormail_item, null);
			vHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.msg_icon);
			vHolder.tv_company = (TextView) convertView
					.findViewById(R.id.msg_company);
			vHolder.tv_sender = (TextView) convertView
					.findViewById(R.id.msg_sender);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.msg_time);
			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.msg_title);
			vHolder.iv_urgent = (ImageView) convertView
					.findViewById(R.id.msg_urgent);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		Message msg = list.get(position);

		vHolder.tv_time.setText(msg.getMsg_Date());
		// Logs push_time on every bind through the app's own Log utility.
		Log.log("OAorMailListAdapter", msg.push_time);
		vHolder.tv_title.setText(msg.title);
		vHolder.tv_company.setText(msg.deptName);
		vHolder.tv_sender.setText(msg.allName);
		// Two module ids replace the department text with fixed labels; this runs after deptName
		// is set, so the label takes precedence.
		if (msg.biz_module_id == 121) {
			vHolder.tv_company.setText("移动办公平台");
		} else if (msg.biz_module_id == 916) {
			vHolder.tv_company.setText("政策调研");
		}

		// The module icon path is prefixed with "/" before loading.
		ImageUtils.loadPathIcon(context, "/" + msg.moduleIcon,
				vHolder.iv_icon, -1);

		// 已读和未读消息字体颜色区分
		if (msg.is_read == 1) { // 1.已读
			vHolder.tv_title.setTextColor(context.getResources().getColor(
					R.color.texthint));
			vHolder.tv_company.setTextColor(context.getResources().getColor(
					R.color.texthint));
			vHolder.tv_sender.setTextColor(context.getResources().getColor(
					R.color.texthint));
			vHolder.tv_time.setTextColor(context.getResources().getColor(
					R.color.texthint));
		} else {
			vHolder.tv_title.setTextColor(context.getResources().getColor(
					R.color.black));
			vHolder.tv_company.setTextColor(context.getResources().getColor(
					R.color.textlight));
			vHolder.tv_sender.setTextColor(context.getResources().getColor(
					R.color.textlight));
			vHolder.tv_time.setTextColor(context.getResources().getColor(
					R.color.textlight));
		}

		// urgent_type 1 and 2 pick different badges; any other value clears the background with 0,
		// so a recycled row loses its old badge.
		if (msg.urgent_type == 1) {
			vHolder.iv_urgent.setBackgroundResource(R.drawable.urgent_a);
		} else if (msg.urgent_type == 2) {
			vHolder.iv_urgent.setBackgroundResource(R.drawable.urgent_b);
		} else {
			vHolder.iv_urgent.setBackgroundResource(0);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_company;
		TextView tv_sender;
		TextView tv_time;
		TextView tv_title;
		ImageView iv_urgent;
	}

}
