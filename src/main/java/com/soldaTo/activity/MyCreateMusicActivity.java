/*
 * Shows music entries stored in the local database by queryAllCreateMusic and plays a tapped one
 * through mediaPlayer as play page "8". Every onResume posts message 1, which reloads the list
 * from dbManage and passes it to the adapter, so entries added while the screen was hidden show on
 * return. A tap checks that the file exists and posts message 2 to start playback with the row
 * index, and BroadcastAction mirrors playback broadcasts onto the adapter. onCreate initialises
 * dbManage and mediaPlayer before building the adapter that takes both.
 */
package com.soldaTo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldaTo.adapter.MyCreateMusicAdapter;
import com.soldaTo.base.MediaChangeBaseActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCreateMusicActivity extends MediaChangeBaseActivity implements View.OnClickListener {
	
	private ListView mListView;
	/**
	 * Starts empty for the adapter and is replaced by each database query in message 1;
	 * mediaPlayer receives whichever list is current when a track starts.
	 */
	private List<MusicEntity> list = new ArrayList<MusicEntity>();

	private MyCreateMusicAdapter adapter = null;
	private String playMediaPath;
	private MusicEntity msgEntity;
	
	/**
	 * Limits the empty-list toast to once per screen instance, since message 1 runs on every
	 * resume.
	 */
	private boolean isToast = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDBManage();
		initMusicMediaPlayer();
		super.setContentView(R.layout.my_create_music_activity);
		getTitleViews();
		textTitle.setText("我的制作");
		sendChangePlayPage("8");
		linearBack.setOnClickListener(this);
		linearMore.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.listview);
		
		mListView.setOnItemClickListener(itemClickListener);
		adapter = new MyCreateMusicAdapter(MyCreateMusicActivity.this, list,mediaPlayer,dbManage,"8");
		mListView.setAdapter(adapter);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			adapter.setPlayPosition(position);
			// Loading shows right away and is cleared below if the file is missing, or later by
			// the play.start broadcast.
			adapter.setLoadingState(position, true);
			msgEntity = (MusicEntity) adapter.getItem(position);
			
			playMediaPath = msgEntity.getUrl();
			// A null url and a path with no file on disk both end in the toast without playing.
			if (playMediaPath != null&&FileManage.isFileExists(playMediaPath)) {
				Message msgview = new Message();
				msgview.what = 2;
				msgview.arg1 = position;
				handler.sendMessage(msgview);
			} else {
				adapter.setLoadingState(position, false);
				ToastUtils.showToast("文件不存在!");
			}
		}
	};

	@Override
	protected void onDestroy() {
		mediaPlayer.stopMedia();
		list.clear();
		list = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		// The reload is posted to the handler rather than run here, so it runs from the main
		// thread's queue after this call.
		handler.sendEmptyMessage(1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearBack:
			finish();
			break;
		case R.id.linearMore:
			Intent in = new Intent();
			in.setClass(MyCreateMusicActivity.this, CreateMusicTabActivity.class);
			startActivity(in);
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = dbManage.queryAllCreateMusic();
				// A null or empty query keeps the adapter's previous contents and only shows the
				// toast the first time.
				if(list!=null&&list.size()>0){
					adapter.updateList(list);
				}else{
					if(!isToast){
						isToast = true;
						ToastUtils.showToast("暂未制作音乐!");
					}
				}
				break;
				
				
			case 2:// 播放歌曲handler,Item点击
				if (playMediaPath != null && !playMediaPath.equals("")) {
					mediaPlayer.setMusicList(list);
					// msg.arg1 is the tapped row and is used as the index into list, the list last
					// loaded in message 1.
					mediaPlayer.playMusic(playMediaPath,msg.arg1,msgEntity);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	@Override
	public void BroadcastAction(String action, Intent intent, Context context) {

		if (action.equals("action.media.page.change")) {
			
			// Any page other than "8" taking playback clears the play position, so the branches
			// below stop updating rows.
			if(!intent.getExtras().getString("playPage").equals("8")){
				adapter.setPlayPosition(-1);
			}
			
		}else if(action.equals("action.media.play.change")){
			
			Bundle bundle = intent.getBundleExtra("playData");
			if(bundle!=null){
				if(adapter!=null)
				if(adapter.getPlayPosition()!=-1){
					String formatProgress = bundle.getString("formatProgress");
					int progress = bundle.getInt("progress");
					adapter.onMediaProgress(progress, formatProgress);
				}
			}
		}else if (action.equals("action.media.play.start")) {
			
			int playPosition = intent.getExtras().getInt("playPosition");
			if(adapter!=null)
				if(adapter.getPlayPosition()!=-1){
					adapter.onMediaPrepared(null, playPosition, null);
					adapter.setLoadingState(playPosition, false);
				}
			
		}else if(action.equals("action.media.play.position")){
			
			int playPosition = intent.getExtras().getInt("playPosition");
			if(adapter!=null)
				if(adapter.getPlayPosition()!=-1){
					adapter.onMediaPrepared(null, playPosition, null);
					adapter.setLoadingState(playPosition, true);
				}
		}

		super.BroadcastAction(action, intent, context);
	}
	
	
}
