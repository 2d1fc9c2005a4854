/*
 * Shows two or three learning-material tabs, each a FragmentHr built from a URL, and switches
 * between them with header buttons. onCreate first recovers any fragments already added under the
 * tab tags, reads the tab count from "hxnavbar", and then loads titles and URLs from the
 * serialized "hrUrl" extra. When a "defaultIndex" extra is present, the buttons are labelled and
 * that tab is selected. Each selection restyles all three buttons, hides every existing fragment,
 * and then shows or creates the chosen one in a single transaction.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordator.peacock.R;
import com.dordator.peacock.fragment.FragmentHr;
import com.dordator.peacock.model.HrTableUrl;
import com.dordator.peacock.model.response.GetHrTableUrlResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息等级第三级，学习资料tab
 */
public class HrActivity extends BaseFragmentActivity {

	public static final String TAG = HrActivity.class.getSimpleName();
	private TextView tv_title;
	private Button btn_back, btn_help, btn_hr_left, btn_hr_center,
			btn_hr_right;
	/**
	 * Tab count parsed from the "hxnavbar" extra. 3 maps list entries 0–2 to left, center and
	 * right; 2 maps entries 0–1 to left and right. Any other value leaves every title and URL
	 * empty.
	 */
	private int isThird;
	private String leftTable = "", centerTable = "", rightTable = "";
	private String leftUrl = "", centerUrl = "", rightUrl = "";
	private List<HrTableUrl> list;
	private FragmentHr leftHrFragment, centerHrFragment, rightHrFragment,
			hrFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr);
		fragmentManager = getSupportFragmentManager();
		// Fragments kept by the manager across recreation are found again by the same tags used in
		// transaction.add, so they are shown rather than added twice.
		leftHrFragment = (FragmentHr) fragmentManager.findFragmentByTag(TAG + "_left");
		centerHrFragment = (FragmentHr) fragmentManager.findFragmentByTag(TAG + "_center");
		rightHrFragment = (FragmentHr) fragmentManager.findFragmentByTag(TAG + "_right");
		isThird = Integer.parseInt(getIntent().getStringExtra("hxnavbar"));
		initView();
		initData();
	}

	/**
	 * For example, index 1 styles the center button as selected. It adds a FragmentHr for
	 * centerUrl on the first visit and only shows it on later visits. An index outside 0–2 commits
	 * nothing but the hides, leaving no tab visible.
	 */
	private void setTableSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			btn_hr_left.setTextColor(getResources().getColor(
					R.color.head_bg));
			btn_hr_left
					.setBackgroundResource(R.drawable.shap_hr_head_middleleft_selected);
			if (leftHrFragment == null) {
				leftHrFragment = new FragmentHr(leftUrl);
				transaction.add(R.id.hr_framelayout, leftHrFragment, TAG + "_left");
			} else {
				transaction.show(leftHrFragment);
			}
			// Making the selected button unclickable keeps a second tap from re-running the same
			// selection.
			btn_hr_left.setClickable(false);
			btn_hr_center.setClickable(true);
			btn_hr_right.setClickable(true);
			break;
		case 1:
			btn_hr_center.setTextColor(getResources().getColor(
					R.color.head_bg));
			btn_hr_center
					.setBackgroundResource(R.drawable.shap_hr_head_middlecenter_selected);
			if (centerHrFragment == null) {
				centerHrFragment = new FragmentHr(centerUrl);
				transaction.add(R.id.hr_framelayout, centerHrFragment, TAG + "_center");
			} else {
				transaction.show(centerHrFragment);
			}
			btn_hr_left.setClickable(true);
			btn_hr_center.setClickable(false);
			btn_hr_right.setClickable(true);
			break;
		case 2:
			btn_hr_right.setTextColor(getResources().getColor(
					R.color.head_bg));
			btn_hr_right
					.setBackgroundResource(R.drawable.shap_hr_head_middleright_selected);
			if (rightHrFragment == null) {
				rightHrFragment = new FragmentHr(rightUrl);
				transaction.add(R.id.hr_framelayout, rightHrFragment, TAG + "_right");
			} else {
				transaction.show(rightHrFragment);
			}
			btn_hr_left.setClickable(true);
			btn_hr_center.setClickable(true);
			btn_hr_right.setClickable(false);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Resets all three buttons to white text on their normal background before one is marked as
	 * selected.
	 */
	private void clearSelection() {
		btn_hr_left.setTextColor(getResources().getColor(R.color.white));
		btn_hr_left
				.setBackgroundResource(R.drawable.shap_hr_head_middleleft_normal);
		btn_hr_center.setTextColor(getResources().getColor(
				R.color.white));
		btn_hr_center
				.setBackgroundResource(R.drawable.shap_hr_head_middlecenter_normal);
		btn_hr_right.setTextColor(getResources().getColor(R.color.white));
		btn_hr_right
				.setBackgroundResource(R.drawable.shap_hr_head_middleright_normal);
	}

	/**
	 * Only fragments created so far are hidden; tabs never opened are still null.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (leftHrFragment != null) {
			transaction.hide(leftHrFragment);
		}
		if (centerHrFragment != null) {
			transaction.hide(centerHrFragment);
		}
		if (rightHrFragment != null) {
			transaction.hide(rightHrFragment);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.hr_head_btn_back);
		btn_help = (Button) findViewById(R.id.hr_head_btn_help);
		tv_title = (TextView) findViewById(R.id.hr_head_tv_title);
		btn_hr_left = (Button) findViewById(R.id.hr_head_tv_middleleft);
		btn_hr_center = (Button) findViewById(R.id.hr_head_tv_middlecenter);
		btn_hr_right = (Button) findViewById(R.id.hr_head_tv_middleright);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		list = new ArrayList<HrTableUrl>();
		GetHrTableUrlResult responBaseResult = new GetHrTableUrlResult();
		Intent intent = getIntent();
		GetHrTableUrlResult hrTableUrlResult = (GetHrTableUrlResult) intent
				.getSerializableExtra("hrUrl");
		// The list is replaced by the data from the intent.
		list = hrTableUrlResult.data;
		if (isThird == 3) {
			leftTable = list.get(0).title;
			centerTable = list.get(1).title;
			rightTable = list.get(2).title;
			leftUrl = list.get(0).url;
			centerUrl = list.get(1).url;
			rightUrl = list.get(2).url;
		} else if (isThird == 2) {
			leftTable = list.get(0).title;
			rightTable = list.get(1).title;
			leftUrl = list.get(0).url;
			rightUrl = list.get(1).url;
		}
		// Without "defaultIndex" the buttons are neither labelled nor made visible, and no
		// fragment is added.
		if (intent.getStringExtra("defaultIndex") != null) {
			String indexStr = intent.getStringExtra("defaultIndex");
			int index = Integer.parseInt(indexStr);
			setDefaultLearningResource(index);
		}
	}

	/**
	 * 
	 * @TODO 设置“学习资源”加载哪个fragment
	 * @param index
	 */
	private void setDefaultLearningResource(int index) {
		// 根据isThird不同显示不同个数的学习资料按钮
		setLearningResourceButtonVisible(leftTable, centerTable, rightTable);

		// 加载index对应的fragment
		setTableSelection(index);
	}

	/**
	 * @TODO 根据isThird不同显示不同个数的学习资料按钮
	 */
	private void setLearningResourceButtonVisible(String tableLeft,
			String tableCenter, String tableRight) {
		// The help button and title are hidden so the tab buttons take over the header.
		btn_help.setVisibility(View.INVISIBLE);
		tv_title.setVisibility(View.GONE);
		btn_hr_left.setText(tableLeft);
		btn_hr_right.setText(tableRight);
		btn_hr_left.setVisibility(View.VISIBLE);
		btn_hr_right.setVisibility(View.VISIBLE);
		if (isThird == 3) {
			btn_hr_center.setText(tableCenter);
			btn_hr_center.setVisibility(View.VISIBLE);
		} else if (isThird == 2) {
			// With two tabs the center button is removed from the layout, so only left and right
			// remain.
			btn_hr_center.setVisibility(View.GONE);
		}
	}

	/**
	 * 按钮点击响应事件
	 */
	@Override
	public void onClick(View v) {
		// The back button finishes the activity, and the three tab buttons map to indices 0, 1 and
		// 2 of setTableSelection.
		switch (v.getId()) {
		case R.id.hr_head_btn_back:
			finish();
			break;
		case R.id.hr_head_tv_middleleft:
			setTableSelection(0);
			break;
		case R.id.hr_head_tv_middlecenter:
			setTableSelection(1);
			break;
		case R.id.hr_head_tv_middleright:
			setTableSelection(2);
			break;
		default:
			break;
		}
	}

}
