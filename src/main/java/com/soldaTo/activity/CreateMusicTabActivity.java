/*
 * Shows a two-tab screen: a ViewPager whose pages are the window views of two embedded activities
 * (online search and local music), with tappable labels and a cursor image that slides under the
 * selected tab. onCreate must call InitImageView before InitViewPager, because the page-change
 * listener computes its slide distances from offset and bmpW when it is constructed. findViews
 * then stops any playing media and wires the labels and back button.
 */
package com.soldaTo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaTo.adapter.ViewPagerTabAdapter;
import com.soldaTo.base.BaseActivity;
import com.soldaTo.xiaoju.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CreateMusicTabActivity extends BaseActivity{
	
	private ViewPager mPager; // 滑动Page视图
	private TextView t1, t2;
	private List<View> listViews; // Tab页面列表
	private ImageView cursor; // 动画图片
	/**
	 * Left margin that centres the cursor within one half of the screen.
	 */
	private int offset = 0; // 动画图片偏移量
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Pixel width of the cursor bitmap, decoded once to compute offset.
	 */
	private int bmpW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicMediaPlayer();
		super.setContentView(R.layout.create_music_tab_activity);
		InitImageView();
		InitViewPager();
		findViews();
	}
	
	private void findViews() {
		getTitleViews();
		mediaPlayer.stopMedia();
		textTitle.setText("编辑新铃声");
		linearMore.setVisibility(View.GONE);
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		
		linearBack.setOnClickListener(exitClickListener);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
    }
	
	View.OnClickListener exitClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_image).getWidth(); // 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels; // 获取分辨率宽度
		// Example: a 1080-pixel-wide screen and a 100-pixel cursor give (540 - 100) / 2 = 220.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix); // 设置动画初始位置
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		// 将要分页显示的View装入数组中
		Intent intent = new Intent();
		intent.setClass(this, CreateNetMusicActivity.class);
		// The ids "1" and "2" name each embedded activity within the local activity manager.
		listViews.add(activityToView(intent, "1"));
		
		intent = new Intent();
		intent.setClass(this, LocalMusicActivity.class);
		listViews.add(activityToView(intent, "2"));
		
		mPager.setAdapter(new ViewPagerTabAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public View activityToView(Intent intent,String activityName) {
		Window subActivity = getLocalActivityManager().startActivity(activityName,intent);
        View subView = subActivity.getDecorView();
        // Marks the embedded view tree as focused, since it is shown inside this activity's window
        // rather than in its own.
        subView.dispatchWindowFocusChanged(true);
        return subView;
    }
	
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Selecting the page fires onPageSelected, which recolours the labels and moves the
			// cursor.
			mPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor positions of adjacent tabs; with offset 220 and bmpW 100
		 * this is 540, half the screen. two is reached only from currIndex 2, which needs a third
		 * page.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}


		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.color_FFFFFF));
					t2.setTextColor(getResources().getColor(R.color.color_787881));
					// Start and end values are deltas from the cursor's laid-out position, so
					// returning to tab 0 slides it from one back to 0.
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					t1.setTextColor(getResources().getColor(R.color.color_787881));
					t2.setTextColor(getResources().getColor(R.color.color_FFFFFF));
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				default:
					break;
			}
			// Stored only after the animation is chosen, because the starting point depends on the
			// previously selected tab.
			currIndex = position;
			// Fill-after keeps the cursor at its end position once the 300 ms slide finishes.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}
}
