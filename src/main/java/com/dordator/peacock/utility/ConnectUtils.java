/*
 * Performs a blocking GET with Apache HttpClient, using a fresh client on each call, the app's
 * request headers and the timeouts from Constants.
 */
package com.dordator.peacock.utility;

import com.dordator.peacock.app.GlobalPamas;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 同步GET请求，带与ImageRequestWithAuth相同的请求头；需在子线程调用
 */
public class ConnectUtils {

	/**
	 * 返回响应实体；非2xx的响应抛出IOException
	 */
	public static HttpEntity getHttpEntity(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Constants.CON_TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), Constants.READ_TIME_OUT);
		HttpGet get = new HttpGet(url);
		get.setHeader("client_id", Utils.getDevice());
		get.setHeader("device", "android");
		get.setHeader("client_version", Utils.getVersionName());
		get.setHeader("Content-Type", "application/json");
		// With no login, the token header is sent empty.
		get.setHeader("access_token", Constants.loginInfo == null ? "" : Constants.loginInfo.token);
		get.setHeader("company", GlobalPamas.COMPANY);
		HttpResponse response = client.execute(get);
		int code = response.getStatusLine().getStatusCode();
		// Any status outside 200 to 299 throws, so a 204 returns an entity, while a 304 or 404
		// raises an IOException that carries the code and the url.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + url);
		}
		// The caller owns the entity and must consume or close its content.
		return response.getEntity();
	}
}
