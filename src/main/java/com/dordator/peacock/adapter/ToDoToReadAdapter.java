/*
 * Groups Message items by their date string for an ExpandableListView. Each distinct getMsg_Date
 * value becomes a group header in first-seen order, and map holds that group's messages. The
 * constructor and setData both rebuild groupList and map through initdata, and every group or
 * child lookup goes through groupList into map. Child rows show sender, department, time, title
 * and module icon, and they tint the title, show an arrow and add a new mark based on the
 * message's fields.
 */
package com.dordator.peacock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoToReadAdapter extends BaseExpandableListAdapter {
    private Context context;
    public List<String> groupList;
    /**
     * Working list for the group initdata is building; afterwards it still refers to the last
     * group's list.
     */
    public List<Message> childList;
    // 模型数据
    public List<Message> list = new ArrayList<Message>();
    public Map<String, List<Message>> map;

    public ToDoToReadAdapter(Context context, List<Message> list) {
        this.context = context;
        this.list = list;
        groupList = new ArrayList<String>();
        map = new HashMap<String, List<Message>>();
        initdata();

    }

    /*
     * 设置数据
     */
    public void setData(List<Message> list) {
        // Rebuilds all groups from the new list; notifyDataSetChanged is not called here, so the
        // view refreshes only when that is triggered separately.
        this.list = list;
        groupList.clear();
        map.clear();
        initdata();
    }

    /*
     * 初始化数据
     */
    private void initdata() {
        // Messages sharing a date must be adjacent: a date already in groupList appends to
        // childList, which belongs to the most recently started group. Dates A, A, B give group A
        // with 2 messages and group B with 1.
        for (Message msg : list) {
            // 按日期分类
            if (groupList.contains(msg.getMsg_Date()))
                childList.add(msg);
            else {
                groupList.add(msg.getMsg_Date());
                childList = new ArrayList<Message>();
                childList.add(msg);
            }
            map.put(msg.getMsg_Date(), childList);
        }

    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every entry in groupList has a map entry, because initdata puts one for each date it
        // adds.
        return map.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_todotoread_group, null);
            vHolder.date = (TextView) convertView.findViewById(R.id.todoto_date);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        vHolder.date.setText(groupList.get(groupPosition));
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_todotoread_child, null);
            vHolder.icon = (ImageView) convertView.findViewById(R.id.todoto_icon);
            vHolder.move = (ImageView) convertView.findViewById(R.id.todoto_move);
            vHolder.company = (TextView) convertView
                    .findViewById(R.id.todoto_company);
            vHolder.sender = (TextView) convertView.findViewById(R.id.todoto_sender);
            vHolder.time = (TextView) convertView.findViewById(R.id.todoto_time);
            vHolder.title = (TextView) convertView.findViewById(R.id.todoto_title);
            vHolder.type = (TextView) convertView.findViewById(R.id.todoto_type);
            vHolder.urgent = (ImageView) convertView
                    .findViewById(R.id.todo_urgent);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        Message mes = map.get(groupList.get(groupPosition).toString()).get(
                childPosition);
        vHolder.company.setText(mes.deptName);
        vHolder.sender.setText(mes.allName);
        vHolder.time.setText(mes.getMsg_Time());
        vHolder.title.setText(mes.title);
        vHolder.type.setText(mes.moduleName);
        ImageUtils.loadPathNewsIcon(context, "/" + mes.moduleIcon, vHolder.icon);
        vHolder.title.setTag(mes.title);
        // is_read 0 gives a black title and 1 the hint color; any other value keeps the color the
        // recycled row already had.
        if (mes.is_read == 0) {
            vHolder.title
                    .setTextColor(context.getResources().getColor(R.color.black));
        } else if (mes.is_read == 1) {
            // 已读
            vHolder.title.setTextColor(context.getResources().getColor(
                    R.color.texthint));
        }
        // The arrow shows unless goto_mode is 99, or goto_mode is 98 with a goto_url lacking
        // "mobile=1". goto_mode 98 with "mobile=1" in the URL still shows it, and a 98 message
        // needs a non-null goto_url here.
        if ((mes.goto_mode != 99)
                && !(mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
            vHolder.move.setVisibility(View.VISIBLE);
            vHolder.move.setImageResource(R.drawable.todoto_move);
        } else {
            vHolder.move.setVisibility(View.INVISIBLE);
        }
        // 待办待阅新消息增加new标识
        vHolder.urgent.setImageResource(R.drawable.none);
        if (Utils.isNew(mes.update_time) && mes.todo_type == 1) {
            vHolder.urgent.setImageResource(R.drawable.new_message);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder type serves both row kinds: group rows fill only date, and child rows leave date
     * unset.
     */
    class ViewHolder {
        TextView date, company, sender, time, title, type;
        ImageView urgent;
        ImageView icon;
        ImageView move;
    }


}
