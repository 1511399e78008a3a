/*
 * Plays songs from the server lists through the media player and checks progress text, pause and
 * resume, caching, play counts, call handling and sharing. Tests wait on list counts and player
 * state with waitFor, then move virtual time on the main looper to drive progress updates and song
 * ends. Play reports are read back from the server with HttpClientUtils as a change in playnum.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.activity.CreateNetMusicActivity;
import com.soldaTo.activity.TabHostHomeActivity;
import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.http.HttpClientUtils;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.tab.activity.HomeActivity;
import com.soldaTo.xiaoju.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class PlaybackTest extends AppTest {

	private static MusicMediaAdapter adapter(ListView list) {
		// Unwrapping the HeaderViewListAdapter gives item indexes without the header offset.
		return (MusicMediaAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int playnum(String id) throws Exception {
		// Fetches one page of up to 100 songs and returns the playnum of the matching id; a song
		// beyond that page ends in an AssertionError.
		JSONArray songs = new JSONObject(HttpClientUtils.doGet(HttpUtils.UrlAddress.GET_MUSIC_LIST + "?perpage=100"))
				.getJSONArray("data");
		for (int i = 0; i < songs.length(); i++) {
			if (songs.getJSONObject(i).getString("id").equals(id)) {
				return songs.getJSONObject(i).getInt("playnum");
			}
		}
		throw new AssertionError("no song " + id);
	}

	@Test
	public void searchRowPlaysShowsProgressPausesCachesAndMovesOn() {
		CreateNetMusicActivity net = start(CreateNetMusicActivity.class, null);
		ListView list = (ListView) net.findViewById(R.id.listview);
		MusicMediaAdapter adapter = adapter(list);
		waitFor(() -> adapter.getCount() == 20);
		MusicEntity song = (MusicEntity) adapter.getItem(0);
		// List position 2 is adapter item 0 here, so the test relies on two header rows before the
		// songs.
		list.performItemClick(null, 2, 2);
		MusicMediaPlayer player = MusicMediaPlayer.getInstance(net);
		waitFor(player::isPlaying);
		assertTrue(song.getUrl().endsWith(song.getHash() + ".mp3"));
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh row view reflects the playing state: the loading bar is gone and, one second on,
		// the progress text reads 0:1.
		View row = adapter.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.mProgressBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:1", ((TextView) row.findViewById(R.id.textProgress)).getText().toString());

		row.findViewById(R.id.checkPlayControl).performClick();
		assertFalse(player.isPlaying());
		row.findViewById(R.id.checkPlayControl).performClick();
		assertTrue(player.isPlaying());

		// Playing also stores the song under downloadMusic by its hash; the wait ends once the
		// download list drains and the file exists.
		File cached = new File(FileManage.getSDPath("downloadMusic") + song.getHash() + ".mp3");
		waitFor(() -> player.getDownloadList().isEmpty() && cached.exists());
		// Integer steps on the byte length must equal the song's time; for example 104000 bytes
		// gives 1000 * 1152 / 44100 = 26 after truncation.
		assertEquals(song.getTime(), cached.length() / 104 * 1152 / 44100);

		// Three minutes of virtual time let the song end, after which play position must move to
		// row 1 and keep playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitFor(() -> adapter.getPlayPosition() == 1 && player.isPlaying());
	}

	@Test
	public void progressShowsOnlyOnThePlayingRowAfterItScrollsAway() {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 20);
		list.performItemClick(null, 1, 1);
		waitFor(MusicMediaPlayer.getInstance(home)::isPlaying);
		// Scrolling until the first visible position is at least 3 pushes the playing row off
		// screen, so its view gets reused.
		while (list.getFirstVisiblePosition() < 3) {
			list.scrollListBy(list.getHeight() / 2);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView progress = (TextView) list.getChildAt(i).findViewById(R.id.textProgress);
			// Rows without a textProgress view pass; any reused row must show no progress text.
			assertTrue(progress == null || progress.getText().length() == 0);
		}
	}

	@Test
	public void serverSongReportsItsPlay() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 20);
		MusicEntity song = (MusicEntity) adapter(list).getItem(2);
		int before = playnum(song.getId());
		// Position 3 is item 2 in this list, which has one header row; the click must raise that
		// song's server playnum by one.
		list.performItemClick(null, 3, 3);
		waitFor(() -> playnum(song.getId()) == before + 1);
		waitFor(MusicMediaPlayer.getInstance(home)::isPlaying);
	}

	@Test
	public void callPausesThePlayingSongAndIdleResumesIt() {
		TabHostHomeActivity home = start(TabHostHomeActivity.class, null);
		ListView list = (ListView) home.getLocalActivityManager().getActivity("1").findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 20);
		list.performItemClick(null, 2, 2);
		MusicMediaPlayer player = MusicMediaPlayer.getInstance(home);
		waitFor(player::isPlaying);
		TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state must pause at once and the idle state must resume, with no looper
		// idling between.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}

	@Test
	public void shareSendsTheSloganAndLink() {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 20);
		adapter(list).getView(0, null, list).findViewById(R.id.textShared).performClick();
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/appinfo/com.soldaTo.xiaoju.activity"));
	}
}
