// Stand-in for the afinal library (not served by any registry): only the members the app calls.
package net.tsz.afinal.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and files of a multipart POST. */
public class AjaxParams {

	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}
}
