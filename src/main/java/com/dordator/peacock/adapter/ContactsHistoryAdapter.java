/*
 * Lists a user's saved contact-search keywords and lets each one be deleted from both the list and
 * the database. The list is supplied through setHistoryData, which must be called before the
 * adapter is queried, because getCount reads it directly.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.ContactHistory;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.dbDao.ContactHistoryDao;

import java.util.List;

public class ContactsHistoryAdapter extends BaseAdapter {

	private List<ContactHistory> list_history;
	private Context mContext;

	public ContactsHistoryAdapter(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so removals made by the delete button also
	 * change the caller's list.
	 */
	public void setHistoryData(List<ContactHistory> list_history){
		this.list_history = list_history; 
	}
	@Override
	public int getCount() {
		return list_history.size();
	}

	@Override
	public Object getItem(int position) {
		return list_history.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_search_item_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_keyword.setText(list_history.get(position).keyword);
		final ViewHolder holder1 = holder;
		// The listener is set again on every bind, so a recycled row always deletes the position
		// it currently shows. The entry is removed from memory and the view refreshed first. The
		// database delete then uses the keyword text shown in the row.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_history.remove(position);
				notifyDataSetChanged();
				deleteSearchKeyWordContact(holder1.tv_keyword.getText().toString());
			}
		});
		return convertView;
	}
	
	public class ViewHolder {

		public TextView tv_keyword;
		public ImageView iv_delete;
		
		public ViewHolder(View convertView) {
			tv_keyword = (TextView) convertView.findViewById(R.id.contact_search_history_keyword);
			iv_delete = (ImageView) convertView.findViewById(R.id.contact_search_history_delete);
		}
	}

	/**
	 * 从数据库中删除关键字
	 * @param keyWord
	 */
	public void deleteSearchKeyWordContact(String keyWord){
		// Deletes only the current user's history entry with this keyword.
		int userID = LoginInfo.getCurrentUserID(mContext);
		ContactHistoryDao dao = new ContactHistoryDao(mContext);
		dao.deleteContactSearchHistory(userID, keyWord);
		
	}
}
