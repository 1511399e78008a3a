/*
 * Covers cutting, setting default sounds, handling made cuts and downloading. The tests go through
 * MusicRedactActivity, the song rows of HomeActivity, MyCreateMusicActivity and
 * CreateNetMusicActivity, and DownloadFile. Song files come from AppTest.songFile and player
 * durations from AppTest.decode, so a file's seconds follow from its length. Results are read from
 * toasts, DBManage, the files in FileManage folders and the default sounds held in the media
 * store.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.activity.CreateNetMusicActivity;
import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MusicRedactActivity;
import com.soldaTo.activity.MyCreateMusicActivity;
import com.soldaTo.callback.FileTransferListener;
import com.soldaTo.db.DBManage;
import com.soldaTo.download.DownloadFile;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.http.HttpClientUtils;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.tab.activity.HomeActivity;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CutterTest extends AppTest {

	private static ActivityController<MusicRedactActivity> cutter(File song) {
		// The intent's data is the plain file path, which MusicRedactActivity reads back as the
		// song to open; setup runs create, start and resume.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath()));
		intent.putExtra("was_get_content_intent", false).putExtra("singer", "歌手").putExtra("musicName", "剪的歌");
		return Robolectric.buildActivity(MusicRedactActivity.class, intent).setup();
	}

	private static void range(Activity cutter, String start, String end) {
		((EditText) cutter.findViewById(R.id.starttext)).setText(start);
		((EditText) cutter.findViewById(R.id.endtext)).setText(end);
	}

	/** Picks a choice of the latest dialog and confirms it. */
	private static void choose(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Selects entry which, confirms with the neutral button, then idles the main looper so the
		// posted work runs.
		dialog.getListView().performItemClick(null, which, which);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file the device's default sound of that type is set to. */
	private static String defaultSound(int type) {
		// Follows the default sound's URI into the media store and returns its DATA column, the
		// file path that TinkleControl inserted.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		}
	}

	@Test
	public void cutterShowsTheSongChecksTheRangePreviewsAndSavesThePart() throws Exception {
		login("cutter");
		File song = songFile("whole.mp3", 60);
		ActivityController<MusicRedactActivity> controller = cutter(song);
		MusicRedactActivity cutter = controller.get();
		MusicMediaPlayer player = MusicMediaPlayer.getInstance(cutter);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		// The 60 s come from the file's length; the text is singer, dash, name, then the formatted
		// length.
		assertEquals("歌手 - 剪的歌  1分0秒", ((TextView) cutter.findViewById(R.id.info)).getText().toString());
		assertEquals("60", ((EditText) cutter.findViewById(R.id.endtext)).getText().toString());

		// 30 to 20 ends before it starts, 61 passes the 60 s length, and an empty start fails to
		// parse; each is refused before anything is written, which the empty createMusic folder
		// confirms.
		for (String[] bad : new String[][] { { "30", "20" }, { "10", "61" }, { "", "20" } }) {
			range(cutter, bad[0], bad[1]);
			cutter.findViewById(R.id.save).performClick();
			assertEquals("请选择正确的开始与结束时间!", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, new File(FileManage.getSDPath("createMusic")).list().length);

		range(cutter, "10", "40");
		cutter.findViewById(R.id.play).performClick();
		assertTrue(player.isPlaying());
		// The 10 to 40 preview posted its stop 30 s ahead; advancing the looper that far runs the
		// stop and pauses the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(player.isPlaying());

		cutter.findViewById(R.id.save).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
		assertTrue(cutter.isFinishing());
		List<MusicEntity> made = new DBManage(cutter).queryAllCreateMusic();
		assertEquals(1, made.size());
		// The stored length is end minus start: 40 - 10 = 30.
		assertEquals(30, made.get(0).getTime());
		// Same proportion as saveRange: a 1200-byte file would give 800 - 200 = 600 bytes.
		assertEquals(song.length() * 40 / 60 - song.length() * 10 / 60, new File(made.get(0).getUrl()).length());
		// Destroying runs onDestroy, which must clear the edit-page flag that onCreate set.
		controller.pause().stop().destroy();
		assertFalse(player.isEditPage());
	}

	@Test
	public void editFromARowNeedsLoginAndDownloadsANetSongFirst() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 20);
		MusicEntity song = (MusicEntity) list.getAdapter().getItem(1);
		// Signed out, the edit button on a freshly built row only toasts and opens login.
		list.getAdapter().getView(1, null, list).findViewById(R.id.textMediaEdit).performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		next(home, LoginActivity.class);

		login("editor");
		list.getAdapter().getView(1, null, list).findViewById(R.id.textMediaEdit).performClick();
		// The net song is downloaded before the cutter starts, so the intent appears only once the
		// download is done.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent edit = shadowOf(home).getNextStartedActivity();
		String saved = FileManage.getSDPath("downloadMusic") + new File(song.getUrl()).getName();
		assertEquals(saved, edit.getData().toString());
		assertEquals(song.getTitle(), edit.getStringExtra("musicName"));
		// The downloaded length gives the listed seconds by the frame rule of AppTest.decode:
		// 10,400 bytes are 100 frames or 115,200 samples, which is 2 s after integer division by
		// 44,100.
		assertEquals(song.getTime(), new File(saved).length() / 104 * 1152 / 44100);
		start(MusicRedactActivity.class, edit);
	}

	@Test
	public void setAsRingtoneDownloadsOnceThenSetsTheChosenSound() {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 20);
		MusicEntity song = (MusicEntity) list.getAdapter().getItem(1);
		String saved = FileManage.getSDPath("downloadMusic") + new File(song.getUrl()).getName();
		list.getAdapter().getView(1, null, list).findViewById(R.id.textSuper).performClick();
		// Entry 1 maps to TYPE_NOTIFICATION through index 1 of TinkleControl's type array.
		choose(1);
		waitForToast("设置短信铃声成功!");
		assertEquals(saved, defaultSound(RingtoneManager.TYPE_NOTIFICATION));

		// The stamp lets the second pass prove the file was not downloaded again: the toast is
		// checked without waiting, and the stamp survives.
		new File(saved).setLastModified(0);
		list.getAdapter().getView(1, null, list).findViewById(R.id.textSuper).performClick();
		choose(2);
		assertEquals("设置闹钟铃声成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(saved, defaultSound(RingtoneManager.TYPE_ALARM));
		assertEquals(0, new File(saved).lastModified());
	}

	@Test
	public void myCreationsPlaySetEditUploadAndDelete() throws Exception {
		String token = login("maker");
		File song = songFile("source.mp3", 60);
		ActivityController<MusicRedactActivity> cutter = cutter(song);
		// A 0 to 20 cut makes the one record the list then shows.
		range(cutter.get(), "0", "20");
		cutter.get().findViewById(R.id.save).performClick();
		cutter.pause().stop().destroy();

		MyCreateMusicActivity mine = start(MyCreateMusicActivity.class, null);
		ListView list = (ListView) mine.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		MusicEntity made = (MusicEntity) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		// Tapping the row plays the cut file.
		waitFor(MusicMediaPlayer.getInstance(mine)::isPlaying);

		list.getAdapter().getView(0, null, list).findViewById(R.id.textSuper).performClick();
		choose(0);
		// Entry 0 makes the cut file itself the ringtone.
		assertEquals(made.getUrl(), defaultSound(RingtoneManager.TYPE_RINGTONE));

		list.getAdapter().getView(0, null, list).findViewById(R.id.textMediaEdit).performClick();
		assertEquals(made.getUrl(), shadowOf(mine).getNextStartedActivity().getData().toString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.textUPload).performClick();
		waitForToast("上传成功!");
		String songs = HttpClientUtils.doGet(HttpUtils.UrlAddress.GET_MUSIC_LIST + "?perpage=100");
		// The uploaded cut appears in the server's song list under the name and singer given to
		// the cutter.
		assertTrue(songs.contains("\"title\":\"剪的歌\",\"author\":\"歌手\""));

		String maker = LoginAccount.getInstance().getId();
		// Saves a second record under another account id, then switches back; records are read per
		// current id, so deleting as the maker must leave the other one.
		LoginAccount.getInstance().setId("another");
		new DBManage(mine).insertCreateMusic("歌手", "剪的歌", made.getUrl(), "20");
		LoginAccount.getInstance().setId(maker);
		list.getAdapter().getView(0, null, list).findViewById(R.id.textMediaDel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除此制作?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new DBManage(mine).queryAllCreateMusic().isEmpty());
		LoginAccount.getInstance().setId("another");
		// Switching to the other id again finds its record still there.
		assertEquals(1, new DBManage(mine).queryAllCreateMusic().size());
	}

	@Test
	public void setAsOnASearchRowBeforeItsAddressArrives() {
		CreateNetMusicActivity net = start(CreateNetMusicActivity.class, null);
		ListView list = (ListView) net.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 20);
		// Row 2 is clicked first, and set-as is pressed before its address has arrived, which must
		// end in the error toast.
		list.performItemClick(null, 2, 2);
		list.getAdapter().getView(2, null, list).findViewById(R.id.textSuper).performClick();
		assertEquals("设置出错!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadReportsProgressAndTheFileOrTheFailingUrl() throws Exception {
		List<String> events = new ArrayList<String>();
		File[] saved = new File[1];
		FileTransferListener listener = new FileTransferListener() {
			public void fileDownloadError(String url, String error) {
				events.add("error " + url);
			}

			public void fileDownloadProgress(long totalSize, long currentSize) {
				// Progress events record only the total size; success keeps the file.
				events.add("progress " + totalSize);
			}

			public void fileDownloadSuccess(File saveFile) {
				saved[0] = saveFile;
			}
		};
		// One shared downloader, which AppTest clears before each test.
		DownloadFile download = DownloadFile.getInstance(RuntimeEnvironment.getApplication());
		download.addFileTransferListener(listener);
		File target = new File(FileManage.getSDPath("downloadMusic") + "song.mp3");
		// The first search hit for the keyword gives the hash that names the file on the server.
		String hash = new org.json.JSONObject(HttpClientUtils.doGet(HttpUtils.MusicSearchHost + "?keyword=平凡"))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0).getString("hash");
		download.startDownload("1", "平凡之路", SERVER.base() + "/files/" + hash + ".mp3", target.getPath(), "music");
		// The download runs in the background, so it is not over right after starting.
		assertFalse(download.isDownloadOver());
		waitFor(download::isDownloadOver);
		assertEquals(target, saved[0]);
		// One progress event reported the finished file's length as its total.
		assertTrue(events.contains("progress " + target.length()));

		String missing = SERVER.base() + "/files/nothing.mp3";
		download.startDownload("2", "没有", missing, target.getPath() + ".2", "music");
		waitFor(download::isDownloadOver);
		// A missing file ends with an error event naming its URL, and that is the last event.
		assertEquals("error " + missing, events.get(events.size() - 1));

		saved[0] = null;
		download.startDownload("3", "停下", SERVER.base() + "/files/" + hash + ".mp3", target.getPath() + ".3", "music");
		// Stopping at once ends the download without success and leaves no file behind.
		download.downloadStop();
		waitFor(download::isDownloadOver);
		assertNull(saved[0]);
		assertFalse(new File(target.getPath() + ".3").exists());
	}
}
