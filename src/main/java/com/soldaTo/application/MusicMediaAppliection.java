/*
 * Application subclass that, when the process starts, stores itself in a static field, configures
 * the global image loader once, and loads the saved login through LoginAccount. Other code reaches
 * the application context and a login flag through getInstance. getInstance returns null until
 * onCreate has run.
 */
package com.soldaTo.application;

import android.app.Application;
import android.content.Context;

import com.soldaTo.account.LoginAccount;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MusicMediaAppliection extends Application{

	  private Context context;
	  private static MusicMediaAppliection mApp;
	  /**
	   * Set from the saved login when the application starts (LoginAccount.getLoginInfo).
	   */
	  private boolean isLogin=true;
	@Override
	public void onCreate() {
		super.onCreate();
		context=getApplicationContext();
		mApp=this;
		initImageLoader(context);
		LoginAccount.getInstance().getLoginInfo(context);
	}
	
	public static MusicMediaAppliection getInstance(){
		return mApp;
	}
	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private static void  initImageLoader(Context context) {

		// Background loading threads run below normal priority. The disc cache names files by the
		// MD5 of each URI. The newest queued task is served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public Context getContext() {
		return context;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	
}
