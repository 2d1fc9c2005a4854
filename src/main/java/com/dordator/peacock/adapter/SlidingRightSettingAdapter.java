/*
 * Shows one row per Desktop, with its module name and a switch image whose on/off background
 * follows mapSet for that module_id. A tap on the switch goes to OnSwitchClickListener with the
 * row's position and Desktop.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.R;

import java.util.List;
import java.util.Map;

public class SlidingRightSettingAdapter extends BaseAdapter {
    private List<Desktop> deskTops;
    /**
     * Each displayed module_id needs an entry here; getView unboxes the Boolean, so a missing key
     * throws NullPointerException.
     */
    public Map<Integer, Boolean> mapSet;
    private LayoutInflater mInflater;
    private OnSwitchClickListener onSwitchClick;

    public SlidingRightSettingAdapter(Context context, List<Desktop> msgItems,
                                   Map<Integer, Boolean> mapSet, OnSwitchClickListener onSwitchClick) {
        this.deskTops = msgItems;
        this.mapSet = mapSet;
        this.mInflater = LayoutInflater.from(context);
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
        ViewHolder holder;
        // Views are looked up only when a row is inflated; a recycled row brings its holder back
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_msg_setting_switch, null);
            holder = new ViewHolder();
            holder.iv_switch = (ImageView) convertView.findViewById(R.id.msg_setting_switch);
            holder.tv_moduleName = (TextView) convertView.findViewById(R.id.msg_setting_module);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.tv_moduleName.setText(deskTops.get(position).name);
        if (mapSet.get(deskTops.get(position).module_id)) {
            holder.iv_switch.setBackgroundResource(R.drawable.switch_on);
        } else {
            holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
        }
        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        holder.iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchClick.onClick(position, deskTops.get(position));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_switch;
        TextView tv_moduleName;
    }

    public interface OnSwitchClickListener {
        void onClick(int position, Desktop desktop);
    }

}
