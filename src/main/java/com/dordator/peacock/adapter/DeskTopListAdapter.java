/*
 * Builds the desktop screen as a list of module groups. Each row shows the group's name and icon,
 * taken from its first Desktop, and a grid of its modules filled by WorkPlatformBaseAdapter.
 * Tapping a module starts GestureLockActivity for a result through the FragmentSecond when the
 * module id is in module_on and the saved gesture-lock time is not within 10 minutes. Otherwise
 * the tap clears the module's badge and opens the module in HtmlViewActivity.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.Logic.DesktopLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.GestureLockActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.fragment.FragmentSecond;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.AllGridView;

import java.util.List;

public class DeskTopListAdapter extends BaseAdapter {

    /**
     * Request code sent with the lock-screen intent so that the fragment can tell this result
     * apart.
     */
    public static final int INTENT_LOCK_REQUESTCODE = 101;
	public List<List<Desktop>> list;
	private int ivWidth;
	private int ivHeight;
	private Context mContext;
	private FragmentSecond fSecond;
	/**
	 * Module ids that need the gesture lock; only the FragmentSecond constructor sets it, so with
	 * the plain constructor the lock path, which needs fSecond, is not taken.
	 */
	public int [] module_on;
	/**
	 * Holds the module tapped last, including one whose opening waits on the lock screen.
	 */
	public Desktop dTop=new Desktop();
	
	public DeskTopListAdapter(Context context,List<List<Desktop>> list,int width,int height) {
		this.mContext = context;
		this.list = list;
		this.ivWidth=width;
		this.ivHeight=height;
	}
	public DeskTopListAdapter(FragmentSecond fSecond,List<List<Desktop>> list,int width,int height, int [] module_on) {
		this.fSecond = fSecond;
		this.mContext=fSecond.getActivity();
		this.list = list;
		this.ivWidth=width;
		this.ivHeight=height;
		this.module_on=module_on;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_desk, null);
		// Each group needs at least one Desktop, since the name and icon are read from index 0.
		final List<Desktop> desk=list.get(position);
		 ImageView groupIcon =(ImageView) view.findViewById(R.id.iv_desk_groupicon);
		 TextView groupName =(TextView) view.findViewById(R.id.tv_desk_groupname);
		 groupName.setText(desk.get(0).group_name);
			// The icon path is the group's picurl with a leading slash.
			StringBuilder builder= new StringBuilder().append("/").append(desk.get(0).picurl);
			String desktop_icon = builder.toString();
			ImageUtils.loadPathIcon(mContext, desktop_icon, groupIcon, -1);
		
		AllGridView gridview = (AllGridView) view.findViewById(R.id.desk_gv_module);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Desktop desktop =desk.get(position);
				dTop=desktop;
				boolean isLock = false;
				//若有值 需要解锁
				if (module_on != null && !Utils.isWithinMinutes(new BaseFragment().getSaveLongData("gesturelock_time", -1L), 10)) {
					for (int modul_id : module_on) {
						if (desktop.module_id == modul_id) {
							isLock = true;
							break;
						}
					}
				}
				if (isLock) {
					Intent intent = new Intent(mContext, GestureLockActivity.class);
					intent.putExtra("gesturelock_sort", 104);
					fSecond.startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
				}else{
					// A num other than "-1" means a badge is showing; it is set to "-1", written
					// through DesktopDao, and hideDesktopBadgeView is called with its redid before
					// the page opens.
					if(!desktop.num.equals("-1")){
						desktop.num="-1";hideBadge(desktop);
					}
					intent2Html(desktop);
				}
			}
		});
		WorkPlatformBaseAdapter workPlatformBaseAdapter =new WorkPlatformBaseAdapter(mContext, desk, ivWidth, ivHeight);
		gridview.setAdapter(workPlatformBaseAdapter);
		return view;
	}
	
	public void hideBadge(Desktop desk){
		DesktopDao desktopDao = new DesktopDao(mContext);
		desktopDao.update(desk);
		// The callbacks are empty, so the outcome of the badge call does not affect the UI.
		new DesktopLogic()
		{
			@Override
			public void updateUIBySucess(String result) {
				
			}		
			@Override
			public void updateUIByError( RequestBaseResult result) {
				
			}
			
		}.hideDesktopBadgeView(desk.redid);
	}
	
	/**
	 * Clears GlobalPamas.oa_url and passes the module's url, names, ids and the Desktop itself to
	 * HtmlViewActivity; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
	 * HtmlViewActivity in the task.
	 */
	public void intent2Html(Desktop desk){
		Intent intent = new Intent(mContext, HtmlViewActivity.class);
		GlobalPamas.oa_url = "";
		intent.putExtra("gotoURL", desk.biz_module_url);
		intent.putExtra("moduleName", desk.name);
		intent.putExtra("title", desk.description);
		intent.putExtra("bizModuleID", desk.module_id);
		intent.putExtra("typeID", desk.type);
		intent.putExtra("desktop", desk);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
}
