/*
 * Builds a desktop screen: module icons from DesktopDao, an optional advert image and a rotating
 * ticker of today's schedule. onCreateView reads the gesture-lock preferences to decide which
 * modules are enabled, binds the adapter, then starts the workPlatform request (Verify) and the
 * advert request side by side. When Verify returns, the module list is refreshed and initMeeting
 * fetches the schedule. The schedule list gets a date header at index 0 and is played through an
 * animation chain: addMeetingOne → MeetingPlay → addMeeting, with each in-animation's end starting
 * the next entry. Request code 101 brings the user back from a gesture check to open the module
 * held by the adapter, and an upgrade prompt leads to a version check.
 */
package com.dordator.peacock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.Logic.CheckVersionLogic;
import com.dordator.peacock.Logic.DesktopLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.AdvertisementActivity;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.adapter.DeskTopListAdapter;
import com.dordator.peacock.control.MOAVersion;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.model.Advertisement;
import com.dordator.peacock.model.DeskListMeetingEntity;
import com.dordator.peacock.model.DeskMeetingEntity;
import com.dordator.peacock.model.GestureLockEntity;
import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.WorkPlatformADRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class FragmentSecond extends BaseFragment {
	private ListView desk_listview;
	private TextView tv_title;
	private String deskName;

	private DeskTopListAdapter adapter;
	/**
	 * Null when no gesture lock is saved; otherwise the module_list from the saved
	 * GestureLockEntity JSON, handed to the adapter.
	 */
	private int[] module_on = null;
	private ImageView iv_ad;
	private List<List<Desktop>> desk_list;
	private RelativeLayout rl_meetings;
	private LinearLayout ll_meeting;
	private TextView tv_meeting_null;
	/**
	 * Once loaded, index 0 is a header entry whose name is the date line, and indexes 1 and up are
	 * real meetings.
	 */
	private List<DeskMeetingEntity> listMeeting;
	private String date_meeting;
	private Timer meeting_Timer;
	private Context mcontext;

	/**
	 * what 0 shows the "no schedule today" text after the date and clears the ticker. what 1
	 * rebuilds the ticker from listMeeting. Both are sent by getMeeting's callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				tv_meeting_null.setText(date_meeting + ",今天无日程安排");
				tv_meeting_null.setVisibility(View.VISIBLE);
				ll_meeting.removeAllViews();
				ll_meeting.setVisibility(View.GONE);
				break;
			case 1:

				ll_meeting.removeAllViews();
				ll_meeting.setVisibility(View.VISIBLE);
				addMeetingOne();
				tv_meeting_null.setVisibility(View.GONE);
				// Reset after addMeetingOne, whose listener calls MeetingPlay only once its out
				// animation starts, so the first MeetingPlay moves playNum from 0 to 1.
				playNum = 0;
				break;
			default:
				break;
			}
		}
	};
	private int ivWidth;
	private int ivHeight;
	/**
	 * Index of the schedule entry now entering the ticker; 0 means the date header.
	 */
	private int playNum = 0;

	public FragmentSecond() {
		super();
	}

	public FragmentSecond(String deskName) {
		super();
		this.deskName = deskName;
	}

	public void setDeskName(String deskName) {
		this.deskName = deskName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_second, null);
		// A name given to the constructor wins; the saved value is used only when the fragment was
		// recreated through the no-argument constructor.
		if (deskName == null && savedInstanceState != null) {
			deskName = savedInstanceState.getString("deskName");
		}
		// Icon width is a quarter of the screen width in dip, converted to pixels.
		ivWidth = Utils.dip2px(getActivity(),
				Utils.getScreenWidthDip(getActivity()) / 4);
		// Height is 90% of the width, then rounded after adding 0.5: a width of 270 gives 243.0 +
		// 0.5 = 243.5, which rounds to 244.
		ivHeight = Math.round(ivWidth * 0.9f + 0.5f);
		mcontext = getActivity();
		String gesture = getSaveStringData("gesturelock", "-1");
		// "-1" is the default meaning no gesture is stored. If a gesture exists but the module
		// list is empty, module_on keeps its current value.
		if (!gesture.equals("-1")) {
			String moduleList = getSaveStringData("module_list_lock", "");
			if (!moduleList.equals("")) {
				Gson gson = new Gson();
				GestureLockEntity entity = gson.fromJson(moduleList,
						GestureLockEntity.class);
				module_on = entity.module_list;
			}
		} else {
			module_on = null;
		}

		initView(view);
		listMeeting = new ArrayList<DeskMeetingEntity>();
		initAdapater();

		Verify();
		getAdvertisement();
		return view;
	}

	private void initView(View view) {
		LinearLayout ll_back = (LinearLayout) view
				.findViewById(R.id.head_bt_back);
		ll_back.setVisibility(View.GONE);

		desk_listview = (ListView) view.findViewById(R.id.desk_lv_module);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		iv_ad = (ImageView) view.findViewById(R.id.desk_ad);
		rl_meetings = (RelativeLayout) view.findViewById(R.id.rl_meetings);
		ll_meeting = (LinearLayout) view.findViewById(R.id.ll_meeting);
		tv_meeting_null = (TextView) view.findViewById(R.id.tv_meeting_null);

		date_meeting = getStrMeeting();
	}

	@SuppressLint("SimpleDateFormat")
	private String getStrMeeting() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance(Locale.CHINESE);
		Date dd = c.getTime();
		String date = sdf.format(dd);
		String week = getWeek(c.get(Calendar.DAY_OF_WEEK));
		if (c.get(Calendar.HOUR_OF_DAY) < 12) {
			return week + " " + date + " 上午好";
		} else {
			return week + " " + date + " 下午好";
		}
	}

	private void Verify() {
		DesktopLogic logic = new DesktopLogic() {

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// The callbacks touch views only while the fragment is visible, so a late reply
				// after leaving the screen does nothing.
				if (isVisible()) {
					dealErrorMsg("", result, false);
					initMeeting();
				}
			}

			@Override
			public void updateUIBySucess(String result) {
				if (isVisible()) {
					updateUI();
					// after the modules are stored, so that the first load shows the schedule too
					initMeeting();
				}
			}
		};
		logic.workPlatform(getActivity());

	}

	/**
	 * The first advert fills the desk_ad slot, and a tap opens its page. Without one the slot stays
	 * hidden.
	 */
	private void getAdvertisement() {
		new WorkPlatformADRequest().workPlatform("work_platform_ad_tag", new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				List<Advertisement> ads = new Gson().fromJson(response,
						new TypeToken<List<Advertisement>>() {
						}.getType());
				// Gson yields null for an empty body, so both the null and size checks guard
				// ads.get(0). An error reply leaves the slot as it is.
				if (isVisible() && ads != null && ads.size() > 0) {
					final Advertisement advertisement = ads.get(0);
					ImageUtils.loadPathIcon(mcontext, advertisement.picture, iv_ad, -1);
					iv_ad.setVisibility(View.VISIBLE);
					iv_ad.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext, AdvertisementActivity.class);
							intent.putExtra("advertisement", advertisement);
							startActivity(intent);
						}
					});
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
			}
		});
	}

	private void initMeeting() {
		// Whether the schedule module is on the desktop decides whether the ticker area is shown
		// at all.
		boolean isdate = new DesktopDao(getActivity()).queryDeskSchedule();

		if (isdate) {

			rl_meetings.setVisibility(View.VISIBLE);
			// The date line shows while the schedule request is in flight; handler messages
			// replace or hide it afterwards.
			tv_meeting_null.setText(date_meeting);
			tv_meeting_null.setVisibility(View.VISIBLE);
			getMeeting();
		} else {
			rl_meetings.setVisibility(View.GONE);
		}

	}

	private void getMeeting() {
		DesktopLogic logic = new DesktopLogic() {

			@Override
			public void updateUIByError(RequestBaseResult result) {
				handler.sendEmptyMessage(0);

			}

			@Override
			public void updateUIBySucess(String result) {
				Gson gson = new Gson();
				DeskListMeetingEntity deskListMeeting = gson.fromJson(result,
						DeskListMeetingEntity.class);

				// A null body or null data, an empty list and a request error all end in what 0.
				listMeeting = deskListMeeting.data;

				if (listMeeting != null) {
					if (listMeeting.size() > 0) {
						DeskMeetingEntity deskmeeting = new DeskMeetingEntity();
						deskmeeting.schedule_name = date_meeting;
						// The header is inserted only when at least one real meeting exists, so a
						// ticker list always has two or more entries.
						listMeeting.add(0, deskmeeting);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		};
		logic.getMeeting();
	}

	@Override
	public void onResume() {
		super.onResume();
		date_meeting = getStrMeeting();
		tv_title.setText(deskName);
		tv_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deskName", deskName);
	}

	@Override
	public void onStop() {
		updateUI();
		super.onStop();
	}

	/**
	 * Advances to the next entry and wraps to 0 past the last one. With [header, m1]: 0→1 shows
	 * m1; then 2 > 1 wraps to 0 and shows the header again.
	 */
	private void MeetingPlay() {
		playNum++;
		if (playNum > listMeeting.size() - 1) {
			playNum = 0;
		}
		addMeeting(listMeeting.get(playNum));
	}

	/**
	 * Plays the date line out once to start the chain; its out-animation start triggers the first
	 * MeetingPlay.
	 */
	private void addMeetingOne() {
		final Animation anim_out = AnimationUtils.loadAnimation(mcontext,
				R.anim.desktop_meeting_out);
		final View meetingView1 = LayoutInflater.from(mcontext).inflate(
				R.layout.fragment_desk_meeting, null);
		final TextView tv = (TextView) meetingView1
				.findViewById(R.id.tv_meeting);
		tv.setText(date_meeting);
		meetingView1.startAnimation(anim_out);
		anim_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				MeetingPlay();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				meetingView1.setVisibility(View.GONE);
			}
		});
		ll_meeting.addView(meetingView1);
	}

	private void addMeeting(final DeskMeetingEntity deskMeetingEntity) {
		Animation anim_in = AnimationUtils.loadAnimation(mcontext,
				R.anim.desktop_meeting_in);
		final Animation anim_out = AnimationUtils.loadAnimation(mcontext,
				R.anim.desktop_meeting_out);

		final View meetingView = LayoutInflater.from(mcontext).inflate(
				R.layout.fragment_desk_meeting, null);
		TextView tv = (TextView) meetingView.findViewById(R.id.tv_meeting);
		// Index 0 is the header, so it shows only the date text and gets no click handler.
		if (playNum == 0) {
			tv.setText(deskMeetingEntity.schedule_name);
		} else {
			// An empty place keeps the literal text "null" out of the line.
			if (deskMeetingEntity.schedule_place == null) {
				deskMeetingEntity.schedule_place = "";
			}
			String st;
			// is_allday "0" shows the start-end time range; any other value shows the all-day
			// label instead.
			if (deskMeetingEntity.is_allday.equals("0")) {
				st = deskMeetingEntity.schedule_start_time
						+ "-"
						+ deskMeetingEntity.schedule_end_time
						+ "  "
						+ deskMeetingEntity.schedule_place + "  "
						+ deskMeetingEntity.schedule_name;
			} else {
				st = ("全天" + "  " + deskMeetingEntity.schedule_place + "  " + deskMeetingEntity.schedule_name);
			}

			tv.setText(st);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hxgoto(deskMeetingEntity.url);
				}
			});
		}
		meetingView.startAnimation(anim_in);
		anim_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The next entry is added while this one animates out, so the ticker loops for as
				// long as the views keep animating.
				meetingView.startAnimation(anim_out);
				MeetingPlay();
			}
		});
		anim_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				meetingView.setVisibility(View.GONE);
			}
		});
		ll_meeting.addView(meetingView);
		// Finished views stay as GONE children; dropping the oldest once more than 4 exist keeps
		// ll_meeting from growing without limit.
		if (ll_meeting.getChildCount() > 4) {
			ll_meeting.removeViews(0, 1);
		}
	}

	private void hxgoto(String oUrl) {
		String url = oUrl.replace("hxoagoto://", "");
		url = url.replace("http/", "http://");
		url = url.replace("https/", "https://");
		Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
		intent.putExtra("gotoURL", url);
		intent.putExtra("source", "会议日程");
		intent.putExtra("typeID", 101);
		startActivity(intent);
	}

	private void initAdapater() {
		desk_list = new DesktopDao(getActivity()).getListDesk();
		adapter = new DeskTopListAdapter(this, desk_list, ivWidth, ivHeight,
				module_on);
		desk_listview.setAdapter(adapter);

	}

	/**
	 * Reloads the desktop list from the database and reapplies module_on, so modules stored by the
	 * workPlatform call appear.
	 */
	private void updateUI() {
		adapter.module_on = module_on;
		adapter.list = new DesktopDao(getActivity()).getListDesk();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 101 is the request code for the gesture check; only RESULT_OK continues on to the
		// module.
		case 101:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Unless the "gesturelock_iscb" preference is false (it defaults to true), the
				// unlock time is recorded.
				if (getSaveBooleanData("gesturelock_iscb", true)){
					saveData("gesturelock_time", Utils.getTimeLong());
				}
				
				// The module comes from adapter.dTop. If its badge count is not "-1", it is
				// cleared to "-1" and the badge hidden before the page opens.
				Desktop desktop = adapter.dTop;
				if (!desktop.num.equals("-1")) {
					desktop.num = "-1";
					adapter.hideBadge(desktop);
				}
				adapter.intent2Html(desktop);
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void showConfirmDialog() {
		// The positive button runs checkVersion; the other two buttons do nothing beyond closing
		// the dialog.
		showAlertDialog(false, null, "请使用新版APP访问该应用", new String[] { "去升级",
				"取消访问" }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				checkVersion();
			}

			@Override
			public void neutralButtonClick() {

			}

			@Override
			public void negativeButtonClick() {

			}
		});
	}

	public void checkVersion() {
		CheckVersionLogic ckLogic = new CheckVersionLogic() {

			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				upgradeVersion(result);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dealErrorMsg("", result, false);
			}
		};
		ckLogic.check();
	}

	private void upgradeVersion(CheckVersionResult result) {
		// MOAVersion handles the upgrade; when the app is already current, only a notice is shown.
		MOAVersion version = new MOAVersion(getActivity(), result, false) {

			@Override
			public void isNewestVersion() {
				showConfirmDialog("暂无最新版本");
			}
		};
		version.upgrade();
	}

	/**
	 * Compares the strings lexically, and only when the current one is no longer: lowest "2.1.0"
	 * against current "2.0.9" compares '1' to '0' and returns true. A longer current string always
	 * gives false.
	 */
	private boolean compareLowestVersion(String lowestVersion) {
		boolean isUpgrade = false;
		String currentVersion = Utils.getVersionName();
		if (currentVersion.length() <= lowestVersion.length()) {
			int com = lowestVersion.compareTo(currentVersion);
			if (com > 0) {
				isUpgrade = true;
			}
		}
		return isUpgrade;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a weekday name; values
	 * outside 1-7 return just the prefix.
	 */
	private String getWeek(int week) {
		String dateWeek = "星期";
		switch (week) {
		case 1:
			dateWeek += "日";
			break;
		case 2:
			dateWeek += "一";
			break;
		case 3:
			dateWeek += "二";
			break;
		case 4:
			dateWeek += "三";
			break;
		case 5:
			dateWeek += "四";
			break;
		case 6:
			dateWeek += "五";
			break;
		case 7:
			dateWeek += "六";
			break;
		}
		return dateWeek;
	}

}
