/*
 * Shows a profile tab with two entries, one for collected and one for created music. Each entry
 * opens its page only when the application singleton reports a logged-in user. Otherwise a toast
 * asks for login and the login screen opens instead.
 */
package com.soldaTo.tab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MyCollectActivity;
import com.soldaTo.activity.MyCreateMusicActivity;
import com.soldaTo.application.MusicMediaAppliection;
import com.soldaTo.base.TabBaseActivity;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

public class MyActivity extends TabBaseActivity {

	private TextView textMyCollect;
	private TextView textMyCreateMusic;
	private TextView textCreateNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the click handlers, which call mediaPlayer.stopMedia.
		initMusicMediaPlayer();
		super.setContentView(R.layout.tab_classify);
		
		textMyCollect = (TextView) findViewById(R.id.textMyCollect);
		textMyCreateMusic = (TextView) findViewById(R.id.textMyCreateMusic);
		textCreateNum = (TextView) findViewById(R.id.textCreateNum);
		
		textMyCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Playback stops only on the logged-in path; opening the login screen leaves it
				// playing.
				if(MusicMediaAppliection.getInstance().isLogin()) {
					mediaPlayer.stopMedia();
					intent.setClass(MyActivity.this, MyCollectActivity.class);
				}else {
					ToastUtils.showToast("请登录!");
					intent.setClass(MyActivity.this, LoginActivity.class);
				}
				// Either branch sets a target, so an activity is always started.
				startActivity(intent);
			}
		});
		
		textMyCreateMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(MusicMediaAppliection.getInstance().isLogin()) {
					intent.setClass(MyActivity.this, MyCreateMusicActivity.class);
					mediaPlayer.stopMedia();
				}else {
					ToastUtils.showToast("请登录!");
					intent.setClass(MyActivity.this, LoginActivity.class);
				}
				// As above, either the created-music page or the login screen opens.
				startActivity(intent);
			}
		});
	}

}
