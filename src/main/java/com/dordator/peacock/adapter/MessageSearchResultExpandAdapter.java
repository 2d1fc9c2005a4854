/*
 * Shows message search results as an expandable list: each group is one Search4ShowInfo, headed by
 * its typeName, and its children are that entry's MessageReminder list. setResultData must run
 * before the adapter is queried, because the list starts null and every count and lookup
 * dereferences it. Child rows use one of two layouts chosen by typeID, and their titles go through
 * setText, which highlights each occurrence of the search keyword. setText also rewrites the
 * stored keyword, stripping punctuation from it, the first time it runs for each result set.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.R;
import com.dordator.peacock.model.MessageReminder;
import com.dordator.peacock.model.Search4ShowInfo;
import com.dordator.peacock.utility.ImageUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageSearchResultExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Null until setResultData is called; getGroupCount and the other lookups throw on a null
	 * list.
	 */
	private ArrayList<Search4ShowInfo> list;// 要显示的结果列表
	private LayoutInflater mInflater = null;// 样式填充器
	private Context mContext;
	/**
	 * Replaced by setResultData, then overwritten with its punctuation-stripped form inside
	 * setText.
	 */
	private String keyWord = "";

	public MessageSearchResultExpandAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);// 样式填充器
	}

	/**
	 * 设置搜索结果，若要刷新，请重新调用此方法
	 * 
	 * @param list_result
	 * @param keyWord
	 */
	public void setResultData(ArrayList<Search4ShowInfo> list_result,
			String keyWord) {
		list = list_result;
		this.keyWord = keyWord;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).searchResult.size();
	}

	@Override
	public ArrayList<MessageReminder> getGroup(int groupPosition) {
		return list.get(groupPosition).searchResult;
	}

	@Override
	public MessageReminder getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).searchResult.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within one group; hasStableIds returns false, so the list does not rely on
		// these ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header is a padded TextView built in code on every call, with no layout resource and
		// no reuse of convertView.
		TextView mTextView = new TextView(mContext);
		mTextView.setPadding(20, 20, 20, 20);
		mTextView.setText(list.get(groupPosition).typeName);
		return mTextView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MessageReminder msg = list.get(groupPosition).searchResult
				.get(childPosition);
		View view;
		// typeID 2 uses the chat-style layout, which also shows the sender name; every other type
		// uses the generic result layout.
		if(msg.typeID == 2){//即时通（RTX）
			 view = mInflater.inflate(R.layout.layout_rxt_item, null);
			ChildViewHolder holder=new ChildViewHolder(view,true);
			holder.tv_name.setText(msg.fromUserName);
			setText(holder.tv_title, msg.title);
			// The module icon path is prefixed with "/" before loading, the same way as in the
			// other branch.
			ImageUtils.loadPathIcon(mContext, "/"+ msg.moduleIcon, holder.iv_icon,-1);
		}else{
			view = mInflater.inflate( R.layout.layout_msg_search_item_result, null);
			ChildViewHolder holder = new ChildViewHolder(view);
			setText(holder.tv_title, msg.title);
			ImageUtils.loadPathIcon(mContext, "/" + msg.moduleIcon, holder.iv_icon,-1);
		}
		return view;
	}

	/**
	 * Each constructor binds to the ids of a different layout; tv_name is set only by the
	 * two-argument form and stays null otherwise.
	 */
	private class ChildViewHolder {
		public TextView tv_title;
		public ImageView iv_icon;
		public TextView tv_name;

		public ChildViewHolder(View convertView) {
			this.tv_title = (TextView) convertView.findViewById(R.id.msg_search_result_title);
			this.iv_icon = (ImageView) convertView.findViewById(R.id.msg_search_result_icon);
		}
		/**
		 * The boolean serves only to pick this overload; its value is never read.
		 */
		public ChildViewHolder(View convertView,boolean rtx) {
			this.tv_title = (TextView) convertView.findViewById(R.id.rtx_item_message);
			this.iv_icon = (ImageView) convertView.findViewById(R.id.rtx_item_icon);
			this.tv_name=(TextView) convertView.findViewById(R.id.rtx_item_name);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/***************************************************************************
	 * 分清需求无非是一个字符串文本中包含搜索内容的部分设置特殊颜色
	 **************************************************************************/
	public void setText(TextView tv, String title) {
		// Strips punctuation from the keyword, quotes what remains so it matches literally, then
		// adds a colour span over every non-overlapping occurrence in the title.
		if (title != null) {
			// 处理+号
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(keyWord);
			// Writes back into the field, so the keyword is cleaned in place; for example "a+b"
			// becomes "ab", and titles are then searched for "ab".
			keyWord = m.replaceAll("").trim();

			SpannableString s = new SpannableString(title);
			// Pattern.quote makes any characters the cleanup left behind count as literal text
			// rather than regex syntax.
			Pattern highLightPattern = Pattern.compile(Pattern.quote(keyWord));
			Matcher highLightMatcher = highLightPattern.matcher(s);
			// Every match gets its own span, so a keyword that appears twice in a title is
			// coloured twice.
			while (highLightMatcher.find()) {
				int start = highLightMatcher.start();
				int end = highLightMatcher.end();
				// 设置颜色
				s.setSpan(new ForegroundColorSpan(0xFF5FA1D7), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(s);
		} else {
			// A null title is passed straight through, which clears the view's text.
			tv.setText(title);
		}
	}
}
