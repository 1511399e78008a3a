/*
 * Runs a paged music search for the keyword passed in the intent and plays tapped results through
 * the media player. Message 1 sends a GET request for the current page. The reply arrives as
 * HTTP_REQ_RESULT and is parsed on an AppJsonParse thread; the list comes back as
 * JSON_PARSE_REQ_RESULT, where it is appended and page advances. The tag "6" marks this screen in
 * sendChangePlayPage, in the adapter and in the broadcast checks, so the highlighted row is
 * cleared when another page starts playing.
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

import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.base.MediaChangeBaseActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.AppJsonParse;
import com.soldaTo.json.JsonParse;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicActivity extends MediaChangeBaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
  
	private AutoListView mListView; 
	private ProgressBar mProgressBar;
	private String searchType,searchContent;
	protected String playMediaPath;
	private MusicEntity msgEntity;
	
	private List<MusicEntity> mList = new ArrayList<MusicEntity>();
	/**
	 * Next page to request; it starts at 1 and rises only after a page returns at least one item.
	 */
	private int page = 1;
	private MusicMediaAdapter adapter = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player is set up before findViews, which hands mediaPlayer to the adapter.
		initMusicMediaPlayer();
		super.setContentView(R.layout.search_music_activity);
		findViews();
	}
	
	public void findViews(){
		sendChangePlayPage("6");
		// Both extras must be present; searchType decides which request fields are added.
		searchContent = getIntent().getExtras().getString("searchContent");
		searchType = getIntent().getExtras().getString("searchType");
		getTitleViews();
		textTitle.setText(searchContent);
		linearMore.setVisibility(View.GONE);
		mListView = (AutoListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		adapter = new MusicMediaAdapter(SearchMusicActivity.this, mList,mediaPlayer,dbManage,"6");
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
		// Message 1 loads the first page as soon as the list is ready.
		handler.sendEmptyMessage(1);
		
		linearBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	public void onRefresh() { 
		
	}

	/**
	 * Scrolling to the end fetches the page held in page; pull-to-refresh does nothing.
	 */
	public void onLoad() {
		handler.sendEmptyMessage(1);
	}

	public void BroadcastAction(String action, Intent intent, Context context) {
		if(action.equals("action.media.page.change")){
     		// Another page started playing, so this list drops its highlighted row.
     		if(!intent.getExtras().getString("playPage").equals("6")){
     			adapter.setPlayPosition(-1);
     		}
        }else if(action.equals("action.media.play.change")){
	     		Bundle bundle = intent.getBundleExtra("playData");  
	     		if(bundle!=null && adapter!=null && adapter.getPlayPosition()!=-1){
	     			String formatProgress = bundle.getString("formatProgress"); 
	     			int progress = bundle.getInt("progress");
	     			adapter.onMediaProgress(progress, formatProgress);
	     		}
       }else if(action.equals("action.media.play.start")){   //播放开始后
    	    int playPosition = intent.getExtras().getInt("playPosition");
    	    if(adapter!=null && adapter.getPlayPosition()!=-1){
        		adapter.onMediaPrepared(null, playPosition, null); //更新播放进度
        		adapter.setLoadingState(playPosition, false);
    	    }
       }else if(action.equals("action.media.play.position")){  //下一首或者上一首
    	   int playPosition = intent.getExtras().getInt("playPosition");
    	   // On next or previous track the row shows loading again until play.start clears it.
    	   if(adapter!=null && adapter.getPlayPosition()!=-1){
    		   adapter.onMediaPrepared(null, playPosition, null); //更新播放进度
    		   adapter.setLoadingState(playPosition, true);
    	   }
       }     
		super.BroadcastAction(action, intent, context);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){ 
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions above 0 are one ahead of the adapter index; for example position 3
			// plays item 2, while 0 is left as 0.
			if(position!=0){
				position = position-1;
			}
			adapter.setPlayPosition(position);
			adapter.setLoadingState(position, true);
			msgEntity = (MusicEntity) adapter.getItem(position);
			playMediaPath = msgEntity.getUrl(); 
			Message message = new Message();
			message.what = 0;
			message.arg1 =  position;
			handler.sendMessage(message);
		}
	};
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 0:
				// The whole result list is handed to the player so next and previous can move
				// through it, then the tapped track starts at index arg1.
				mediaPlayer.setMusicList(mList);
				mediaPlayer.playMusic(playMediaPath, msg.arg1,msgEntity);
				break;
			case 1:
				map.put("page", String.valueOf(page));
				map.put("pagesize", "20");
				// Both search types add the same fields; any other type adds only page and
				// pagesize here.
				if(searchType.equals("2")){
					map.put("showtype", "1");
					map.put("keyword", searchContent);
				}else if(searchType.equals("1")){
					map.put("showtype", "1");
					map.put("keyword", searchContent);
				}
				new AsyncHttpReq(handler, map, HttpUtils.MusicSearchHost, "GET").execute("");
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
			case HTTP_REQ_RESULT:
				if(mProgressBar.getVisibility()==View.VISIBLE){
					mProgressBar.setVisibility(View.GONE);
				}
				// The load-more footer is reset even when the request failed or returned nothing.
				handler.sendEmptyMessage(2);
				Bundle bundle = msg.getData();
				if(bundle!=null){
					if(bundle.getString("req_state").equals("success")){
						String str = bundle.getString("req_msg");
						if(JsonParse.isSuccessSearch(str)){
							AppJsonParse appJsonParse = new AppJsonParse("parseSearchMusic",str,handler);
							appJsonParse.start();
						}	
					}	
				}
				break;
			case JSON_PARSE_REQ_RESULT:
				// onDestroy sets mList to null, so a parse that finishes after the screen closes
				// is dropped here.
				if(mList == null){// 页面已关闭
					break;
				}
				List<MusicEntity> list = (List<MusicEntity>) msg.obj;
				if(list !=null && list.size()>0){
					for(int i=0;i<list.size();i++){
						mList.add(list.get(i));
					}
					page++;
					handler.sendEmptyMessage(4);
				}else{
					// An empty page marks the end of results, and page is left unchanged.
					handler.sendEmptyMessage(3);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		mediaPlayer.stopMedia();
		mList.clear(); 
		mList = null;
		super.onDestroy();
	}
	
}
