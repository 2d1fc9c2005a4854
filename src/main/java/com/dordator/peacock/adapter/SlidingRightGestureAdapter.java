/*
 * Lists desktop modules, each row holding a module name and a switch image whose on/off state is
 * read from mapSet by module_id. A tap on the switch is reported through OnSwitchClickListener
 * with the row position and its Desktop. Rows of type 10 also show a group header above the module
 * line. The adapter never writes mapSet, so a switch image changes only when getView runs again
 * with new map contents.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;

import java.util.List;
import java.util.Map;

public class SlidingRightGestureAdapter extends BaseAdapter {
    private List<Desktop> deskTops;
    /**
     * Must hold an entry for every displayed module_id: getView unboxes the Boolean, so a missing
     * key throws NullPointerException.
     */
    public Map<Integer, Boolean> mapSet;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnSwitchClickListener onSwitchClick;

    public SlidingRightGestureAdapter(Context context, List<Desktop> msgItems,
                                   Map<Integer, Boolean> mapSet, OnSwitchClickListener onSwitchClick) {
    	this.deskTops = msgItems;
    	this.mapSet = mapSet;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.onSwitchClick = onSwitchClick;
    }

    @Override
    public int getCount() {

        return deskTops.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on every call and convertView is not reused, so both sections
	        // start hidden and no holder is stored as a tag.
	        convertView = mInflater.inflate(R.layout.item_gesture_desk_switch, null);
	        
            ViewHolder holder = new ViewHolder();
            holder.rl_group = (RelativeLayout) convertView.findViewById(R.id.gesture_desk_group);
            holder.rl_module = (RelativeLayout) convertView.findViewById(R.id.gesture_desk_module);
        	holder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_desk_groupname);
            holder.iv_groupIcon = (ImageView) convertView.findViewById(R.id.iv_desk_groupicon);
        	holder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_gesture_desk_switch);
            
            holder.tv_moduleName = (TextView) convertView.findViewById(R.id.tv_gesture_desk_module);
            holder.rl_group.setVisibility(View.GONE);
            holder.rl_module.setVisibility(View.GONE);
        
        holder.tv_moduleName.setText(deskTops.get(position).name);
        if (mapSet.get(deskTops.get(position).module_id)) {
            holder.iv_switch.setBackgroundResource(R.drawable.switch_on);
        } else {
            holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
        }
        
        // The listener captures this call's position, and deskTops is indexed with it when the tap
        // happens.
        holder.iv_switch.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                onSwitchClick.onClick(position, deskTops.get(position));
            }
        });
        // Type 10 starts a group, so both sections become visible. The group icon loads from '/'
        // plus picurl, or a fixed drawable is set as background when picurl is null. All other
        // types show only the module section.
        if (deskTops.get(position).type==10){
        	holder.rl_group.setVisibility(View.VISIBLE);
            holder.rl_module.setVisibility(View.VISIBLE);
        	holder.tv_groupName.setText(deskTops.get(position).group_name);
            if(deskTops.get(position).picurl != null){
            	String desktop_icon = '/' + deskTops.get(position).picurl;
            	ImageUtils.loadPathIcon(mContext, desktop_icon, holder.iv_groupIcon, -1);
            }else{
            	holder.iv_groupIcon.setBackgroundResource(R.drawable.first_selected);
            }
        } else {
        	holder.rl_group.setVisibility(View.GONE);
            holder.rl_module.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }

    private class ViewHolder {
    	RelativeLayout rl_group, rl_module;
    	TextView tv_groupName;
        ImageView iv_groupIcon;
        
        ImageView iv_switch;
        TextView tv_moduleName;
    }

    public interface OnSwitchClickListener {
        void onClick(int position, Desktop desktop);
    }

}
