/*
 * Lists the signed-in user's collected music, fetched page by page from the USER_COLLECT_LIST
 * endpoint, and plays a tapped entry through mediaPlayer as play page "3". Message 10 sends a
 * request with the current page and a page size of 20. The HTTP reply is parsed on an AppJsonParse
 * thread, which posts JSON_PARSE_REQ_RESULT back so new entries are appended to list and page
 * advances. The AutoListView's load-more callback reuses message 10, and messages 2 and 3 tell it
 * whether a load finished or no data remains. BroadcastAction keeps the adapter's play row,
 * progress and loading marks in line with playback broadcasts.
 */
package com.soldaTo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.base.MediaChangeBaseActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.AppJsonParse;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;
import com.soldaTo.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends MediaChangeBaseActivity implements View.OnClickListener, AutoListView.OnLoadListener,AutoListView.OnRefreshListener{
	
	private AutoListView mListView;
	private ProgressBar mProgressBar;
	private TextView textProgress;
	
	/**
	 * Created empty and shared with the adapter and mediaPlayer; pages are appended in place, and
	 * onDestroy sets it to null so that late parse results are dropped.
	 */
	private List<MusicEntity> list = new ArrayList<MusicEntity>();
	private MusicMediaAdapter adapter = null;
	private String playMediaPath;
	private MusicEntity msgEntity;
	/**
	 * Next page to request, starting at 1; it grows only when a page brings at least one entry, so
	 * an empty or failed reply leaves it unchanged for the next load.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicMediaPlayer();
		super.setContentView(R.layout.my_collect_activity);
		findViews();
	}

	public void findViews() {
		getTitleViews();
		linearMore.setVisibility(View.GONE);
		sendChangePlayPage("3");
		linearBack.setOnClickListener(this);
		mListView = (AutoListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(itemClickListener);
		adapter = new MusicMediaAdapter(MyCollectActivity.this, list, mediaPlayer, dbManage,"3");
		mListView.setAdapter(adapter);
		// Starts the first page request as soon as the list is bound.
		handler.sendEmptyMessage(10);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			// Every row but 0 is shifted down by one before use: a tap on position 4 reads entry
			// 3, while taps on 0 and 1 both read entry 0.
			if(position!=0){
				position = position-1;
			}
			adapter.setPlayPosition(position);
			// Loading shows at once; the play.start broadcast or a null url clears it.
			adapter.setLoadingState(position, true);
			msgEntity = (MusicEntity) adapter.getItem(position);
			playMediaPath = msgEntity.getUrl();

			// No file check is made here; only a null url is rejected.
			if (playMediaPath != null) {
				Message msgview = new Message();
				msgview.what = 1;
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
		// list is emptied and nulled before the player stops; the parse branch checks for null to
		// drop results that arrive after closing.
		list.clear();
		list = null;
		mediaPlayer.stopMedia();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearBack:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 播放歌曲handler,Item点击
				if (playMediaPath != null && !playMediaPath.equals("")) {
					mediaPlayer.setMusicList(list);
					mediaPlayer.playMusic(playMediaPath,msg.arg1,msgEntity);
				}
				break;
			case 2:// 加载更多
				mListView.onLoadComplete();
				break;
			case 3:// 停止加载
				mListView.noMoreData();
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;

			case 10:// 获取收藏音乐
				map.put("token", LoginAccount.getInstance().getToken());
				// page and perpage are put into the shared map on each request, replacing the
				// values from the previous one.
				map.put("page", String.valueOf(page));
				map.put("perpage", "20");
				new AsyncHttpReq(handler, map, HttpUtils.UrlAddress.USER_COLLECT_LIST, "GET")
				.execute("");
				break;
				
			case HTTP_REQ_RESULT:// 获取收藏音乐回调
				if(mProgressBar.getVisibility()==View.VISIBLE){
					mProgressBar.setVisibility(View.GONE);
				}
				// Load completion is signalled for every reply, before the reply is checked, so
				// the list's loading state ends even on failure.
				handler.sendEmptyMessage(2);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						String json = bundle.getString("req_msg");
						if (isSuccess(json)) {
							AppJsonParse jsonParse = new AppJsonParse("parseNewMusicList",json, handler);
							jsonParse.start();
						}
					}
				}
				break;

				
			case JSON_PARSE_REQ_RESULT:// 音乐列表解析返回
				if (list == null) {// 页面已关闭
					break;
				}
				@SuppressWarnings("unchecked")
				List<MusicEntity> list2 = (List<MusicEntity>) msg.obj;
				// A page with entries appends them, advances page and refreshes the adapter
				// through message 4; a null or empty page posts message 3 so the list stops asking
				// for more.
				if(list2!=null&&list2.size()>0){
					for (int i = 0; i < list2.size(); i++) {
						list.add(list2.get(i));
					}
					page = page + 1;
					handler.sendEmptyMessage(4);
				}else{
					handler.sendEmptyMessage(3);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	@Override
	public void BroadcastAction(String action, Intent intent, Context context) {

		if (action.equals("action.media.page.change")) {
			
			// Another page id clears this page's play position, which makes the progress and state
			// branches below skip their updates.
			if(!intent.getExtras().getString("playPage").equals("3")){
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


	@Override
	public void onLoad() {
		// Load-more from the list requests the next page using the current page value.
		handler.sendEmptyMessage(10);
	}

	/**
	 * Pull-to-refresh does nothing; the list only grows through load-more.
	 */
	@Override
	public void onRefresh() {
	}
}
