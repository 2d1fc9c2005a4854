/*
 * Shows one ListView of message reminders built by stacking the pinned items (topMessageItems)
 * ahead of the rest (mMessageItems). Positions below the pinned count read from the first list,
 * and later positions, shifted back by that count, read from the second. Each row is a
 * SlidingViewItem wrapping the inflated content, and its buttons pin, unpin or delete. Those taps
 * go to OnSetTopListener and OnDeleteListener, which must be set before any tap because the click
 * handlers call them directly.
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
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.SlidingViewItem;

import java.util.List;

public class SlideAdapter extends BaseAdapter  {
	private Context context;
	private List<MessageReminder> mMessageItems;
	private List<MessageReminder> topMessageItems;


	/**
	 * Given to each SlidingViewItem when it is created, so it must be set before rows are first
	 * built; recycled rows keep it.
	 */
	private SlidingViewItem.OnSlideListener onSlideListener;
	private OnDeleteListener onDeleteListen;
	private OnSetTopListener onSetTopListen;

	public void notifyDataChange(List<MessageReminder> topItems,List<MessageReminder> allItems){
		mMessageItems = allItems;
		topMessageItems = topItems;
		this.notifyDataSetChanged();
	}
	
	public SlideAdapter(Context context , List<MessageReminder> topItems ,List<MessageReminder> allITems){
		this.context = context;
		this.mMessageItems = allITems;
		this.topMessageItems=topItems;
	}

	public void setOnSlideListener(SlidingViewItem.OnSlideListener onSlideListener) {
		this.onSlideListener=onSlideListener;
	}
	public void setOnItemDeleteListener(OnDeleteListener onItemDeleteListener){
		this.onDeleteListen=onItemDeleteListener;
	}
	public void setOnItemSetTopListener(OnSetTopListener onItemSetTopListener){
		this.onSetTopListen=onItemSetTopListener;
	}
	@Override
	public int getCount() {
		
		return topMessageItems.size()+mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Example with 2 pinned and 5 other reminders: getCount is 7, position 1 returns
		// topMessageItems[1], and position 3 returns mMessageItems[1].
		return position > topMessageItems.size() -1 ? mMessageItems.get(position - topMessageItems.size())
				: topMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		SlidingViewItem slideView = (SlidingViewItem) convertView;
		ViewHolder holder;
		
		// A recycled row is reused only when it carries a holder tag; otherwise a new
		// SlidingViewItem is built around freshly inflated content and given its holder and slide
		// listener.
		if (slideView != null && slideView.getTag() !=null) {
			holder = (ViewHolder) slideView.getTag();
		} else {
			View itemView = View.inflate(context, R.layout.layout_msgrm_slide_item, null);
			slideView = new SlidingViewItem(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		}
		final MessageReminder reminder;
		if(position<=topMessageItems.size()-1){
			reminder = (MessageReminder) topMessageItems.get(position);
		}else{
			reminder = (MessageReminder) mMessageItems.get(position - topMessageItems.size());
		}
		
		// The reminder keeps a reference to the row that currently shows it, and shrinkByFast is
		// applied before binding because the row may be recycled.
		reminder.slideViewItem = slideView;
		reminder.slideViewItem.shrinkByFast();

		// Only the last pinned row gets a bottom padding of 20, which separates pinned rows from
		// the rest; every other row resets it to 0 because a recycled view may still carry it.
		if(position == topMessageItems.size()-1){
			reminder.slideViewItem.setPaddingRelative(0, 0, 0, 20);
		}else{
			reminder.slideViewItem.setPadding(0, 0, 0, 0);
		}

		String time = Utils.formatDateTime2(reminder.updateTime);
		holder.tv_time.setText(time);
		holder.tv_content.setText(reminder.title);
		// The button label doubles as the pin state: the top-button handler below compares it to
		// 取消置顶 to choose onUnTop over onTop, so the label and that check must change together.
		if(reminder.orderInTop==1){
			reminder.slideViewItem.setHolderWidth(100);
			reminder.slideViewItem.setButtonText("取消置顶");
		}
		else {
			reminder.slideViewItem.setButtonText("设为置顶");
			reminder.slideViewItem.setHolderWidth(180);
		}
			
		if (reminder.typeID == 2 && reminder.todoType == 0) {
			setRTXIcon(holder.iv_icon, holder.tv_name, reminder.fromUserIcon, reminder.fromUserName,reminder.fromUserID,reminder.gender);
		} else if (reminder.typeID == 1 && reminder.todoType == 0) {
			holder.iv_icon.setImageResource(R.drawable.notification_type_email);
	        holder.iv_icon.setTag("/"+reminder.moduleIcon);
	        if (reminder.moduleIcon != null&&!reminder.moduleIcon.trim().equals("")){
	            ImageUtils.loadPathIcon(context, "/"+reminder.moduleIcon,holder.iv_icon,-1);
	        }
			holder.tv_name.setText(reminder.moduleName);
		} else if (reminder.todoType == 0) {
			holder.iv_icon.setImageResource(R.drawable.notification_type_oa);
			holder.tv_name.setText(reminder.moduleName);
	        holder.iv_icon.setTag("/"+reminder.moduleIcon);
			ImageUtils.loadPathIcon(context, "/"+reminder.moduleIcon, holder.iv_icon,-1);
			
		} else {
			reminder.slideViewItem.setHolderWidth(0);
			holder.iv_icon.setImageResource(R.drawable.notification_type_todo);
			holder.tv_name.setText("待办待阅");
		}

		/**
		 * 待办
		 */
		if (reminder.todoType != 0) {
			// To-do rows and typeID 101 rows show only the dot badge, visible while count is above
			// zero, and their count badge is hidden.
			holder.count_badge.setVisibility(View.GONE);
			if (reminder.count > 0) {
				holder.todo_badge.setVisibility(View.VISIBLE);
			} else {
				holder.todo_badge.setVisibility(View.GONE);
			}
		} else if (reminder.todoType == 0 && reminder.typeID == 101) {
			/**
			 * 代办待阅
			 */
			holder.count_badge.setVisibility(View.GONE);
			if (reminder.count > 0) {
				holder.todo_badge.setVisibility(View.VISIBLE);
			} else {
				holder.todo_badge.setVisibility(View.GONE);
			}
		} else {
			holder.todo_badge.setVisibility(View.GONE);
			// Count 5 shows "5", count 150 shows "99+", and zero or below hides the badge.
			if (reminder.count > 0 && reminder.count < 100) {
				holder.count_badge.setVisibility(View.VISIBLE);
				holder.count_badge.setText(reminder.count + "");
			} else if (reminder.count > 99) {
				holder.count_badge.setVisibility(View.VISIBLE);
				holder.count_badge.setText("99+");
			} else {
				holder.count_badge.setVisibility(View.GONE);
			}
		}
		// Listeners are reattached on every bind so a recycled row reports the current position
		// and reminder; the callbacks receive the convertView argument, which is null for a newly
		// created row.
		holder.topHolder.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if(reminder.slideViewItem.getButtonText().equals("取消置顶")){
					onSetTopListen.onUnTop(convertView,position,reminder);
				}else{
					onSetTopListen.onTop(convertView,position,reminder);
				}
			}
		});
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDeleteListen.onDelete(convertView,position,reminder);

			}
		});
		
		return slideView;
	}
	
	/**
	 * When fromUserID is -1 the fixed RTX drawable is used; otherwise a placeholder chosen by
	 * gender (0, 1, anything else) is set before loadPathIcon starts, and gender is passed to it.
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
	private final class ViewHolder {
		ImageView iv_icon;
		TextView tv_content, tv_time, tv_name, count_badge;
		ImageView todo_badge;
		public ViewGroup deleteHolder;
		public ViewGroup topHolder;
		ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.slide_item_iv_icon);
			tv_content = (TextView) view.findViewById(R.id.slide_item_tv_content);
			tv_time = (TextView) view.findViewById(R.id.slide_item_tv_time);
			tv_name = (TextView) view.findViewById(R.id.slide_item_tv_name);
			todo_badge = (ImageView) view.findViewById(R.id.slide_item_badge_todo);
			count_badge = (TextView) view.findViewById(R.id.slide_item_badge_count);
			deleteHolder=(ViewGroup)view.findViewById(R.id.delete_holder);
			topHolder=(ViewGroup)view.findViewById(R.id.top_holder);
		}
	}
	// 删除事件的监听器
	public interface OnDeleteListener {
		void onDelete(View convertView ,int position,MessageReminder msg);
	}
	public interface OnSetTopListener{
		void onTop(View v,int position,MessageReminder msg);
		void onUnTop(View v,int position,MessageReminder msg);
	}
}
