/*
 * Shows a pop-up list built from a comma-separated string in the launching Intent and hands the
 * tapped entry back to the caller. onCreate inflates the layout and wires the list first, then
 * reads three extras: a position code that picks the background and horizontal alignment, the item
 * string, and the index of the row that gets a check mark. Tapping a row puts its text into the
 * same Intent under dialog_clickData, sets it as the result and finishes. Any touch the list
 * doesn't consume finishes without a result. The adapter subclass hides the divider on the last
 * row.
 */
package com.dordator.peacock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.dordator.peacock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlTopDialog extends Activity implements AdapterView.OnItemClickListener {

	public static final String TAG = "HtmlTopDialog";

	private LinearLayout bgLayout; // 外层布局
	private ListView listView; // 列表
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.html_top_dialog);
		this.initView();
		// Must run after initView, because setDialogParams writes to bgLayout and setData needs
		// listView.
		this.getIntentData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, meaning one outside the list, closes it; returning
		// true marks the event handled.
		this.finish();
		return true;
	}


	private void initView() {
		this.listView = (ListView) findViewById(R.id.htmltop_dialog_listview);
		this.bgLayout = (LinearLayout) findViewById(R.id.htmltop_dialog_bglayout);
		this.listView.setOnItemClickListener(this);
	}

	private void getIntentData() {
		int position = this.getIntent().getIntExtra(
				"dialog_position", 0);
		// A missing position extra gives 0, which takes the default (centred) branch below.
		this.setDialogParams(position);
		this.data = this.getIntent().getStringExtra(
				"dialog_datas");
		int selectedIndex = this.getIntent().getIntExtra(
				"dialog_selectedIndex", 0);
		this.setData(data, selectedIndex);
	}

	private void setData(String datas, int selectedIndex) {
		MySimpleAdapter simpleAdapter = new MySimpleAdapter(this, this.getSPData(datas, selectedIndex),
				R.layout.layout_htmlhead_sp_item, new String[] { "info", "img" },
				new int[] { R.id.htmlhead_spitem_info, R.id.htmlhead_spitem_img });
		this.listView.setAdapter(simpleAdapter);
	}

	/**
	 * 根据位置设置外层布局的对齐方式和背景
	 */
	private void setDialogParams(int position) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 1 aligns right, -1 aligns left with an 80-pixel left margin, and every other value, 0
		// included, centres the layout.
		switch (position) {
		case 1:
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.bgLayout.setBackgroundResource(R.drawable.right_dialog_bg);
			break;
		case -1:
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			p.leftMargin = 80;
			this.bgLayout.setBackgroundResource(R.drawable.left_dialog_bg);
			break;
		default:
			this.bgLayout.setBackgroundResource(R.drawable.middle_dialog_bg);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		}
		this.bgLayout.setLayoutParams(p);
	}

	/**
	 * 将逗号分隔的数据转换为列表项，选中项显示勾选图标
	 * 
	 * @param str
	 * @return
	 */
	private List<Map<String, Object>> getSPData(String str, int selectedIndex) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (str != null) {
			// String.split drops trailing empty pieces, so "A,B," yields two rows and "A,B,C" with
			// selectedIndex 1 checks only B.
			String[] itemData = str.split(",");

			// 选中位置越界时默认选中第一项
			if (selectedIndex >= itemData.length) {
				selectedIndex = 0;
			}

			for (int i = 0; i < itemData.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", itemData[i]);

				if (i == selectedIndex) {
					map.put("img", R.drawable.gou);

				} else {
					// Unselected rows still get an image value, a transparent colour, so the slot
					// shows nothing.
					map.put("img", android.R.color.transparent);
				}
				list.add(map);
			}

		}
		return list;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String clickData = this.getClickItemData(position);
		Intent intent = this.getIntent();

		// The caller's dialog_requestCode extra, or 777 if absent, is passed to setResult as the
		// result code.
		int requestCode = intent.getIntExtra("dialog_requestCode", 777);
		// The launching Intent is reused, so its original extras go back to the caller along with
		// the clicked text.
		intent.putExtra("dialog_clickData", clickData);
		this.setResult(requestCode, intent);
		this.finish();
	}

	// 获取点击的条目内容
	private String getClickItemData(int position) {
		String clickItemData = null;
		if (this.data != null) {
			// Splitting the same way as getSPData keeps list positions and array indexes aligned;
			// a position past the end returns null.
			String[] Data = this.data.split(",");
			if ((Data.length - 1) >= position) {
				clickItemData = Data[position];
			}
		}
		return clickItemData;
	}

	private class MySimpleAdapter extends SimpleAdapter {

		// 最后一项的位置，该项不显示分隔线
		private int count;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Index of the last row; an empty list gives -1, which no position matches.
			this.count = data.size() - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			View line = v.findViewById(R.id.htmlhead_spitem_line);
			// Views may be recycled from convertView, so visibility is set in both branches rather
			// than only hidden.
			if (count == position) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}
}
