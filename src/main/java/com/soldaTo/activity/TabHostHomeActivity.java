/*
 * Hosts three child activities as swipeable pages of a ViewPager and slides a cursor image under
 * the three tab titles. It also pauses music during phone calls and asks before leaving on Back.
 * onCreate must measure the cursor in InitImageView before InitViewPager builds the page-change
 * listener, whose step sizes are computed from offset and bmpW when it is constructed. Each child
 * activity is started through the local activity manager, and its window's decor view becomes a
 * page. Tapping a title moves the pager, and the pager's callback recolours the titles and
 * animates the cursor.
 */
package com.soldaTo.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaTo.adapter.ViewPagerTabAdapter;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.tab.activity.MyActivity;
import com.soldaTo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TabHostHomeActivity extends ActivityGroup  {
	private Button btnSearch;
	private LinearLayout linearLayout1;
	private ImageView cursor;// 动画图片
	private TextView t1, t2, t3;// 页卡头标
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private AlertDialog.Builder dialog;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	/**
	 * True only while music is paused because of a call, so going idle resumes playback only when
	 * a call interrupted it.
	 */
	private boolean isPlay = false; 
	private MobliePhoneStateListener phoneStateListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_tab_activity);
		InitImageView();
		InitViewPager();
		findViews();
		initPhoneListener();
	}
	
	public void initPhoneListener(){
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new MobliePhoneStateListener();
		// Only call-state changes are reported; onDestroy unregisters this same listener.
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    private class MobliePhoneStateListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: //无状态空闲状态
				if(isPlay) {
	           	  MusicMediaPlayer.getInstance(TabHostHomeActivity.this).startMedia();
	           	  isPlay = false;
	            }
				break;
			// Answered and ringing share one branch, so a ringing call that is then answered
			// pauses once and keeps isPlay set until idle.
			case TelephonyManager.CALL_STATE_OFFHOOK: //摘机，表示来电被接听
			case TelephonyManager.CALL_STATE_RINGING: //响铃状态
				if(MusicMediaPlayer.getInstance(TabHostHomeActivity.this).isPlaying()){
				 	MusicMediaPlayer.getInstance(TabHostHomeActivity.this).pauseMedia();
				 	isPlay = true;
				}
				break;
			default:
				break;
			}
		}
	}

		
	@Override
	protected void onDestroy() {
		TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (phoneStateListener != null) {
	    	// LISTEN_NONE stops call-state callbacks to this listener once the activity goes away.
	    	tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	 
	private void findViews(){
		btnSearch = (Button) findViewById(R.id.btnSearch);
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		// Each title switches to its own page index; the pager's listener then does the
		// recolouring and animation.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabHostHomeActivity.this, CreateMusicTabActivity.class);   
				startActivity(intent); 
			}
		});
	}
	
	// ViewPager切换监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One tab step is the cursor width plus its padding on both sides; with offset 50 and bmpW
		 * 100 it is 200 px, and two is 400 px. Both are read once at construction, so offset and
		 * bmpW must already be set.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				t1.setTextColor(getResources().getColor(R.color.color_FFFFFF));
				t2.setTextColor(getResources().getColor(R.color.color_787881));// 文字颜色
				t3.setTextColor(getResources().getColor(R.color.color_787881));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				t2.setTextColor(getResources().getColor(R.color.color_FFFFFF));
				t1.setTextColor(getResources().getColor(R.color.color_787881));
				t3.setTextColor(getResources().getColor(R.color.color_787881));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				t2.setTextColor(getResources().getColor(R.color.color_787881));
				t1.setTextColor(getResources().getColor(R.color.color_787881));
				t3.setTextColor(getResources().getColor(R.color.color_FFFFFF));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currIndex is updated only after the animation is chosen, because the start point
			// depends on the previous page.
			currIndex = position;
			// Without fill-after the cursor would return to its start once the 300 ms animation
			// ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 * 初始化Tab
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		Intent intent = new Intent();
		intent.setClass(this, CreateNetMusicActivity.class);
		// Pages are added in tab order, so list indexes 0, 1 and 2 match titles t1, t2 and t3; the
		// tags "1", "2" and "3" keep the child activities apart in the local activity manager.
		listViews.add(activityToView(intent,"1"));
		Intent intent2 = new Intent();
		intent2.setClass(this, LocalMusicActivity.class);
		listViews.add(activityToView(intent2,"2"));
		Intent intent3 = new Intent();
		intent3.setClass(this, MyActivity.class);
		listViews.add(activityToView(intent3,"3"));
		mPager.setAdapter(new ViewPagerTabAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 获取TabItem 每个view set 一个 tag id 来区分
	 */
	public View activityToView(Intent intent,String tag) {
		// Starts the child activity under this tag and returns its window's root view for use as a
		// pager page.
		Window subActivity = getLocalActivityManager().startActivity(tag,intent);
		View view = subActivity.getDecorView();
		view.dispatchWindowFocusChanged(true);
		return view;
	}
	
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		int tabsWidth = Utils.dip2px(this, 200);
		// Centres the cursor inside one third of a 200 dp tab strip: with 600 px and a 100 px
		// image, (600 / 3 - 100) / 2 gives 50 px.
		offset = (tabsWidth / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The image matrix sets the starting position for page 0; later moves are done by
		// animations, not by this matrix.
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and does not close the activity itself; only the exit button does.
		if(keyCode==KeyEvent.KEYCODE_BACK){
	    	dialog = new AlertDialog.Builder(this);
	    	dialog.setTitle(getString(R.string.app_name)); 
	    	dialog.setMessage("是否退出"+getString(R.string.app_name)+"?");
	    	dialog.setNegativeButton("取消", null);
	    	dialog.setNeutralButton("退出",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The shared player's onDestroyMusic runs before the group finishes; the
					// cancel button just closes the dialog.
					MusicMediaPlayer.getInstance(TabHostHomeActivity.this).onDestroyMusic();
					finish();
				}
			});
	    	dialog.show();
	    	return true;
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
}
