/*
 * Wraps FinalHttp downloads in three ways. An instance path reports progress and outcome to one
 * registered FileTransferListener and tracks whether a transfer is running. A static music
 * download only cleans up on failure. A static path reuses a cached copy under the downloadMusic
 * folder before opening the editor or setting a system tone. Every path stores its HttpHandler in
 * one static field, so downloadStop only reaches the transfer started most recently, and on
 * failure only the first two paths delete the partial target file.
 */
package com.soldaTo.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.soldaTo.activity.MusicRedactActivity;
import com.soldaTo.callback.FileTransferListener;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.file.FileManage;
import com.soldaTo.tinkle.TinkleControl;
import com.soldaTo.toast.ToastUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 
 * @Title: DownloadFile.java 
 * @Description: 文件下载
 */
public class DownloadFile {
	private static HttpHandler handler;
	private static DownloadFile downloadFile = null;
	private String id = "";
	private String title = "";
	private String classifyName;
	/**
	 * True while idle: downloadFile sets it false when a transfer starts, and onSuccess or
	 * onFailure set it back to true; isDownloadOver reports it.
	 */
	private boolean isDownloadOver = true;
	/**
	 * Only one listener is held: addFileTransferListener replaces any earlier one, and while it is
	 * null every callback skips the notification.
	 */
	private FileTransferListener mFileTransferListener = null;
	
	public static DownloadFile getInstance(Context context) {
		if (downloadFile == null) {
			downloadFile = new DownloadFile();
		}
		return downloadFile;
	}

	public String getDownloadId() {
		return id;
	}

	public boolean isDownloadOver() {
		return isDownloadOver;
	}
	
	public void downloadFile(final String url,final String fileTarget){
		// Marked busy before the request is issued, so isDownloadOver stays false for the whole
		// transfer, including the time before the first progress callback.
		isDownloadOver = false;
		FinalHttp mFinalHttp = new FinalHttp();
		handler = mFinalHttp.download(url, fileTarget,true, new AjaxCallBack() {
				@Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Deletes whatever was partly written, so no incomplete file is left at
					// fileTarget.
					File file = new File(fileTarget);
					file.delete();
					if(mFileTransferListener!=null){
						mFileTransferListener.fileDownloadError(url,t.getMessage());
					}
					title = "";
					isDownloadOver = true;
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
					if(mFileTransferListener!=null){
						mFileTransferListener.fileDownloadProgress(count, current);
					}
					super.onLoading(count, current);
				}
				
				@Override
				public void onSuccess(Object t) {
					if(mFileTransferListener!=null){
						// FinalHttp hands the saved file back as the result object, hence the cast
						// to File.
						mFileTransferListener.fileDownloadSuccess((File)t);
					}
					// The title is cleared on both success and failure, so it only holds a value
					// while a transfer started through startDownload is running.
					title = "";
					isDownloadOver = true;
					super.onSuccess(t);
				}
		});
	}
	
	/**
	 * Has no listener and no busy flag; the only effect of its callbacks is deleting the partial
	 * file on failure.
	 */
	public static void downloadMusicFile(final String url,final String fileTarget){
		FinalHttp mFinalHttp = new FinalHttp();
		handler = mFinalHttp.download(url, fileTarget,true, new AjaxCallBack() {
				@Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
					File file = new File(fileTarget);
					file.delete();
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
				}
		});
	}
	
	public static void downloadFile(final String url, final String action,
			final Context context, final int tinkleAction, final String singer,
			final String musicName) {
		// Only the last path segment of the URL is kept, so "a/b/song.mp3" is saved as the
		// downloadMusic path plus "song.mp3", and two URLs ending in the same file name share one
		// cached copy.
		File file = new File(url);
		final String savePath = FileManage.getSDPath("downloadMusic")
				+ file.getName();
		File sameFile = new File(savePath);
		// A cached copy skips the network. Action "1" opens the editor, any other value sets the
		// system tone of kind tinkleAction, and in both cases the shared loading dialog is
		// dismissed.
		if (sameFile.exists()) {
			if (action.equals("1")) {
				setEditMusic(context, savePath,singer,musicName);
			} else {
				TinkleControl tinkleControl = new TinkleControl(context);
				tinkleControl.setSystemTinkle(savePath, tinkleAction);
			}
			LoadingDialog.cancelDialog();
		} else {
			FinalHttp mFinalHttp = new FinalHttp();
			handler = mFinalHttp.download(url, savePath, true,
					new AjaxCallBack() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtils.showToast("编辑音乐出错!");
							LoadingDialog.cancelDialog();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onLoading(long count, long current) {
							Log.w("nnn", current + "下载进度");
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							// Same choice as the cached branch, made only after the file has been
							// written to savePath.
							if (action.equals("1")) {
								setEditMusic(context, savePath,singer,musicName);
							} else {
								TinkleControl tinkleControl = new TinkleControl(
										context);
								tinkleControl.setSystemTinkle(savePath,
										tinkleAction);
							}
							LoadingDialog.cancelDialog();
							super.onSuccess(t);
						}
					});
		}
	}
	
	public static void setEditMusic(Context context, String musicPath, String singer, String musicName) {
		// The local file path becomes the intent's data URI, and setClass makes the intent
		// explicit so it goes to MusicRedactActivity with the singer and musicName extras.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(musicPath));
		intent.putExtra("was_get_content_intent", false);
		intent.putExtra("singer", singer);//设置歌手与歌名
		intent.putExtra("musicName", musicName);
		intent.setClass(context, MusicRedactActivity.class);
		context.startActivity(intent);
	}

	public void addFileTransferListener(FileTransferListener mFileTransferListener){
		this.mFileTransferListener = mFileTransferListener;
	}
	
	public void downloadStop(){
		// Stops whichever download last set the static handler, which can be a static download
		// rather than this instance's own.
		if(handler!=null){
			handler.stop();
		}
	}

	public void startDownload(String id,String title, String url, String fileTarget,String classifyName) {
		// The id is kept for getDownloadId, and the title and classifyName are stored before the
		// transfer begins.
		this.id = id;
		this.title = title;
		this.classifyName = classifyName;
		downloadFile(url, fileTarget);
	}
}
