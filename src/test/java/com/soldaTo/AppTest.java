package com.soldaTo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soldaTo.stub.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
		clear("com.soldaTo.account.LoginAccount", "loginAccount");
		HostMediaStore.ROWS.clear();
		Robolectric.setupContentProvider(HostMediaStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.toString().startsWith("http") ? 180_000 : (int) (new File(source.toString()).length() / 104 * 1152 * 1000 / 44100), 0));
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper and lets the background work go on until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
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
