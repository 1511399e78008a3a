/*
 * Runs one parsing method of JsonParse, chosen by name, on its own thread and hands the result to
 * the caller's Handler as a Message whose what is sendWhat (101 unless changed by setWhat before
 * start). On failure it logs and posts a long toast through that Handler.
 */
package com.soldaTo.json;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.soldaTo.application.MusicMediaAppliection;

import java.lang.reflect.Method;

public class AppJsonParse extends Thread {
	private Handler handler;
	private String methodName;
	private String con;
	private int sendWhat = 101;

	public AppJsonParse(String methodName, String con, Handler handler) {
		this.methodName = methodName;
		this.con = con;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Method method = JsonParse.class.getDeclaredMethod(methodName, String.class);
			// A new JsonParse instance is made per call; a missing method and any parsing
			// exception both end in the catch block.
			Object res = method.invoke(JsonParse.class.newInstance(), con);
			Message message = new Message();
			message.what = sendWhat;
			message.obj = res;
			handler.sendMessage(message);
		} catch (Exception e) {
			Log.i("json", "解析JSON出错!方法名:" + methodName + "出错信息:" + e);
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(MusicMediaAppliection.getInstance().getContext(), "出错啦!", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void setWhat(int what) {
		sendWhat = what;
	}
}
