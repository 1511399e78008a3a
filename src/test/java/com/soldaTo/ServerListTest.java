/*
 * Runs the server-backed lists: newest and hot paging, pull-to-refresh, collecting songs behind
 * login and network checks, the favourites screen, and failure handling in the request and parse
 * classes. Each collect step is checked three ways: the toast, the local DBManage record, and the
 * server's favourites list from the favourites helper. LoginAccount's id is swapped around direct
 * database writes to show that local favourites belong to one user id.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MyCollectActivity;
import com.soldaTo.db.DBManage;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpClientUtils;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.AppJsonParse;
import com.soldaTo.media.MediaUtils;
import com.soldaTo.tab.activity.HomeActivity;
import com.soldaTo.tab.activity.HotActivity;
import com.soldaTo.view.MusicRefreshListView;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListTest extends AppTest {

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static MusicEntity row(ListView list, int i) {
		return (MusicEntity) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	private static String favourites(String token) throws Exception {
		// The token goes in as a query parameter, encoded as UTF-8 by parseUrl.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return HttpClientUtils.doGet(HttpClientUtils.parseUrl(HttpUtils.UrlAddress.USER_COLLECT_LIST, map, "UTF-8"));
	}

	@Test
	public void newestListPagesToItsEnd() {
		HomeActivity home = start(HomeActivity.class, null);
		MusicRefreshListView list = (MusicRefreshListView) home.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 20);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			titles.add(row(list, i).getTitle());
		}
		// Titles are compared by index, so the newest list needs only this relative order, not
		// fixed positions.
		assertTrue(titles.indexOf("平凡之路") < titles.indexOf("80后的夏天"));
		assertTrue(titles.indexOf("80后的夏天") < titles.indexOf("小苹果"));
		assertEquals(View.GONE, home.findViewById(R.id.mProgressBar).getVisibility());
		scrollToEnd(list);
		waitFor(() -> rows(list) > 20);
		// The second page must add at least five rows; a further scroll ends on the loadFull
		// footer.
		assertTrue(rows(list) >= 25);
		scrollToEnd(list);
		waitFor(() -> list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hotListReloadsWhenPulledDown() {
		HotActivity hot = start(HotActivity.class, null);
		MusicRefreshListView list = (MusicRefreshListView) hot.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 20);
		assertEquals("小苹果", row(list, 0).getTitle());
		scrollToEnd(list);
		waitFor(() -> rows(list) > 20);
		// Scrolling back until the first visible position is 0 sets up the pull from the list's
		// top.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		// A press at y 10, dragged to y 400 over 300 ms and released there, is the pull-down; the
		// list must empty at once and then reload 20 rows.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(0, rows(list));
		waitFor(() -> rows(list) == 20);
		assertEquals(View.VISIBLE, list.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void collectNeedsLoginAndNetworkThenTogglesOnServerAndLocally() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 20);
		// Adapter position 1 is the first song after the header, and this same view is clicked for
		// every step below.
		TextView collect = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textCollect);
		collect.performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		next(home, LoginActivity.class);

		String token = login("collector");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the click must toast the net error; the saved info is put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		collect.performClick();
		assertEquals(home.getString(R.string.netErroe), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);

		MusicEntity song = row(list, 0);
		collect.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(new DBManage(home).isCollect(song.getTitle()));
		assertEquals("已收藏", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textCollect)).getText());
		// The server update comes later, so waitFor polls the favourites list until the title
		// appears.
		waitFor(() -> favourites(token).contains(song.getTitle()));

		collect.performClick();
		assertEquals("取消收藏!", ShadowToast.getTextOfLatestToast());
		assertFalse(new DBManage(home).isCollect(song.getTitle()));
		waitFor(() -> !favourites(token).contains(song.getTitle()));
	}

	@Test
	public void favouritesListTheUsersSongsAndDeleteRemovesThem() throws Exception {
		String token = login("fan");
		// Songs with ids 3 and 5 are collected for the logged-in user before the screen opens.
		MediaUtils.getInstance(RuntimeEnvironment.getApplication()).setCollect("3", "0");
		MediaUtils.getInstance(RuntimeEnvironment.getApplication()).setCollect("5", "0");
		waitFor(() -> favourites(token).contains("我们80后"));

		MyCollectActivity collect = start(MyCollectActivity.class, null);
		ListView list = (ListView) collect.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		assertEquals("80后", row(list, 0).getTitle());
		String fan = LoginAccount.getInstance().getId();
		// Inserting under another id gives that user a local copy of the same song, to show later
		// that deleting it for the fan leaves that copy.
		LoginAccount.getInstance().setId("another");
		new DBManage(collect).insertCollect(row(list, 0));
		LoginAccount.getInstance().setId(fan);
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("删除", ((TextView) item.findViewById(R.id.textCollect)).getText());
		item.findViewById(R.id.textCollect).performClick();
		assertEquals(1, rows(list));
		assertEquals("我们80后", row(list, 0).getTitle());
		// The quotes match the exact JSON value, so the remaining 我们80后 does not count as 80后.
		waitFor(() -> !favourites(token).contains("\"80后\""));
		LoginAccount.getInstance().setId("another");
		assertTrue(new DBManage(collect).isCollect("80后"));
		LoginAccount.getInstance().setId(fan);

		// A second screen is destroyed while its load may be running; the two-second wait lets a
		// late answer arrive before the test ends.
		ActivityController<MyCollectActivity> closed = Robolectric.buildActivity(MyCollectActivity.class).setup();
		Thread.sleep(1000);
		closed.pause().stop().destroy();
		long end = System.nanoTime() + 2_000_000_000L;
		waitFor(() -> System.nanoTime() > end);
	}

	@Test
	public void anAnswerOtherThanOkIsAFailedRequest() {
		// A one-element array holds the handler's result, since the anonymous class captures only
		// effectively final locals.
		Bundle[] answer = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answer[0] = msg.getData();
			}
		};
		// A request for a file the server lacks must come back with req_state fail and an error
		// toast.
		new AsyncHttpReq(handler, null, SERVER.base() + "/files/nothing.mp3", "GET").execute("");
		waitFor(() -> answer[0] != null);
		assertEquals("fail", answer[0].getString("req_state"));
		assertEquals("请求出错！请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableListAnswerEndsItsParseThread() throws Exception {
		// Data holds an object where a song list is parsed, so the parse thread must end within
		// the five-second join and show an error toast.
		AppJsonParse parse = new AppJsonParse("parseNewMusicList", "{\"code\":\"0\",\"data\":{}}", new Handler(Looper.getMainLooper()));
		parse.start();
		parse.join(5000);
		assertFalse(parse.isAlive());
		waitForToast("出错啦!");
	}
}
