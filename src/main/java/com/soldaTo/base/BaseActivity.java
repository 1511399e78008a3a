/*
 * Base class for the app's activities. Every subclass gets a DBManage in onCreate. Title views,
 * the shared player and the image options are set up only when a subclass calls getTitleViews,
 * initMusicMediaPlayer or initUniversalImage, so those fields stay null until then. getTitleViews
 * looks views up by id, so the content view must already be set. A shared string map lives for the
 * activity's lifetime and is cleared and nulled in onDestroy.
 */
package com.soldaTo.base;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaTo.db.DBManage;
import com.soldaTo.json.JsonParse;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.xiaoju.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends ActivityGroup {

	public static final int HTTP_REQ_RESULT = 100;
	public static final int JSON_PARSE_REQ_RESULT = 101 ;

	/* 必须的对象 */
	public DBManage dbManage;
	public ImageLoader mImageLoader;
	public DisplayImageOptions options;
	public LinearLayout linearBack;
	public MusicMediaPlayer mediaPlayer;
	
	public LinearLayout linearMore;

	public TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDBManage();
	}

	//获取标题控件
	public void getTitleViews(){
		textTitle=(TextView) findViewById(R.id.textTitle);
		linearBack=(LinearLayout) findViewById(R.id.linearBack);
		linearMore=(LinearLayout) findViewById(R.id.linearMore);
	}
	/**
	 * 初始化播放器
	 */
	public void initMusicMediaPlayer(){
		mediaPlayer = MusicMediaPlayer.getInstance(this);
	}
	/**
	 * 初始化图片缓存
	 */
	public void initUniversalImage(){
		mImageLoader = initImageLoader();
		// The same default drawable is shown while loading, for an empty URI, and when a load
		// fails.
		options = initImageOptions(R.drawable.defaultpic, R.drawable.defaultpic, R.drawable.defaultpic);
	}

	// 初始数据库
	public void initDBManage() {
		dbManage = new DBManage(this);
	}

	/**
	 * Returns the process-wide loader that the Application configured in its onCreate; no
	 * configuration happens here.
	 */
	private static ImageLoader initImageLoader() {
		return ImageLoader.getInstance();
	}

	private static DisplayImageOptions initImageOptions(int stubImageRes,
			int imageRes, int imageFail) {
		return new DisplayImageOptions.Builder()
				.showStubImage(stubImageRes)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(imageRes)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(imageFail)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * Cleared and set to null in onDestroy, so subclasses must not touch it after destruction.
	 */
	public Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onDestroy() {
		map.clear();
		map = null;

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public boolean isSuccess(String response) {
		return JsonParse.isSuccess(response);
	}
}
