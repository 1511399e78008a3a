/*
 * Helpers that check whether a path exists and give app folders under external storage.
 */
package com.soldaTo.file;

import android.os.Environment;

import java.io.File;

/**
 * 文件管理
 */
public class FileManage {

	private static final String APP_FOLDER = "xiaoju";

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 获取应用在SD卡上的目录,不存在则创建,以"/"结尾
	 * @param folder
	 * @return
	 */
	public static String getSDPath(String folder) {
		// getSDPath("createMusic") gives the external storage path plus /xiaoju/createMusic/,
		// ready for a file name to be appended.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + folder);
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
