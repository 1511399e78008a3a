// Stand-in for the afinal library (not served by any registry): only the members the app calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP on a background thread: a multipart POST and a file download, each reporting to its
 * AjaxCallBack on the main thread.
 */
public class FinalHttp {

	private static final String BOUNDARY = "----FinalHttpBoundary7d93b1";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> HttpHandler post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		return run(callBack, new Job() {
			public Object call(HttpHandler handler) throws IOException {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> e : params.fields.entrySet()) {
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
				}
				for (Map.Entry<String, File> e : params.files.entrySet()) {
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(e.getValue());
					copy(in, out, e.getValue().length(), handler, callBack);
					in.close();
					write(out, "\r\n");
				}
				write(out, "--" + BOUNDARY + "--\r\n");
				out.close();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = response(conn);
				copy(in, body, -1, handler, null);
				in.close();
				return body.toString("UTF-8");
			}
		});
	}

	public <T> HttpHandler download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<T> callBack) {
		return run(callBack, new Job() {
			public Object call(HttpHandler handler) throws IOException {
				File file = new File(target);
				long have = isResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				InputStream in = response(conn);
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				OutputStream out = new FileOutputStream(file, append);
				long total = conn.getContentLength() < 0 ? -1 : conn.getContentLength() + (append ? have : 0);
				copy(in, out, total, handler, callBack);
				out.close();
				in.close();
				return file;
			}
		});
	}

	private interface Job {
		Object call(HttpHandler handler) throws IOException;
	}

	private <T> HttpHandler run(final AjaxCallBack<T> callBack, final Job job) {
		final HttpHandler handler = new HttpHandler();
		new Thread() {
			@Override
			public void run() {
				try {
					final Object result = job.call(handler);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess((T) result);
						}
					});
				} catch (final Exception e) {
					final int code = e instanceof StatusException ? ((StatusException) e).code : 0;
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, code, e.getMessage());
						}
					});
				}
			}
		}.start();
		return handler;
	}

	private static InputStream response(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new StatusException(code, conn.getURL() + " answered " + code);
		}
		return conn.getInputStream();
	}

	private void copy(InputStream in, OutputStream out, final long total, HttpHandler handler,
			final AjaxCallBack<?> callBack) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			if (handler.isStopped()) {
				throw new IOException("stopped");
			}
			out.write(buffer, 0, len);
			done += len;
			if (callBack != null) {
				final long current = done;
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.onLoading(total, current);
					}
				});
			}
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static class StatusException extends IOException {
		final int code;

		StatusException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
