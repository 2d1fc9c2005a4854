package com.dordator.peacock.utility;

import com.dordator.peacock.app.GlobalPamas;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Apache HttpClient 的同步请求，带与 ImageRequestWithAuth 相同的请求头。
 */
public class ConnectUtils {

	/**
	 * GET 请求 url，返回响应实体(已读入内存，连接已关闭)。非 2xx 的响应抛出 IOException。
	 * 会阻塞，需在子线程调用。
	 */
	public static HttpEntity getHttpEntity(String url) throws IOException {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(Constants.CON_TIME_OUT)
				.setSocketTimeout(Constants.READ_TIME_OUT)
				.build();
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
		try {
			HttpGet get = new HttpGet(url);
			get.setHeader("client_id", Utils.getDevice());
			get.setHeader("device", "android");
			get.setHeader("client_version", Utils.getVersionName());
			get.setHeader("Content-Type", "application/json");
			get.setHeader("access_token", Constants.loginInfo == null ? "" : Constants.loginInfo.token);
			get.setHeader("company", GlobalPamas.COMPANY);
			CloseableHttpResponse response = client.execute(get);
			try {
				int code = response.getStatusLine().getStatusCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " " + url);
				}
				return new BufferedHttpEntity(response.getEntity());
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
