/*
 * Makes a file the device's default ringtone, notification sound or alarm. The path is first
 * inserted as an audio row into the external media store, and the new row's URI becomes the
 * default for the chosen kind. Any exception along the way is caught and reported with an error
 * toast.
 */
package com.soldaTo.tinkle;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaTo.toast.ToastUtils;

import java.io.File;

/**
 * 设置系统铃声
 */
public class TinkleControl {

	/** 与{来电铃声, 短信铃声, 闹钟铃声}的下标对应 */
	private static final int[] TINKLE_TYPE = { RingtoneManager.TYPE_RINGTONE,
			RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
	private static final String[] TINKLE_NAME = { "来电铃声", "短信铃声", "闹钟铃声" };
	private Context context;

	public TinkleControl(Context context) {
		this.context = context;
	}

	/**
	 * type must be 0, 1 or 2; it picks the flag set on the row and the entry used from both
	 * arrays.
	 */
	public void setSystemTinkle(String path, int type) {
		try {
			// 铃声需是媒体库中的音频,先把文件登记到媒体库
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 0);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 1);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == 2);
			Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			RingtoneManager.setActualDefaultRingtoneUri(context, TINKLE_TYPE[type], uri);
			ToastUtils.showToast("设置" + TINKLE_NAME[type] + "成功!");
		} catch (Exception e) {
			ToastUtils.showToast("设置铃声出错!");
		}
	}
}
