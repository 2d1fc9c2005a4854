/*
 * Reads and writes user settings at /my/settings: the GET uses the caller's string only as its
 * tag, and the PUT sends the disabled module ids under a constant tag.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.Gson;

public class SettingRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_UPDATE_SETTING = "Update_Setting";
    private static String SETTING_URL = GlobalPamas.BASE_URL + "/my/settings";//设置页面


    public void getSetting(String sign, NewcgListener newcgStringRequestHandle) {
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                SETTING_URL, null,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(sign);
        queue.add(newcgStringRequest);
    }


    /**
     * The array is wrapped, not copied, then serialized, so {2, 5} becomes
     * {"disabled_modules":[2,5]}; a null array leaves a null field that Gson omits, giving {}.
     */
    public void updateSettings(int[] ints, NewcgListener newcgListener) {
        Disabled_Modules disabledModules = new Disabled_Modules(ints);
        Gson gson = new Gson();
        String temp = gson.toJson(disabledModules);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.PUT,
                SETTING_URL, temp, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_UPDATE_SETTING);
        queue.add(newcgStringRequest);
    }

    /**
     * Exists only to give the array the JSON key disabled_modules.
     */
    public class Disabled_Modules {
        public int[] disabled_modules;

        public Disabled_Modules(int[] disabled_modules) {
            this.disabled_modules = disabled_modules;
        }
    }

}
