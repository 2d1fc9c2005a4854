/*
 * Binds a list of maps to cells made of an icon and a label, reusing each recycled cell's
 * ViewHolder through the view tag.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RTXSendImageAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<HashMap<String, Object>> sendImgList;
	
	public RTXSendImageAdapter(Context context,ArrayList<HashMap<String, Object>> sendImgList){
		this.context = context;
		this.sendImgList = sendImgList;
	}
	
	@Override
	public int getCount() {
		return sendImgList.size();
	}

	@Override
	public Object getItem(int position) {
		return sendImgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use a holder is inflated and stored in the tag; recycled cells take it back, so
		// only their contents are rebound.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rtx_sendimg, null);
			holder = new ViewHolder();
			holder.iv_sendImg = (ImageView) convertView.findViewById(R.id.item_rtx_sendimg_iv);
			holder.tv_sendImg = (TextView) convertView.findViewById(R.id.item_rtx_sendimg_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each map must hold an Integer drawable id under "item_icon" and a non-null value under
		// "item_text". The id is applied as the view's background, not its image source.
		holder.iv_sendImg.setBackgroundResource((Integer) sendImgList.get(position).get("item_icon"));
		holder.tv_sendImg.setText(sendImgList.get(position).get("item_text").toString());
		return convertView;
	}
	
	class ViewHolder{
		public TextView tv_sendImg;
		public ImageView iv_sendImg;
	}

}
