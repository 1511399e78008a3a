/*
 * Adds media broadcast handling on top of BaseActivity. One receiver is registered in onCreate for
 * the page-change, play-start, play-change and play-position actions, and it forwards each intent
 * to BroadcastAction. BroadcastAction is empty here and is meant for subclasses to override.
 * sendChangePlayPage broadcasts a page change with a playPage extra, which this same receiver also
 * gets.
 */
package com.soldaTo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.soldaTo.broadcast.BroadcastConfig;

public class MediaChangeBaseActivity extends BaseActivity {


	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BroadcastAction(intent.getAction(), intent, context);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addBroadcastAction(BroadcastConfig.ACTION_MEDIA_PAGE_CHANGE,BroadcastConfig.ACTION_MEDIA_PLAY_START,BroadcastConfig.ACTION_MEDIA_PLAY_CHANGE,BroadcastConfig.ACTION_MEDIA_PLAY_POSITION);
	}
	/**
	 * 注册广播事件
	 * 
	 * @param Action
	 */
	public void addBroadcastAction(String... Action) {

		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < Action.length; i++) {
			filter.addAction(Action[i]);
		}

		super.registerReceiver(receiver, filter);
	}

	/**
	 * 发送播放广播
	 * @param playPage
	 */
	public void sendChangePlayPage(String playPage){
		Intent intent=new Intent(BroadcastConfig.ACTION_MEDIA_PAGE_CHANGE);
		intent.putExtra("playPage", playPage);
		sendBroadcast(intent);
	}
	
	/**
	 * 广播接收操作方法
	 * @param action
	 * @param intent
	 * @param context
	 */
	public void BroadcastAction(String action,Intent intent, Context context) {
		
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown, so the receiver stops getting broadcasts once the
		// activity is being destroyed.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
