// Stand-in for the afinal library (not served by any registry): only the members the app calls.
package net.tsz.afinal.http;

/**
 * Result of a FinalHttp request, called on the main thread. Each method is a hook that does
 * nothing until a caller overrides it.
 */
public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
