/*
 * Runs one GET or POST request off the main thread and posts the outcome to the caller's Handler.
 * The message has what set to 100, and its Bundle carries the original URL, a success or fail
 * state, the response body or error text, and a caller-chosen tag. Any reqType other than POST is
 * treated as GET, with the map entries appended as a query string. setTagId has to be called
 * before the task completes for the tag to reach the message.
 */
package com.soldaTo.http;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldaTo.toast.ToastUtils;

import java.util.Map;

/**
 *
 * @Title: AsyncHttpReq.java 
 * 
 */
public class AsyncHttpReq extends
		AsyncTask<String, String, Object[]> {
	public static final String BUNDLE_TAG = "tagId";
	public static final String BUNDLE_REQ_STATE = "req_state";
	public static final String BUNDLE_REQ_MSG = "req_msg";
	public static final String REQ_URL = "url";
	public static final String REQ_STATE_SUCCESS = "success";
	public static final String REQ_STATE_FAIL = "fail";

	private Handler handler = null;
	private Map<String, String> map = null;
	private String url = null;
	public static final String HTTP_REQ_POST = "POST";
	public static final String HTTP_REQ_GET = "GET";
	/**
	 * Created once per task and reused as the message data; the constructor stores the URL in it.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Sent as the tag unless setTagId changes it.
	 */
	private int tagId = 100;
	private static final int handleWhat = 100;
	private String reqType;

	public AsyncHttpReq(Handler handler,
			Map<String, String> map, String url,String reqType) {
		this.handler = handler;
		this.map = map;
		this.url = url;
		this.reqType = reqType;
		bundle.putString(REQ_URL, url);
	}

	protected Object[] doInBackground(String... params) {
		// Slot 0 holds the state string, and slot 1 holds the response body or the exception
		// message.
		Object[] mObjects = new Object[2];

		try {
			String result = null;
			if (reqType.equals(HTTP_REQ_POST)) {
				result = HttpClientUtils.post(url, map);
			} else {
				if (map != null) {
					// This rewrites the url field only, so REQ_URL in the bundle keeps the URL
					// without query parameters.
					url = HttpClientUtils.parseUrl(url, map, "UTF-8");
				}
				result = HttpClientUtils.doGet(url);
			}
			// doGet answers null when the status is not 200.
			mObjects[0] = result != null ? REQ_STATE_SUCCESS : REQ_STATE_FAIL;
			mObjects[1] = result;
		} catch (Exception e) {
			mObjects[0] = REQ_STATE_FAIL;
			mObjects[1] = e.getMessage();
		}
		return mObjects;
	}

	protected void onPostExecute(Object[] result) {
		Message msg = new Message();
		msg.what = handleWhat;
		String state = (String) result[0];
		// On failure a toast is shown on the main thread, but the message is still sent, so the
		// handler must check BUNDLE_REQ_STATE.
		if(state.equals(REQ_STATE_FAIL)){
			Log.i("http", "请求出错:"+result[1]);
			ToastUtils.showToast("请求出错！请检查网络");
		}
		bundle.putString(BUNDLE_REQ_MSG, (String) result[1]);
		bundle.putString(BUNDLE_REQ_STATE, state);
		bundle.putInt(BUNDLE_TAG, tagId);
		msg.setData(bundle);
		Log.d("ddd", "返回"+result[1]);
		handler.sendMessage(msg);
		super.onPostExecute(result);
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
}
