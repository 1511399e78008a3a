/*
 * Covers the net-search list with its default keyword and typed keywords, the search screen's
 * paged results, and the local list built from HostMediaStore rows. The rows and title helpers
 * skip header and footer rows, so counts and indexes refer only to songs.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.activity.CreateNetMusicActivity;
import com.soldaTo.activity.LocalMusicActivity;
import com.soldaTo.activity.SearchMusicActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.view.AutoListView;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SearchAndLocalTest extends AppTest {

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String title(ListView list, int i) {
		return ((MusicEntity) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getTitle();
	}

	@Test
	public void netSearchOpensOnTheDefaultKeywordPagesAndTakesNewKeywords() {
		CreateNetMusicActivity net = start(CreateNetMusicActivity.class, null);
		AutoListView list = (AutoListView) net.findViewById(R.id.listview);
		// The default keyword gives a first page of 20, a second page of 2 more, and then the
		// loadFull footer.
		waitFor(() -> rows(list) == 20);
		assertTrue(title(list, 0).contains("80后"));
		scrollToEnd(list);
		waitFor(() -> rows(list) == 22);
		scrollToEnd(list);
		waitFor(() -> list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);

		EditText edit = (EditText) list.findViewById(R.id.editSearch);
		// An empty search box only brings a prompt toast; both the editor's search action and the
		// image button start a search.
		list.findViewById(R.id.imageSearch).performClick();
		assertEquals("请输入歌曲名称或歌手", ShadowToast.getTextOfLatestToast());
		edit.setText("平凡");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list) == 1);
		assertEquals("平凡之路", title(list, 0));
		edit.setText("筷子兄弟");
		list.findViewById(R.id.imageSearch).performClick();
		waitFor(() -> rows(list) == 2);
		// Two results still show the more footer, and a keyword with no match leaves zero rows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.more).getVisibility());
		edit.setText("没有这首歌");
		list.findViewById(R.id.imageSearch).performClick();
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void searchScreenShowsTheKeywordAndItsSongsPageByPage() throws Exception {
		Intent intent = new Intent().putExtra("searchContent", "80后").putExtra("searchType", "2");
		SearchMusicActivity search = start(SearchMusicActivity.class, intent);
		assertEquals("80后", ((TextView) search.findViewById(R.id.textTitle)).getText().toString());
		AutoListView list = (AutoListView) search.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 20);
		assertEquals(View.GONE, search.findViewById(R.id.mProgressBar).getVisibility());
		scrollToEnd(list);
		waitFor(() -> rows(list) == 22);

		// A second screen is destroyed while its first request may still be running, and the test
		// stays alive two more seconds so a late answer reaches the destroyed screen before the
		// test ends.
		ActivityController<SearchMusicActivity> closed = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup();
		Thread.sleep(1000);
		closed.pause().stop().destroy();
		long end = System.nanoTime() + 2_000_000_000L;
		waitFor(() -> System.nanoTime() > end);
	}

	@Test
	public void localMusicListsTheDevicesAudioAndPlaysExistingFiles() throws Exception {
		// Four rows go into the store, but only the two .mp3 entries must be listed, in insertion
		// order; the missing file keeps its place and toasts when tapped.
		File song = songFile("song.mp3", 30);
		HostMediaStore.addAudio("有的歌", "歌手", song.getPath(), 30_000);
		HostMediaStore.addAudio("录音", "歌手", "/sdcard/memo.amr", 1000);
		HostMediaStore.addAudio("苹果格式", "歌手", "/sdcard/x.m4a", 1000);
		HostMediaStore.addAudio("没了的歌", "歌手", "/sdcard/gone.mp3", 1000);
		LocalMusicActivity local = start(LocalMusicActivity.class, null);
		ListView list = (ListView) local.findViewById(R.id.listview);
		assertEquals(2, rows(list));
		assertEquals("没了的歌", title(list, 1));

		list.performItemClick(null, 1, 1);
		assertEquals("文件不存在!", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		waitFor(() -> MusicMediaPlayer.getInstance(local).isPlaying());

		// With the store empty, a new local screen must show the empty-list toast.
		HostMediaStore.ROWS.clear();
		start(LocalMusicActivity.class, null);
		assertEquals("暂无收藏!", ShadowToast.getTextOfLatestToast());
	}
}
