/*
 * Callbacks for one file download: an error with its URL, total and current size, and the saved
 * file.
 */
package com.soldaTo.callback;

import java.io.File;

public interface  FileTransferListener {
	public void fileDownloadError(String url,String error);
	
	public void fileDownloadProgress(long totalSize,long currentSize);
	
	public void fileDownloadSuccess(File saveFile);
}
