/*
 * Sends a fixed text/plain message ending in shareUrl through the Android share action. It is
 * started from the activity given at construction.
 */
package com.soldaTo.shared;

import android.app.Activity;
import android.content.Intent;

public class SharedAPP {

	private Activity activity;
	private static final String shareUrl = "http://apk.hiapk.com/appinfo/com.soldaTo.xiaoju.activity";
	
	public SharedAPP(Activity activity) {
		this.activity = activity;
	}
	
	public void shared() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "这可不是一般的音乐播放器哟!爱音乐就把它剪成两半。"+shareUrl);
		sendIntent.setType("text/plain");
		activity.startActivity(sendIntent);
	}
}
