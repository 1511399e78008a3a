/*
 * Shows the music files returned by dbManage.getSDCardMusics in a list and plays a tapped entry
 * through the shared mediaPlayer, tagging itself as play page "5". A tap records the row in the
 * adapter, checks that the file exists, then posts message 1 to the handler, which hands the whole
 * list and the row index to mediaPlayer. Broadcasts routed through BroadcastAction keep the
 * adapter's play row, progress and loading marks in step with playback, and clear the play row
 * when another page starts playing. findViews passes mediaPlayer into the adapter, so it runs
 * after initMusicMediaPlayer in onCreate.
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
import android.widget.TextView;

import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.base.MediaChangeBaseActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;

import java.util.List;

public class LocalMusicActivity extends MediaChangeBaseActivity {
	
	private ListView mListView;
	private TextView textProgress;
	/**
	 * Loaded once in findViews, and the same list goes to the adapter and later to
	 * mediaPlayer.setMusicList, so row positions and play indexes refer to the same entries.
	 */
	private List<MusicEntity> list;
	
	private MusicMediaAdapter adapter = null;
	/**
	 * Path and entity of the last tapped row, set by the click listener and read by the handler
	 * when message 1 is handled.
	 */
	private String playMediaPath;
	private MusicEntity msgEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicMediaPlayer();
		super.setContentView(R.layout.local_music_activity);
		findViews();
	}

	public void findViews() {
		
		// Announces page "5" as the playing page; BroadcastAction compares incoming playPage
		// values against this same id.
		sendChangePlayPage("5");
	
		mListView = (ListView) findViewById(R.id.listview);	
		list = dbManage.getSDCardMusics();
		mListView.setOnItemClickListener(itemClickListener);
		adapter = new MusicMediaAdapter(LocalMusicActivity.this, list,mediaPlayer,dbManage,"5");
		mListView.setAdapter(adapter);
		
		// An empty result still gets an adapter, so the list shows no rows and the toast is the
		// only feedback.
		if(list.size()==0){
			ToastUtils.showToast("暂无收藏!");
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			// The row is marked in the adapter before the file check, so a missing file still
			// leaves it as the play position.
			adapter.setPlayPosition(position);
			sendChangePlayPage("5");
			msgEntity = (MusicEntity) adapter.getItem(position);

			playMediaPath = msgEntity.getUrl();
			// A null url or a path with no file on disk shows the toast instead of posting message
			// 1.
			if (playMediaPath != null && FileManage.isFileExists(playMediaPath)) {
				Message msgview = new Message();
				msgview.what = 1;
				msgview.arg1 = position;
				// arg1 carries the row index to the handler, which passes it to playMusic as the
				// track's index in list.
				handler.sendMessage(msgview);
			} else {
				ToastUtils.showToast("文件不存在!");
			}
		}
	};

	@Override
	protected void onDestroy() {
		mediaPlayer.stopMedia();
		super.onDestroy();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 播放歌曲handler,Item点击
				// The path is read from the field when the message is handled, not when it was
				// posted, so it is checked again here.
				if (playMediaPath != null && !playMediaPath.equals("")) {
					mediaPlayer.setMusicList(list);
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
			
			// Any page id other than "5" means playback moved elsewhere, so -1 clears this list's
			// play position and the branches below then skip their updates.
			if(!intent.getExtras().getString("playPage").equals("5")){
				adapter.setPlayPosition(-1);
			}
			
		}else if(action.equals("action.media.play.change")){
			
			Bundle bundle = intent.getBundleExtra("playData");
			if(bundle!=null){
				// Progress is forwarded only while this page holds a play position, that is, while
				// it is not -1.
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
					// A start broadcast ends the loading state for the row, while a position
					// broadcast below turns it on for the new row.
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
