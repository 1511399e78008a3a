/*
 * Searches an online music service and lists the results page by page under a search box, playing
 * a tapped track through the shared media player. All work flows through handler: message 10 adds
 * paging parameters to the inherited map and starts an AsyncHttpReq; HTTP_REQ_RESULT passes a
 * successful body to an AppJsonParse thread; JSON_PARSE_REQ_RESULT appends the parsed tracks,
 * advances page, and refreshes the list or marks the end. A new search resets page to 1 and sets
 * clearList, so the next result replaces the list. Player broadcasts update the playing row's
 * progress and loading state while this screen ("4") is the current play page.
 */
package com.soldaTo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.base.MediaChangeBaseActivity;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.AppJsonParse;
import com.soldaTo.json.JsonParse;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;
import com.soldaTo.utils.Utils;
import com.soldaTo.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class CreateNetMusicActivity extends MediaChangeBaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, TextView.OnEditorActionListener {

	private MusicEntity msgEntity;
	private String playMediaPath;
	private AutoListView mListView;
	/**
	 * The same list is shown by the adapter and handed to the player when a track is played.
	 */
	private List<MusicEntity> mList = new ArrayList<MusicEntity>();
	private MusicMediaAdapter adapter = null;
	/**
	 * Next page to request; it advances only when a request returns at least one track.
	 */
	private int page = 1;
	private AsyncHttpReq asyncHttpReq;
	private TextView textProgress;
	private EditText editSearch;
	/**
	 * Set by a new search so the next parsed result replaces the old rows instead of appending.
	 */
	private boolean clearList = false;
	private AppJsonParse appJsonParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicMediaPlayer();
		super.setContentView(R.layout.create_net_music_activity);
		findViews();
	}

	public void findViews() {
		// Announces this screen as the play page; BroadcastAction clears the row highlight when
		// another page takes over.
		sendChangePlayPage("4");
		mListView = (AutoListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(itemClickListener);
		adapter = new MusicMediaAdapter(this, mList, mediaPlayer, dbManage, "4");
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);// 设置刷新监听
		mListView.setOnLoadListener(this);// 设置加载监听
		// 加入搜索框
		View headView = getLayoutInflater().inflate(R.layout.create_net_music_listview_head, null);
		ImageView imageSearch = (ImageView) headView.findViewById(R.id.imageSearch);
		editSearch = (EditText) headView.findViewById(R.id.editSearch);
		editSearch.setOnEditorActionListener(this);
		mListView.addHeaderView(headView);
		imageSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.keyboardHide(CreateNetMusicActivity.this);
				if(!editSearch.getText().toString().equals("")){
					clearList = true;
					page = 1;
					LoadingDialog.showDialog(null, "请求中...", CreateNetMusicActivity.this);
					mediaPlayer.stopMedia();
					// The keyword stays in map, so later load-more requests keep searching for it.
					map.put("keyword", editSearch.getText().toString());
					// -1 means no row is marked as playing.
					adapter.setPlayPosition(-1);
					handler.sendEmptyMessage(10);
				}else{
					ToastUtils.showToast("请输入歌曲名称或歌手");
				}
			}
		});
		// Default search shown when the screen opens.
		map.put("keyword", "80后");
		handler.sendEmptyMessage(10);
	}

	// ////////////////////////////////////元素控件相应事件//////////////////////////////////////////
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int listPosition, long arg3) {
			if(listPosition != 1){
				// Adapter rows sit two positions into the list, so position 1 is ignored and, for
				// example, tapping position 5 plays row 3.
				final int position = listPosition-2;
				sendChangePlayPage("4");
				adapter.setPlayPosition(position);
				msgEntity = (MusicEntity) adapter.getItem(position);
				playMediaPath = msgEntity.getUrl();
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	};

	
	Handler handler = new Handler() {
		Bundle bundle;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Gives the player the current result list together with the index of the chosen
				// track.
				mediaPlayer.setMusicList(mList);
				mediaPlayer.playMusic(playMediaPath, msg.arg1, msgEntity);
				break;
			case 2:
				mListView.onLoadComplete();
				break;
			case 3:
				mListView.noMoreData();
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			case 10:
				// Requests 20 results for the current page value; the request reports back to this
				// handler as HTTP_REQ_RESULT.
				map.put("page", String.valueOf(page));
				map.put("pagesize", "20");
				map.put("showtype", "1");
				new AsyncHttpReq(handler, map, HttpUtils.MusicSearchHost, "GET").execute("");
				break;
			case HTTP_REQ_RESULT:
				LoadingDialog.cancelDialog();
				// Load-complete is signalled whether or not the request succeeded, so the list's
				// loading state always ends.
				handler.sendEmptyMessage(2);
				bundle = msg.getData();
				if (bundle != null && bundle.getString("req_state").equals("success")) {
					String resReq = bundle.getString("req_msg");
					if (JsonParse.isSuccessSearch(resReq)) {
						// Parsing runs on its own thread and returns the track list in msg.obj as
						// JSON_PARSE_REQ_RESULT.
						appJsonParse= new AppJsonParse("parseSearchMusic", resReq,handler);
						appJsonParse.start();
					}
				}
				break;
			case JSON_PARSE_REQ_RESULT:
				List<MusicEntity> entityList = (List<MusicEntity>) msg.obj;
				// Old rows are cleared only when new results arrive, so they stay visible while a
				// search is in flight.
				if (clearList) {
					mList.clear();
					clearList = false;
					adapter.notifyDataSetChanged();
				}
				if (entityList != null && entityList.size() > 0) {
					for (int i = 0; i < entityList.size(); i++) {
						mList.add(entityList.get(i));
					}
					// Example: a first search returns 20 tracks, page becomes 2, and the next
					// onLoad requests page 2; an empty result leaves page unchanged and shows no
					// more data.
					page++;
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(3);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mList.clear();
		// Stops playback started from this list when the screen is destroyed.
		mediaPlayer.stopMedia();
		super.onDestroy();
	}
	
	@Override
	public void BroadcastAction(String intentAction, Intent intent,
			Context context) {
		if(intentAction.equals("action.media.page.change")){
			// Another screen has taken over playback, so no row here should show as playing.
			if(!intent.getExtras().getString("playPage").equals("4")){
				adapter.setPlayPosition(-1);
			}
		}else if(intentAction.equals("action.media.play.change")){
			Bundle data = intent.getBundleExtra("playData");
			if(data != null){
				// Progress is forwarded only while a row in this list is marked as playing.
				if(adapter != null && adapter.getPlayPosition() != -1){
					String currentTime = data.getString("formatProgress");
					int progress = data.getInt("progress");
					adapter.onMediaProgress(progress, currentTime);
				}
			}
		}else if(intentAction.equals("action.media.play.start")){
			int position = intent.getExtras().getInt("playPosition");
			if(adapter != null && adapter.getPlayPosition() != -1){
				adapter.onMediaPrepared(null, position, null);
				// Start of playback ends the row's loading state; a position change below sets it
				// back to loading.
				adapter.setLoadingState(position,false);
			}
		}else if(intentAction.equals("action.media.play.position")){
			int position = intent.getExtras().getInt("playPosition");
			if(adapter != null && adapter.getPlayPosition() != -1){
				adapter.onMediaPrepared(null, position, null);
				adapter.setLoadingState(position,true);
			}
		}
		super.BroadcastAction(intentAction, intent, context);
	}
	

	// 请求后台数据
	public void onLoad() {
		// Loads the next page with the keyword already in map.
		handler.sendEmptyMessage(10);
	}
	// 刷新处理
	public void onRefresh() {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Utils.keyboardHide(this);
		if(!v.getText().toString().equals("")){
			LoadingDialog.showDialog(null, "请求中...", this);
			mediaPlayer.stopMedia();
			map.put("keyword", v.getText().toString());
			adapter.setPlayPosition(-1);
			page = 1;
			handler.sendEmptyMessage(10);
			// Setting the flag after queuing message 10 still works, because the handler runs on
			// this thread and the response arrives only later.
			clearList = true;
		}else{
			ToastUtils.showToast("请输入歌曲名称或歌手");
		}
		return true;
	}
}
