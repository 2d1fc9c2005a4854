/*
 * Backs a member grid for a group: one cell per Contact, then one extra trailing cell that shows
 * an add icon and label. Member data lives in a static list that every constructor call replaces,
 * so all instances read the list last handed in. Each cell's icon is forced square, with its side
 * set to three twentieths of the display width.
 */
package com.dordator.peacock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;

import java.util.List;

public class GropMumberAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Static, so every instance shares it and a later constructor call changes what earlier
	 * adapters display.
	 */
	public static List<Contact> profiles;
	private LayoutInflater mInflater;
	private int width;
	
	public GropMumberAdapter(Context context, List<Contact> profiles) {
		this.context = context;
		mInflater=LayoutInflater.from(context);
		GropMumberAdapter.profiles = profiles;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Divides before multiplying with integer math, so a 1080 px width gives 54*3 = 162 and a
		// 1079 px width gives 53*3 = 159.
		width = wm.getDefaultDisplay().getWidth()/20*3;
	}
	@Override
	public int getCount() {
		  // The extra slot at index profiles.size() is the add cell.
		  return profiles.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// the last position is the "add" item
		if(position!=profiles.size()){
			return profiles.get(position);
		}else{
			// The add slot yields a boxed Integer 0 rather than a Contact, so callers must check
			// the type before casting.
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored.
		View v=mInflater.inflate(R.layout.layout_rtx_group_item, null);
		ImageView iv_icon=(ImageView)v.findViewById(R.id.rtx_ItemImage);
		TextView tv_name=(TextView)v.findViewById(R.id.rtx_ItemName);
		ViewGroup.LayoutParams lp = iv_icon.getLayoutParams();
		lp.width = width;
		lp.height = width;
		iv_icon.setLayoutParams(lp);
		if(position<profiles.size()){
			// Each field read sits in its own try, so a failing lookup keeps the default avatar or
			// the fallback name instead of dropping the cell.
			String avater="";
			try{
				avater=profiles.get(position).avatar;
			}catch (Exception e) {
			}
			String name="未知";
			try{
				 // Removes every literal "null" substring that string concatenation may have put
				 // into the full name.
				 name=profiles.get(position).all_name.replace("null","");
			 }catch (Exception e) {
			  }
		 
			try{
				ImageUtils.contactloadPathIconForRTXMember(context, avater, iv_icon,profiles.get(position).gender);
			}catch (Exception e) {
			  }
			tv_name.setText(name);
		}else{
			// Reached only for position == profiles.size(), the trailing add cell.
			iv_icon.setImageResource(R.drawable.icon_add);
			tv_name.setText("添加");
		}
		return v;
	}

}
