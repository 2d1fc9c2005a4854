/*
 * Shows the installed version name and lets the user ask for an update check. init reads
 * versionName from the PackageManager, falling back to a fixed string if the package lookup fails.
 * It routes both the back button and the check button to the one listener l. checkVersion shows a
 * wait dialog and runs a CheckVersionLogic whose callbacks both dismiss it. Success hands the
 * result to MOAVersion, which performs the comparison and any follow-up.
 */
package com.dordator.peacock.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.Logic.CheckVersionLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.control.MOAVersion;
import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.model.response.RequestBaseResult;

/**
 * 关于
 */
public class MyAboutActivity extends BaseActivity {

    public static final String TAG = "MyAboutActivity";

    // 返回功能
	private LinearLayout l_back;//后退
	private Button check_Version;//检查版本按钮
	private TextView version;//版本号
	String V_version;//当前安装的版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

	    ((TextView)findViewById(R.id.head_tv_title)).setText("关于APP");

		init();
		// This is set after init, so anything the superclass reads from isNeedLogin during init
		// still sees the earlier value.
		isNeedLogin = false;
	}

    private void init() {
        try {
			V_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Used only when the app's own package cannot be found, so the label still shows a
			// version.
			V_version = "1.0.7";
		}
        l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		check_Version = (Button) findViewById(R.id.check_Version);
		version = (TextView) findViewById(R.id.about_version);
		version.setText("版本号"+ V_version );
        l_back.setVisibility(View.VISIBLE);
        l_back.setOnClickListener(l);
        check_Version.setOnClickListener(l);
    }

    /**
     * Dispatches on the view id, so one instance serves both the header back button and the check
     * button.
     */
    View.OnClickListener l = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	// 返回
        	if (v.getId() == R.id.head_bt_back) {
				finish();
			}
        	
        	// 检查更新
        	if(v.getId() == R.id.check_Version){
        		// The network check starts only when isDoubleClick reports false for this button's
        		// id.
        		if(!isDoubleClick(R.id.check_Version)){
        			checkVersion();
        		}
        	}
        }
    };

	/**
	 * 获取检查版本数据
	 */
	public void checkVersion() {
		showWaitDialog("");
		// Both callbacks must dismiss the wait dialog opened above; success goes on to
		// judgeVersion, while failure shows the message through dealErrorMsg.
		CheckVersionLogic ckLogic = new CheckVersionLogic() {
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				dismissDialog();
				judgeVersion(result);// 更新APK
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("获取版本信息失败",result, true);
			}
		};
		ckLogic.check();
	}


	/**
	 * 更新APK
	 */
	private void judgeVersion(CheckVersionResult result) {
		// MOAVersion receives this activity as its context together with the server result, and
		// check() decides what to do with it.
		MOAVersion version = new MOAVersion(this, result);
		version.check();

	}

}
