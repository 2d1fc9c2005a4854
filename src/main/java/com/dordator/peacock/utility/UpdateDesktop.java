/*
 * Asks DesktopLogic to load the workspace data; success only logs a non-empty result, and errors
 * go to updateUIByError2.
 */
package com.dordator.peacock.utility;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.peacock.Logic.DesktopLogic;
import com.dordator.peacock.model.response.RequestBaseResult;

/**
 * 板块更新
 */
public class UpdateDesktop {
	private Context mContext;

	public UpdateDesktop(Context context) {
		this.mContext = context;
	}

	public void getDashboard() {
		DesktopLogic logic = new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.log("AAA", "UpdateDesktop==" + result);
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				UpdateDesktop.this.updateUIByError2(result);
			}

		};
		logic.workPlatform(mContext);
	}

	/**
	 * An empty hook, public and not final, so a subclass can react to errors.
	 */
	public void updateUIByError2(RequestBaseResult result) {
	}
}
