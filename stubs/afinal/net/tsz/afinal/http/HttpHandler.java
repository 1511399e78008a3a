// Stand-in for the afinal library (not served by any registry): only the members the app calls.
package net.tsz.afinal.http;

/** A running FinalHttp request, which stop() ends at its next chunk. */
public class HttpHandler {

	private volatile boolean stopped = false;

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
