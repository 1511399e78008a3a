/*
 * Copies the body of a URL to savePath on its own thread, in 8 KB chunks. A failure deletes the
 * file. Either way, run ends by sending message what=1 carrying the file's name to the handler.
 */
package com.soldaTo.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台保存播放过的网络歌曲,完成后以what=1、obj=文件名通知
 */
public class MusicDownload extends Thread {

	private String url;
	private String savePath;
	private Handler handler;

	public MusicDownload(String url, String savePath, Handler handler) {
		this.url = url;
		this.savePath = savePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		File file = new File(savePath);
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			file.delete();
		}
		Message msg = handler.obtainMessage(1, file.getName());
		handler.sendMessage(msg);
	}
}
