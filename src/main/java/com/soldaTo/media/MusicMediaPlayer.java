/*
 * A single shared MediaPlayer plays a list of MusicEntity tracks, moves to the next on completion
 * or error, and reports its state by broadcast intents. playMusic prepares a source
 * asynchronously. onPrepared then starts it, begins a progress broadcast each second by posting
 * this Runnable to handler, and downloads streamed tracks. Search results have no URL, so
 * reqSearchMusicAddress fetches one by hash and calls playMusic again. The same handler gets the
 * download-finished messages.
 */
package com.soldaTo.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldaTo.date.DateUtil;
import com.soldaTo.download.MusicDownload;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.JsonParse;
import com.soldaTo.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicMediaPlayer extends MediaPlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,Runnable,MediaPlayer.OnErrorListener,MediaPlayer.OnBufferingUpdateListener {
	private List<MusicEntity> musicList = new ArrayList<MusicEntity>();
	private static MusicMediaPlayer mediaPlayer;
	private Context context;
	private String playPage;
	private Map<String,String> map = new HashMap<String, String>();
	/**
	 * File names of downloads in progress; onPrepared adds a name and handler removes it when
	 * MusicDownload reports back.
	 */
	private List<String> downloadList = new ArrayList<String>();
	/**
	 * Index in musicList of the current track; onCompletion increments it to pick the next one.
	 */
	private int playPosition =0;
	/**
	 * The source actually handed to setDataSource, possibly a local copy of a URL; onPrepared
	 * checks it to decide whether to download.
	 */
	private String musicPlayUrl = null ;
	/**
	 * When set, prepared tracks are not started and errors do not move on through the list.
	 */
	private boolean isEditPage = false;
	
	private MusicMediaPlayer(Context context) {
		this.context = context;
		this.setOnCompletionListener(this);
		this.setOnPreparedListener(this);
		this.setOnErrorListener(this);
		this.setOnBufferingUpdateListener(this);
	}

	public static MusicMediaPlayer getInstance(Context context) {
		if (mediaPlayer == null) {
			mediaPlayer = new MusicMediaPlayer(context);
		}
		return mediaPlayer;
	}
	public List<String> getDownloadList() {
		return downloadList;
	}

	public void setDownloadList(List<String> downloadList) {
		this.downloadList = downloadList;
	}

	public void stopMedia(){
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
	public boolean isEditPage() {
		return isEditPage;
	}

	public void setEditPage(boolean isEditPage) {
		this.isEditPage = isEditPage;
	}
	public void pauseMedia(){
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	public void startMedia(){
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}
	public List<MusicEntity> getMusicList() {
		return musicList;
	}

	public void setMusicList(List<MusicEntity> musicList) {
		this.musicList = musicList;
	}
		
	/**
	 * 
	 * @param path 路径
	 * @param position 当前音乐在集合中的位置
	 * @param musicEntity 音乐相关的其他信息
	 */
	public void playMusic(String path,int position,MusicEntity musicEntity){
		try {
			stopMedia();
			// Moves the title to the end of the shared play history rather than listing it twice.
			if(MediaUtils.getInstance(context).getPlayHistory().contains(musicEntity.getTitle())){
				MediaUtils.getInstance(context).getPlayHistory().remove(musicEntity.getTitle());
			}
			MediaUtils.getInstance(context).getPlayHistory().add(musicEntity.getTitle());
			// Play counts are reported only for server tracks with a non-empty id; search results
			// are skipped.
			if(musicEntity.getId()!=null&&!musicEntity.getId().equals("")&&!musicEntity.isSearch()){				
				map.put("id", musicEntity.getId());
				new AsyncHttpReq(handler, map, HttpUtils.UrlAddress.ADD_MUSIC_PLAY_COUNT, "GET").execute("");
			}
			/**
			 * 搜索列表暂不播放,一个个去查询地址
			 */
			if(musicEntity.isSearch()&&musicEntity.getUrl()==null){
				// The lookup calls playMusic again with the fetched URL set on the entity, so that
				// second pass takes the else branch.
				reqSearchMusicAddress(path, position, musicEntity);
			}else{
				if(path.startsWith("http")){
					File musicFile = new File(path);
					// A streamed track already downloaded under the same file name plays from the
					// local copy, e.g. a URL ending in a.mp3 maps to the downloadMusic folder path
					// plus a.mp3.
					File downloadMusic = new File(FileManage.getSDPath("downloadMusic") + musicFile.getName());
					if(downloadMusic.exists()){		
						path = downloadMusic.getPath();
					}
				}
				musicPlayUrl = path;
				playPosition = position;
				// Stops progress ticks for the old track; onPrepared posts them again.
				handler.removeCallbacks(this);
				// reset puts the player back in the idle state, which setDataSource needs after an
				// earlier track.
				this.reset();
				this.setDataSource(path);
				this.prepareAsync();
			}
		} catch (Exception e) {
			System.err.println(e);
			// A failure here is handled like a playback error, which moves on to the next track.
			onError(this, MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	public void reqSearchMusicAddress(final String path, final int position, final MusicEntity musicEntity){
		// Built on the calling thread so the reply is handled there; each call binds this callback
		// to one track and position.
		Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Bundle bundle = msg.getData();
					if (bundle != null ) {
						if(bundle.getString("req_state").equals("success")){
							String res = bundle.getString("req_msg");
							if(JsonParse.isSuccessSearch(res)){
								try {
									JSONObject jsonObject = new JSONObject(res);
									String url = jsonObject.getString("url");
									musicEntity.setUrl(url);
									// position must be a valid index into musicList; storing the
									// URL there means this entry needs no lookup next time.
									musicList.get(position).setUrl(url);
									Log.d("www", "地址" + url);
									playMusic(url, position, musicEntity);
								} catch (Exception e) {
									sendEmptyMessage(1);
								}
							}else{
								sendEmptyMessage(1);
							}
						}else{
							sendEmptyMessage(1);
						}
					}
					break;
				// Every failure path sends 1, which stops playback, shows an error toast and moves
				// on to the next track.
				case 1:
					stopMedia();
					ToastUtils.showToast("播放出错!");
					onCompletion(mediaPlayer);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
    	Map<String, String> searchMap = new HashMap<String, String>();
    	searchMap.put("cmd", "playInfo");
    	searchMap.put("hash", musicEntity.getHash());
		new AsyncHttpReq(mHandler, searchMap, HttpUtils.MusicSearchMusicAddess, "GET").execute("");
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj is taken as the file name that onPrepared added to downloadList.
			case 1:
				String downloadMusicName = (String) msg.obj;
				if(getDownloadList().contains(downloadMusicName)){
					getDownloadList().remove(downloadMusicName);
					Log.w("download", "删除:"+downloadMusicName);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void onDestroyMusic(){
		map.clear();
		map = null;
		handler.removeCallbacks(this);
		if(mediaPlayer!=null){			
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		// With the singleton cleared, the next getInstance builds a new player.
		mediaPlayer = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (musicList != null && musicList.size() > 0) {
			// Past the last track nothing plays: with 3 tracks, finishing index 2 makes
			// playPosition 3, which fails the check below.
			playPosition++;
			if (playPosition <= musicList.size() - 1) {
				if(musicList.get(playPosition).isSearch()){
					Intent intent = new Intent("action.media.play.position");
					intent.putExtra("playPosition", playPosition);
					context.sendBroadcast(intent);	
					String playMediaPath = musicList.get(playPosition).getUrl();
					playMusic(playMediaPath, playPosition,musicList.get(playPosition));
				}else{					
					String playMediaPath = musicList.get(playPosition).getUrl();
					if(playMediaPath==null){
						// Entries without a URL are skipped by recursing to the next index.
						onCompletion(mediaPlayer);
					}else{						
						// Local paths must exist on disk, and a missing file is reported and
						// skipped; remote paths are not checked.
						if(!playMediaPath.startsWith("http")&&!FileManage.isFileExists(playMediaPath)){
							ToastUtils.showToast("文件不存在!");
							onCompletion(mediaPlayer);
							return;
						}else{
							Intent intent = new Intent("action.media.play.position");
							intent.putExtra("playPosition", playPosition);
							context.sendBroadcast(intent);
							playMusic(playMediaPath, playPosition,musicList.get(playPosition));
						}
					}
				}
				
			}
		} 
		handler.removeCallbacks(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// On the edit page or with an empty list, the track is prepared but left unstarted.
		if(isEditPage()||musicList==null||musicList.size()==0){
			return;
		}else{
			start();
			Log.i("nnn", "播放");
			handler.post(this);
			Intent intent = new Intent("action.media.play.start");
			intent.putExtra("playPosition", playPosition);
			context.sendBroadcast(intent);
			if(musicPlayUrl.startsWith("http")){
				File musicFile = new File(musicPlayUrl);
				File downloadMusic = new File(FileManage.getSDPath("downloadMusic") + musicFile.getName());
				// Only streams without a local copy are downloaded, and the name stays in
				// downloadList until handler removes it.
				if(!downloadMusic.exists()){
					getDownloadList().add(downloadMusic.getName());
					new MusicDownload(musicPlayUrl, downloadMusic.getPath(), handler).start();
				}
			}
		}
		
	}

	@Override
	public void run() {
		Intent playInfo = new Intent("action.media.play.change");
		Bundle bundle = new Bundle();
		bundle.putString("formatProgress",DateUtil.musicProgressToPlayTime(getCurrentPosition()));
		bundle.putInt("progress",getCurrentPosition());
		playInfo.putExtra("playData", bundle);
		context.sendBroadcast(playInfo);
		// Posts itself again, so the loop runs until removeCallbacks is called on handler.
		handler.postDelayed(this, 1000);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ToastUtils.showToast("播放出错!");
		if(isEditPage()||musicList==null||musicList.size()==0){
			return true;
		}else{
			stopMedia();
			// Returning true tells MediaPlayer the error was handled, so it does not call
			// onCompletion itself; the move to the next track is done here instead.
			onCompletion(mediaPlayer);
			return true;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.w("nnn",percent+"进度");
	}
}
