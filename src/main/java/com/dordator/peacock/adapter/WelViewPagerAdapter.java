/*
 * Supplies a JazzyViewPager with a fixed list of pre-built page views and registers each page with
 * the pager by position, so that destroyItem can find it again. When an advertisement list is
 * given, each page becomes clickable and opens AdvertisementActivity with the advertisement at the
 * same index passed as the "advertisement" extra.
 */
package com.dordator.peacock.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordator.peacock.activity.AdvertisementActivity;
import com.dordator.peacock.model.Advertisement;
import com.dordator.peacock.view.JazzyViewPager;
import com.dordator.peacock.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class WelViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private JazzyViewPager jvp;
	private List<Advertisement> ADlist;
	private Context mContext;
	
	public WelViewPagerAdapter(Context mContext, ArrayList<View> views, JazzyViewPager jvp)
	{
		this.views = views;
		this.jvp = jvp;
		this.mContext = mContext;
	}
	
	public WelViewPagerAdapter(List<Advertisement> ADlist, Context mContext, ArrayList<View> views,
			JazzyViewPager jvp) {
		this.views = views;
		this.jvp = jvp;
		this.mContext = mContext;
		this.ADlist = ADlist;
	}

	@Override
	public int getCount() 
	{
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// A page may be wrapped in an OutlineContainer, so its first child is compared with the
		// view returned by instantiateItem.
		if (view instanceof OutlineContainer)
		{
			return ((OutlineContainer) view).getChildAt(0) == object;
		} 
		else
		{
			return view == object;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager) container).removeView(jvp.findViewFromObject(position));
	}
	
	@Override
	public Object instantiateItem(View container, int position) 
	{	
		((ViewPager) container).addView(views.get(position), 0);
		// Without this mapping, destroyItem's findViewFromObject lookup cannot locate the page to
		// remove.
		jvp.setObjectForPosition(views.get(position), position);
		if(ADlist != null)
		{
			// ADlist is indexed by the page position, so it must hold at least as many entries as
			// views or this throws.
			final Advertisement advertisement = ADlist.get(position);
			views.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AdvertisementActivity.class);
					intent.putExtra("advertisement", advertisement);
					mContext.startActivity(intent);
				}
			});
		}
		return views.get(position);
	}

}
