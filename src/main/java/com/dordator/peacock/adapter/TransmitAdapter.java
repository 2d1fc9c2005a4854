/*
 * Lists MessageReminder items as rows showing the title, sender name and sender icon, recycling
 * rows through a ViewHolder tag.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.R;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.utility.ImageUtils;

import java.util.List;

public class TransmitAdapter extends BaseAdapter {
	private List<MessageReminder> lists;
	private Context context;
	public TransmitAdapter(List<MessageReminder> lists,Context context) {
		super();
		this.lists = lists;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the same reminder that getView binds at this position; getItemId is simply the
		// position.
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is inflated; a recycled row brings its holder back
		// in its tag.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.layout_transmit_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.transmit_item_iv_icon);
			holder.tv_content = (TextView) convertView.findViewById(R.id.transmit_item_tv_content);
			holder.tv_name = (TextView) convertView.findViewById(R.id.transmit_item_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MessageReminder item = lists.get(position);
		holder.tv_content.setText(item.title);
		setRTXIcon(holder.iv_icon, holder.tv_name, item.fromUserIcon, item.fromUserName, item.fromUserID, item.gender);
		return convertView;
	}
	
	/**
	 * When fromUserID is -1 the fixed RTX drawable is used; otherwise a gender placeholder (0, 1,
	 * or any other value) is shown before loadPathIcon fetches iconUrl, with gender passed along.
	 */
	public void setRTXIcon(ImageView iv_icon, TextView tv_name, String iconUrl,
			String fromUserName,int fromUserID,int gender) {
		tv_name.setText(fromUserName);
		if(fromUserID==-1){
			iv_icon.setImageResource(R.drawable.notification_type_rtx);
		}else{
            if(gender==0){
                iv_icon.setImageResource(R.drawable.default_boy);
            }else if(gender==1){
                iv_icon.setImageResource(R.drawable.default_girl);
            }else{
                iv_icon.setImageResource(R.drawable.default_no_sex);
            }
            iv_icon.setTag(iconUrl);
			ImageUtils.loadPathIcon(context,iconUrl,iv_icon,gender);
		}
	}
	/**
	 * getView assigns only iv_icon, tv_content and tv_name.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_content, tv_time, tv_name, count_badge;
		ImageView todo_badge;
	}

}
