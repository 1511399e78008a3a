/*
 * Blocking HTTP helpers built on Apache HttpClient, plus one asynchronous FinalHttp upload. post
 * and doGet each create a fresh client with 15-second connect and read timeouts, run one request,
 * and shut the connection manager down in a finally block, so no client is reused between calls.
 * parseUrl builds the query string that AsyncHttpReq appends before it calls doGet. In the
 * blocking methods, failures reach the caller as exceptions or, for doGet, as a null result.
 */
package com.soldaTo.http;

import android.util.Log;

import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.toast.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @Title: HttpClientUtils.java 
 * @Description: 网络请求
 * 
 */
public class HttpClientUtils {
	
	/**
	 * Given in milliseconds and used as both the connection timeout and the socket read timeout.
	 */
	private static final int HttpConnectionTimeout = 15000;

	/**
	 * POST
	 * @param url
	 * @param params
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String post(String url, Map<String, String> params)
			throws ClientProtocolException, IOException {
		  HttpParams httpParams = new BasicHttpParams(); 
		  HttpConnectionParams.setSoTimeout(httpParams, HttpConnectionTimeout); 
		  HttpConnectionParams.setConnectionTimeout(httpParams, HttpConnectionTimeout);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		System.out.println("Post->" + url);
		// 只输出参数名，避免密码等参数值进入日志
		System.out.println("PostParams->" + (params == null ? null : params.keySet()));
		HttpPost httppost = new HttpPost(url);
		// Asks the server to close the connection after the response, because the client is shut
		// down once the call returns.
		httppost.addHeader("Connection", "close");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		// Form-encodes the pairs as UTF-8; a null map sends an empty form body.
		httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		// BasicResponseHandler returns the body as a String and throws HttpResponseException for
		// any status of 300 or above.
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String responseBody;
		try {
			responseBody = httpclient.execute(httppost, responseHandler)
					.trim();
		} finally {
			// Runs even when execute throws, so connections are released before the exception
			// propagates.
			httpclient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	public static String doGet(String url) throws ClientProtocolException,
			IOException {
		String strResult = null;
		HttpResponse httpResponse = null;
		
	    HttpParams httpParams = new BasicHttpParams(); 
	    HttpConnectionParams.setSoTimeout(httpParams, HttpConnectionTimeout); 
	    HttpConnectionParams.setConnectionTimeout(httpParams, HttpConnectionTimeout);
	    
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		try {
			httpResponse = client.execute(httpGet);
			// Only status 200 yields a body; any other status returns null without throwing,
			// unlike post.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * @param url
	 * @param params
	 */
	public static void httpPostRequest(String url,AjaxParams params) {
		// Returns at once without a result; the callbacks dismiss the shared loading dialog and
		// show a toast, and the response is only logged.
		FinalHttp fp = new FinalHttp();
		fp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.w("www", "上传出错"+t);
				LoadingDialog.cancelDialog();
				ToastUtils.showToast("上传失败!");
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				Log.i("nnn", "上传进度:"+current + ""+" 总的:"+count);
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				LoadingDialog.cancelDialog();
				ToastUtils.showToast("上传成功!");
				Log.w("www", "上传成功" + t.toString().trim());
				super.onSuccess(t);
			}
		});
	}

	public static String parseUrl(String url, Map<String, String> params,
			String code) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// Keys follow the map's iteration order. For url "list.php" with {page=2}, the result is
		// "list.php?page=2&&": every pair, including the last, is followed by "&&", and a null
		// value is encoded as an empty string. An empty map returns the url unchanged.
		String[] keyList = params.keySet().toArray(new String[] {});
		for (int keyIndex = 0; keyIndex < keyList.length; keyIndex++) {

			if (keyIndex == 0) {
				sb.append("?");
			}

			sb.append(keyList[keyIndex]);
			sb.append("=");
			sb.append(URLEncoder.encode(params.get(keyList[keyIndex]) == null ? ""
					: params.get(keyList[keyIndex]), code));
			sb.append("&&");

		}
		return sb.toString();
	}
}
