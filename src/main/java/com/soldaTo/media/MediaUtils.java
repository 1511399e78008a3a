/*
 * Keeps one shared list of played track titles, defines the play page codes, and sends collect
 * requests for a track. setCollect fires an asynchronous request whose reply reaches the handler
 * field. There JsonParse.isSuccess shows the server message when the request did not succeed.
 */
package com.soldaTo.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.JsonParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaUtils {
	private static MediaUtils mediaUtils;
	private Context context;
	/**
	 * Ordered by last play: MusicMediaPlayer.playMusic removes a title before adding it again, so
	 * each title appears once, with the newest at the end.
	 */
	private List<String> playHistory = new ArrayList<String>();
	
	public final static int PLAY_STOP = -1; //播放结束
	//播放页面
	public final static String PLAY_PAGE_NEW = "1";        //最新
	public final static String PLAY_PAGE_Hot = "2";        //热门
	public final static String PLAY_PAGE_COLLECT = "3";        //本地默认收藏
	public final static String PLAY_PAGE_NET = "4";         //网络
	public final static String PLAY_PAGE_LOCAL = "5";      //本地
	public final static String PLAY_PAGE_SEARCH = "6";      //搜索
	public final static String PLAY_PAGE_EDIE = "7";      //编辑
	public final static String PLAY_PAGE_CREATE = "8";      //创建本地收藏
	
	private MediaUtils(Context context){
		this.context = context;
	}
	public static MediaUtils getInstance(Context context){
		// Created on the first call; the context given then is kept and later arguments are
		// ignored.
		if(mediaUtils==null){
			mediaUtils = new MediaUtils(context);
		}
		return mediaUtils;
	}
	public List<String> getPlayHistory() {
		return playHistory;
	}
	public void setPlayHistory(List<String> playHistory) {
		this.playHistory = playHistory;
	}
	public void setCollect(String musicId,String collectType){
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", LoginAccount.getInstance().getToken());
		map.put("type",collectType);
		map.put("id", musicId);
		new AsyncHttpReq(handler, map, HttpUtils.UrlAddress.USER_COLLECT, "GET").execute("");
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is the code this handler expects from AsyncHttpReq; the reply only drives the
			// toast on failure and changes no state here.
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null && bundle.getString("req_state").equals("success")) {
					String res = bundle.getString("req_msg");
					JsonParse.isSuccess(res);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
