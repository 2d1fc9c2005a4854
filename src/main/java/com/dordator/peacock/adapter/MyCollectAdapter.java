/*
 * Lists the user's saved items, each with a title, source, time and an optional icon. When select
 * is true, each row also shows a checkbox whose state comes from a map keyed by row position.
 * initDate fills that map with false for every index of the current list, so it must run again
 * after the list changes. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dordator.peacock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: MyCollectAdapter.java
 * @description：我的收藏列表适配器
 */
@SuppressLint("UseSparseArrays")
public class MyCollectAdapter extends BaseAdapter {

	private Context c;
	private List<MyCollectEntity> list;
	private Boolean select;
	/**
	 * Keyed by position, not by item, so after setList the entries must be rebuilt with initDate,
	 * or getView may read a missing key.
	 */
	private HashMap<Integer, Boolean> isSelected;

	/**
	 * @param context
	 * @param list
	 * @param select
	 *            是否显示CheckBox
	 */
	public MyCollectAdapter(Context context, List<MyCollectEntity> list,
			Boolean select) {
		this.c = context;
		this.list = list;
		this.select = select;

		isSelected = new HashMap<Integer, Boolean>();

		// Must come after list is assigned, because initDate iterates over it.
		initDate();
	}

	// 初始化 设置所有item都为未选择
	public void initDate() {
		// Clears the map before refilling it, so keys past the end of a shorter list do not
		// remain.
		getIsSelected().clear();
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map outright; the new map needs an entry for every position while select is
	 * true.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public Boolean getSelect() {
		return select;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}

	public List<MyCollectEntity> getList() {
		return list;
	}

	public void setList(List<MyCollectEntity> list) {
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
		ViewHolder holder;
		// Views are looked up only when a new row is inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.item_collect, null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.collect_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.collect_title);
			holder.time = (TextView) convertView.findViewById(R.id.collect_time);
			holder.source = (TextView) convertView
					.findViewById(R.id.collect_source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.source.setText(list.get(position).source);
		holder.time.setText(list.get(position).collectionTime);
		holder.title.setText(list.get(position).title);
		// A null or empty imageName hides the icon; visibility is set in both branches because a
		// recycled row may still carry the previous item's state.
		if (list.get(position).imageName != null
				&& !list.get(position).imageName.equals("")) {
			ImageUtils.loadPathIcon(c, list.get(position).imageName,
					holder.icon, -1);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// select is a Boolean and is unboxed here, so a null value throws.
		if (select) {
			holder.cBox.setVisibility(View.VISIBLE);
			// Unboxes the map value; a position with no entry throws, which is why initDate covers
			// every index.
			holder.cBox.setChecked(getIsSelected().get(position));// 设置checkbox的选中状态
		} else {
			holder.cBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public CheckBox cBox;
		public TextView title;
		public TextView source;
		public TextView time;
		public ImageView icon;

	}
}
