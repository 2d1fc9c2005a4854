/*
 * Turns Volley's string callbacks into two app-level hooks: handlerSuccess gets the raw response
 * text, and handlerError gets a RequestBaseResult. On failure a default result is built first and
 * replaced by the JSON error body when one parses. The HTTP status code is then stamped on the
 * result, so subclasses see one uniform error object whether the server answered or not.
 */
package com.dordator.peacock.requestclient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

/**
 * 网络连接逻辑
 *
 */
public abstract class NewcgListener {

    /**
     * 处理结果（成功）
     *
     * @param result
     */
    public void handlerSuccess(String result) {
    }

    /**
     * 处理结果（失败）
     *
     * @param newcgError
     */
    public abstract void handlerError(RequestBaseResult newcgError);



    /**
     * Each call returns a new listener; the default handlerSuccess does nothing, so subclasses
     * override it to use the text.
     */
    public Response.Listener<String> SuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handlerSuccess(response);
            }
        };
    }

    public Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // This default (error and httpCode -1) survives when there is no response at all,
                // such as a timeout, or when the body fails to parse.
                RequestBaseResult baseErr = getBaseErrorResult("网络不给力");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Decoded with the platform default charset.
                    String result = new String(error.networkResponse.data);

                    try {
                        // Malformed JSON throws and is swallowed below, leaving the default result
                        // in place.
                        RequestBaseResult parsed = new Gson().fromJson(result, RequestBaseResult.class);
                        // an empty body parses to null; keep the default error then
                        if (parsed != null) {
                            baseErr = parsed;
                        }
                    } catch (Exception ex) {
                    }
                }
                // The real status code overrides any httpCode in the JSON. Example: a 500 with
                // body {"error":3,"msg":"x"} yields error 3, msg "x", httpCode 500.
                if (error.networkResponse != null) {
                    baseErr.httpCode = error.networkResponse.statusCode;
                }
                Log.log("Volly错误返回", "错误码：" + baseErr.httpCode + "===" + baseErr.msg);
                handlerError(baseErr);
            }
        };
    }

    /**
     * A value of -1 in error and httpCode marks that the server supplied nothing.
     */
    protected RequestBaseResult getBaseErrorResult(String msg) {
        RequestBaseResult eResult = new RequestBaseResult();
        eResult.error = -1;
        eResult.msg = msg;
        eResult.httpCode = -1;
        return eResult;
    }

}
