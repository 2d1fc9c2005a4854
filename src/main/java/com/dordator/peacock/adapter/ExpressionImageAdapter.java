/*
 * Supplies one image cell per Expression for a grid of emoticons, reading each picture from the
 * app's assets every time a cell is bound.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordator.peacock.R;
import com.dordator.peacock.model.Expression;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情面板一页的表情格子: 每个表情显示assets/exp/png/<名>_p.png, 删除键(drableId小于0)显示删除图标
 */
public class ExpressionImageAdapter extends BaseAdapter {

	private Context context;
	private List<Expression> expressions;

	public ExpressionImageAdapter(Context context, List<Expression> expressions) {
		this.context = context;
		this.expressions = expressions;
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are reused, so every branch below must set the image again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expression_list_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_image_item);
		Expression e = expressions.get(position);
		if (e.getDrableId() < 0) {
			iv.setImageResource(R.drawable.chat_del);
		} else {
			// Clearing the image first means a recycled cell whose asset fails to load shows
			// nothing, not the previous emoticon.
			iv.setImageDrawable(null);
			try {
				// The path is built from getAss_drable; for example, a value of smile gives
				// exp/png/smile_p.png. The file is opened and decoded on the calling thread on
				// every bind.
				InputStream is = context.getAssets().open("exp/png/" + e.getAss_drable() + "_p.png");
				iv.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return convertView;
	}
}
