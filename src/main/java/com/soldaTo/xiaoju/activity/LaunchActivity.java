package com.soldaTo.xiaoju.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.soldaTo.activity.TabHostHomeActivity;

/**
 * Shows the launch screen for a short delay, then opens
 * TabHostHomeActivity and finishes itself.
 */
public class LaunchActivity extends Activity implements Runnable
{
    private Handler handler;
    private boolean mWasGetContentIntent = false;
    public LaunchActivity() {
        // Bound to the looper of the thread that creates the activity, the main thread.
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.launch);
        Intent startingIntent = getIntent();
        mWasGetContentIntent =
            Intent.ACTION_GET_CONTENT.equals(startingIntent.getAction());
        // Calls run() on the main thread after 2500 ms, that is 2.5 seconds.
        handler.postDelayed(this, 2500);
    }
    
    @Override
    protected void onDestroy() {
        // Closed before the delay ends: the home screen is not opened.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setClass(this, TabHostHomeActivity.class);
        startActivity(intent);
        // Finishing means Back from the home screen does not return here.
        finish();
    }
}
