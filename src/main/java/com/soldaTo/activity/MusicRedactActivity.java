/*
 * Cuts a slice of a local song by whole seconds. onCreate opens the file named by the intent's
 * data in the shared player, reads its length and fills the start and end fields with 0 and that
 * length. Every click parses and checks both fields first. Preview plays from the start and posts
 * stopPreview to pause after end minus start seconds. Save copies the matching byte range into the
 * createMusic folder, records it through dbManage and finishes with RESULT_OK.
 */
package com.soldaTo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaTo.base.BaseActivity;
import com.soldaTo.date.DateUtil;
import com.soldaTo.file.FileManage;
import com.soldaTo.toast.ToastUtils;
import com.soldaTo.xiaoju.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 铃声剪辑: 选择开始与结束秒数,试听,保存为新文件并记录到我的制作
 */
public class MusicRedactActivity extends BaseActivity implements View.OnClickListener {

	private EditText startText, endText;
	private Button btnPlay;
	private String musicPath, singer, musicName;
	/**
	 * Song length in whole seconds, truncated from milliseconds (59,900 ms gives 59); it is the
	 * upper bound for the end field and the divisor in saveRange.
	 */
	private int duration;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicMediaPlayer();
		super.setContentView(R.layout.editor_music);
		musicPath = getIntent().getData().toString();
		singer = getIntent().getStringExtra("singer");
		musicName = getIntent().getStringExtra("musicName");
		startText = (EditText) findViewById(R.id.starttext);
		endText = (EditText) findViewById(R.id.endtext);
		btnPlay = (Button) findViewById(R.id.play);
		btnPlay.setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		// Stops whatever the shared player had going; the edit-page flag set next is cleared again
		// in onDestroy.
		mediaPlayer.stopMedia();
		mediaPlayer.setEditPage(true);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musicPath);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration() / 1000;
		} catch (Exception e) {
			// Any failure to open or prepare the file closes the screen, and the return keeps the
			// fields from being filled for a song that did not load.
			ToastUtils.showToast("文件不存在!");
			finish();
			return;
		}
		((TextView) findViewById(R.id.info)).setText(singer + " - " + musicName + "  "
				+ DateUtil.getMusicCorPlayTime(duration));
		startText.setText("0");
		endText.setText(String.valueOf(duration));
	}

	Runnable stopPreview = new Runnable() {
		public void run() {
			mediaPlayer.pauseMedia();
			btnPlay.setText("试听");
		}
	};

	@Override
	public void onClick(View v) {
		int start, end;
		try {
			start = Integer.parseInt(startText.getText().toString().trim());
			end = Integer.parseInt(endText.getText().toString().trim());
		} catch (NumberFormatException e) {
			start = end = -1;
		}
		// Unparseable text became -1 above, so it fails here too; with duration 60, both 10 to 61
		// and 30 to 20 are refused. Passing needs end between 1 and duration, so saveRange never
		// divides by 0.
		if (start < 0 || end <= start || end > duration) {
			ToastUtils.showToast("请选择正确的开始与结束时间!");
			return;
		}
		switch (v.getId()) {
		case R.id.play:
			// Dropping a pending stop first keeps an earlier preview's timer from pausing a new
			// one early.
			handler.removeCallbacks(stopPreview);
			if (mediaPlayer.isPlaying()) {
				stopPreview.run();
			} else {
				mediaPlayer.seekTo(start * 1000);
				mediaPlayer.start();
				btnPlay.setText("停止");
				handler.postDelayed(stopPreview, (end - start) * 1000);
			}
			break;
		case R.id.save:
			mediaPlayer.stopMedia();
			// For name song, range 10 to 40 and a .mp3 source this gives song_10-40.mp3 in the
			// createMusic folder.
			String savePath = FileManage.getSDPath("createMusic") + musicName + "_" + start + "-" + end
					+ musicPath.substring(musicPath.lastIndexOf('.'));
			try {
				saveRange(savePath, start, end);
			} catch (Exception e) {
				// Removes a partly written cut so no broken file is left behind.
				new File(savePath).delete();
				ToastUtils.showToast("保存出错!" + e.getMessage());
				return;
			}
			dbManage.insertCreateMusic(singer, musicName, savePath, String.valueOf(end - start));
			ToastUtils.showToast("保存成功!");
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * 按时间比例截取文件的字节区间
	 */
	private void saveRange(String savePath, int start, int end) throws Exception {
		RandomAccessFile in = new RandomAccessFile(musicPath, "r");
		// Maps seconds to bytes by proportion: a 6000-byte file of 60 s cut from 10 to 40 starts
		// at byte 1000 and copies 4000 - 1000 = 3000 bytes.
		long from = in.length() * start / duration;
		long left = in.length() * end / duration - from;
		FileOutputStream out = new FileOutputStream(savePath);
		byte[] buffer = new byte[8192];
		in.seek(from);
		int len;
		// Each read asks for no more than the bytes left, so copying stops at the end offset, or
		// earlier if the file ends.
		while (left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
			out.write(buffer, 0, len);
			left -= len;
		}
		out.close();
		in.close();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(stopPreview);
		mediaPlayer.stopMedia();
		mediaPlayer.setEditPage(false);
		super.onDestroy();
	}
}
