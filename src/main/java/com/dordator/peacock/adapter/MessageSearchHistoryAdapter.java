/*
 * Binds search-history records to rows and handles each row's delete tap. The adapter shows
 * nothing until setHistoryData supplies a list. It keeps that same list rather than a copy, so a
 * delete also changes the caller's list.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.MessageSearchHistory;
import com.dordator.peacock.R;
import com.dordator.peacock.dbDao.MessageSearchHistoryDao;

import java.util.List;

/**
 * 消息搜索历史: 每行一个关键字, 点删除从库和列表中去掉这条记录
 */
public class MessageSearchHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MessageSearchHistory> list;

	public MessageSearchHistoryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 列表不复制: 删除时从调用方传入的同一个列表中移除, 行号与调用方保持一致
	 */
	public void setHistoryData(List<MessageSearchHistory> history) {
		list = history;
	}

	@Override
	public int getCount() {
		// This returns zero before setHistoryData is called, so the adapter can be attached to a
		// view early.
		return list != null ? list.size() : 0;
	}

	@Override
	public MessageSearchHistory getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_msg_search_item_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageSearchHistory history = list.get(position);
		holder.tv_keyword.setText(history.keyword);
		// The listener is set again on every bind and captures this row's record, so a reused row
		// deletes the record it now shows, not an earlier one.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database delete is by user id and keyword, not by row id. The list removal
				// is by object equality and takes the first match.
				new MessageSearchHistoryDao(mContext).deleteMessageSearchHistory(history.userID, history.keyword);
				list.remove(history);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		TextView tv_keyword;
		ImageView iv_delete;

		ViewHolder(View view) {
			tv_keyword = (TextView) view.findViewById(R.id.msg_search_history_keyword);
			iv_delete = (ImageView) view.findViewById(R.id.msg_search_history_delete);
		}
	}
}
