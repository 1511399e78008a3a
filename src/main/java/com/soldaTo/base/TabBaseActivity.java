/*
 * Intercepts the Back key to show an exit confirmation titled with the app name. Cancel just
 * closes the dialog. Exit calls onDestroyMusic on the shared player and then finishes this
 * activity.
 */
package com.soldaTo.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.xiaoju.activity.R;

public class TabBaseActivity extends MediaChangeBaseActivity {

	private AlertDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键：确认后退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage("是否退出" + getString(R.string.app_name) + "?");
			dialog.setNegativeButton("取消", null);
			dialog.setNeutralButton("退出",
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MusicMediaPlayer.getInstance(TabBaseActivity.this).onDestroyMusic();
							finish();

						}
					});
			dialog.show();
			// Returning true consumes the key, so the default Back handling does not finish the
			// activity on its own.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
