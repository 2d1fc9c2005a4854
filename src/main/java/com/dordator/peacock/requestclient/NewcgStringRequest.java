/*
 * Volley string request that sends a JSON body with a fixed set of app headers and decodes the
 * reply as UTF-8. The constructor captures the headers and the body. Volley then calls getHeaders,
 * getBodyContentType and getBody when it sends the request, and parseNetworkResponse when the
 * reply arrives.
 */
package com.dordator.peacock.requestclient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带请求头和JSON请求体的字符串请求，请求头与ImageRequestWithAuth相同
 */
public class NewcgStringRequest extends StringRequest {
	private static final String PROTOCOL_CHARSET = "utf-8";
	private final String body;
	private final Map<String, String> headers = new HashMap<String, String>();

	/**
	 * 请求头在创建时生成，之后换token不影响已创建的请求
	 */
	public NewcgStringRequest(int method, String url, String body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.body = body;
		headers.put("client_id", Utils.getDevice());
		headers.put("device", ImageRequestWithAuth.DEVICE);
		headers.put("client_version", Utils.getVersionName());
		headers.put("Content-Type", "application/json");
		// With no login held in memory, the access_token header is still sent, with an empty
		// value.
		headers.put("access_token", Constants.loginInfo == null ? "" : Constants.loginInfo.token);
		headers.put("company", GlobalPamas.COMPANY);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + PROTOCOL_CHARSET;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// A null body sends no request body; the catch runs only if the runtime lacks UTF-8.
			return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Starting from the empty string means a reply with no data succeeds with "" instead of
		// failing.
		String parsed = "";
		try {
			if (response.data != null) {
				parsed = new String(response.data, PROTOCOL_CHARSET);
			}
		} catch (UnsupportedEncodingException e) {
			// The fallback decodes with the platform default charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
