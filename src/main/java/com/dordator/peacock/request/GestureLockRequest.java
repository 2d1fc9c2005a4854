/*
 * POSTs two kinds of JSON body to the gesture-lock endpoints on the shared queue. One carries a
 * secret key string; the other carries a module number array, which Gson serializes through the
 * inner Modules wrapper. Both calls use the same tag, so cancelling it drops either.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 上传手势密码请求
 */
public class GestureLockRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST = "GestureLock";

    /**
     * 手势密码
     * 
     * @param secret_key
     * @param listener
     */
    public void postSave(String secret_key, NewcgListener listener) {
        // The body is {"secret_key": value}; Gson's addProperty turns a null key into a JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("secret_key", secret_key);

        NewcgStringRequest request = new NewcgStringRequest(Method.POST,
                GlobalPamas.GESTURELOCK_SAVE, body.toString(),
                listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST);

        queue.add(request);

    }

    /**
     * 模块同步
     * 
     * @param module_list
     * @param listener
     */
    public void postModule(int[] module_list, NewcgListener listener) {
        // Wrapping the array makes input {1,2} serialize as {"module_list":[1,2]} rather than a
        // bare array; Gson by default leaves out null fields, so a null array gives {}.
        Modules modules = new Modules(module_list);
        Gson gson = new Gson();
        String muduleList = gson.toJson(modules);
        NewcgStringRequest request = new NewcgStringRequest(Method.POST,
                GlobalPamas.GESTURELOCK_MODULE, muduleList,
                listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST);

        queue.add(request);

    }

    /**
     * Only the array field reaches the JSON, because Gson skips the synthetic reference this inner
     * class keeps to its enclosing request.
     */
    public class Modules {
        public int[] module_list;

        public Modules(int[] module_list) {
            this.module_list = module_list;
        }

    }

}
