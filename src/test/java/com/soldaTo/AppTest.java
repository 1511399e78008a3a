package com.soldaTo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.http.HttpClientUtils;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.stub.StandInServer;
import com.soldaTo.view.AutoListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app in Robolectric against the stand-in servers, each test as a fresh process: the
 * app's singletons are cleared before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final StandInServer SERVER = startServer();

	private static StandInServer startServer() {
		try {
			StandInServer server = new StandInServer(0, new File("stubs/server/catalogue.tsv"));
			System.setProperty("xiaoju.api", server.base() + "/kuailing/api/");
			System.setProperty("xiaoju.search", server.base());
			System.setProperty("xiaoju.songinfo", server.base());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void freshProcess() throws Exception {
		clear("com.soldaTo.media.MusicMediaPlayer", "mediaPlayer");
		clear("com.soldaTo.media.MediaUtils", "mediaUtils");
		clear("com.soldaTo.db.DBHelper", "dbHelper");
		clear("com.soldaTo.download.DownloadFile", "downloadFile");
		clearLoginAccount();
		HostMediaStore.ROWS.clear();
		Robolectric.setupContentProvider(HostMediaStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(AppTest::decode);
	}

	/**
	 * The host's decoder: a net song lasts 3 minutes, a file as long as its 32 kbit/s MP3 frames
	 * play (1152 samples at 44.1 kHz in 104 bytes).
	 */
	private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String path = (String) f.get(source);
			long length = new File(path).length();
			return new ShadowMediaPlayer.MediaInfo(path.startsWith("http") ? 180_000 : (int) (length / 104 * 1152 * 1000 / 44100), 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The account singleton as a new process finds it. */
	public static void clearLoginAccount() throws Exception {
		clear("com.soldaTo.account.LoginAccount", "loginAccount");
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Registers a new user on the stand-in and saves its login as the app does; returns the token. */
	public static String login(String name) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name + System.nanoTime());
		map.put("password", "pw");
		map.put("email", map.get("username") + "@example.com");
		map.put("mobile", "13800000000");
		String json = HttpClientUtils.doGet(HttpClientUtils.parseUrl(HttpUtils.UrlAddress.REGISTER_USER, map, "UTF-8"));
		JSONObject data = new JSONObject(json).getJSONObject("data");
		map.put("uid", data.getString("uid"));
		map.put("token", data.getString("token"));
		LoginAccount.getInstance().saveLoginInfo(map, RuntimeEnvironment.getApplication());
		return map.get("token");
	}

	/** An MP3 file of that many seconds in the device's external storage. */
	public static File songFile(String name, int seconds) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), StandInServer.mp3(seconds));
		return file;
	}

	/** Scrolls the list to its last row, as a finger does, and lets it settle. */
	public static void scrollToEnd(AutoListView list) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper and lets the background work go on until the condition holds. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return start(type, intent);
	}
}
