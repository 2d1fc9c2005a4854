/*
 * Builds a Volley image request that sends a fixed set of client and auth headers with the image
 * fetch. The constructor refreshes the shared static VERSION and Client_ID from Utils and takes
 * the login token from Constants.loginInfo. It then fills the headers map once, and getHeaders
 * returns that map on every send. Errors go straight to the listener passed in, and each
 * retry-policy lookup returns a fresh 2500 ms policy.
 */
package com.dordator.peacock.requestclient;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Utils;

import java.util.HashMap;
import java.util.Map;

public class ImageRequestWithAuth extends ImageRequest {
    public static final int SOCKET_TIMEOUT = 20 * 1000; // 20 seconds
    /**
     * 设备类型
     */
    public static final String DEVICE = "android";
    /**
     * 客户端ID
     */
    public static String Client_ID = "";
    /**
     * 版本信息
     */
    public static String VERSION;
    /**
     * Filled once by CreateHeaders during construction; getHeaders hands out this same mutable
     * map, so any caller edits show up in later sends.
     */
    protected Map<String, String> headers;
    /**
     * Snapshot taken at construction, so a login or logout afterwards does not change the header
     * of an existing request.
     */
    private String token;
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Formats to "application/json; charset=utf-8".
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private Response.ErrorListener errorListener;

    public ImageRequestWithAuth(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig,errorListener);
        this.errorListener = errorListener;
        // These statics are shared by all instances and are overwritten by every new request.
        VERSION = Utils.getVersionName();
        Client_ID = Utils.getDevice();
        headers = new HashMap<String, String>();
        // A null loginInfo gives an empty access_token header rather than a missing one.
        token = Constants.loginInfo == null ? "" : Constants.loginInfo.token;

        // Must run after headers and token are assigned; called earlier, it would hit a null map
        // and a null token.
        CreateHeaders();
    }


    /**
     * 创建请求头
     */
    protected void CreateHeaders() {
        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        headers.put("Content-Type", "application/json");
        headers.put("access_token", token);
        headers.put("company", GlobalPamas.COMPANY);
    }

    /**
     * 设置超时时间
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        // A new policy is built on every call, so any policy set on the request from outside is
        // ignored: 2500 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return retryPolicy;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Calls the stored listener directly rather than going through the superclass delivery.
        errorListener.onErrorResponse(error);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }
}
