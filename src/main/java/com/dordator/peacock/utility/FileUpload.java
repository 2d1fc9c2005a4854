/*
 * Uploads one file as a raw binary POST body to a fixed upload address, naming it on the server
 * from the current user's ID, the current time and the file's own extension. FileUpLoad builds the
 * query string and sets client_id, device, client_version and, when the stored token is non-empty,
 * access_token headers. It then passes the outcome to GetParseResultSuccess on HTTP 200 or
 * GetParseResultError otherwise. Both hooks are empty here, so a subclass overrides them to act on
 * the result.
 */
package com.dordator.peacock.utility;

import android.text.TextUtils;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.app.HuaXiaHoldingApplication;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUpload
{
	private final String CONTENT_TYPE = "binary/octet-stream";
	/**
	 * Holds the status code as text after a failure, or the response body after success.
	 */
	private String result;
	private final String url = "https://upload.example/rtx2/uploadfiles";
    private String token;
    private String VERSION;
    private String CLIENT_ID;
    private final String DEVICE = "android";
    
    public void FileUpLoad(File files) throws Exception{
		HttpClient httpclient = new DefaultHttpClient();
		VERSION = Utils.getVersionName();
		CLIENT_ID = Utils.getDevice();
		try
		{
			FileEntity entity = new FileEntity(files, CONTENT_TYPE);
			StringBuilder sb = new StringBuilder(url);

			// Keeps the extension with its dot, so "a.b.pdf" gives ".pdf". A name with no dot
			// gives an empty extension.
			int dotIndex = files.getName().lastIndexOf(".");
			String hzString = dotIndex >= 0 ? files.getName().substring(dotIndex, files.getName().length()) : "";
			int userId = LoginInfo.getCurrentUserID(HuaXiaHoldingApplication.getAppContext());
			// User ID and millisecond time are joined with no separator: user 42 at 5000 gives
			// "425000", and with ".pdf" the query becomes ?file=425000.pdf&type=2.
			String fileName = String.valueOf(userId) + System.currentTimeMillis();

			sb.append("?file="+ fileName + hzString + "&type=2");
			System.out.println(sb.toString());
			String cccString = URLEncoder.encode(sb.toString(), "UTF-8");
			new URI(cccString);
			
			System.out.println(cccString);
			
			HttpPost httppost = new HttpPost(sb.toString());
			httppost.setHeader("client_id", CLIENT_ID);
			httppost.setHeader("device", DEVICE);
			httppost.setHeader("client_version", VERSION);
			token = LoginInfo.getCurrentUserToken(HuaXiaHoldingApplication.getAppContext());
			if(!TextUtils.isEmpty(token)){
				httppost.setHeader("access_token", token);
			}
			httppost.setEntity(entity);
			System.out.println("httppost---->" + httppost.toString());
			HttpResponse httpResponse = httpclient.execute(httppost);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			if (resultCode != 200) {
				result = resultCode + "";
				GetParseResultError(resultCode);
			} else {

				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("resultCode------>" + resultCode);
				System.out.println("result-------------->" + result);

				GetParseResultSuccess(result);
			}
		}finally{
			if (httpclient != null && httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
    
    public void GetParseResultSuccess(String result) {}
    
    public void GetParseResultError(int resultCode) {}
}
