/*
 * Drives the launch screen, the three-tab home, the tab screens' back key and the new-ringtone
 * screen through Robolectric, checking views, dialogs and which activity opens next. Each test
 * builds its activity with the inherited start helper and moves virtual time by idling the main
 * looper, so timed steps and posted dialog clicks run only when the test asks. Opened screens are
 * checked with next, and the media player singleton is compared across exit to see that exit
 * replaces it.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaTo.activity.CreateMusicTabActivity;
import com.soldaTo.activity.CreateNetMusicActivity;
import com.soldaTo.activity.LocalMusicActivity;
import com.soldaTo.activity.TabHostHomeActivity;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.tab.activity.MyActivity;
import com.soldaTo.xiaoju.activity.LaunchActivity;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeScreenTest extends AppTest {

	@Test
	public void launchShowsItsScreenThenOpensTheHomeTabs() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		// The first child of the content frame is the layout root, and its first child must be the
		// title TextView.
		ViewGroup screen = (ViewGroup) ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("铃声剪辑", ((TextView) screen.getChildAt(0)).getText().toString());
		// Idling 2400 ms leaves the launch screen open and another 100 ms closes it, so its finish
		// is pinned between those two points of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertFalse(launch.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(launch.isFinishing());
		next(launch, TabHostHomeActivity.class);
	}

	@Test
	public void homeHasThreeTabPagesAndTappingSwitchesPageAndColour() {
		TabHostHomeActivity home = start(TabHostHomeActivity.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The tags "1", "2" and "3" must resolve to the net, local and my-screen activities.
		assertTrue(home.getLocalActivityManager().getActivity("1") instanceof CreateNetMusicActivity);
		assertTrue(home.getLocalActivityManager().getActivity("2") instanceof LocalMusicActivity);
		assertTrue(home.getLocalActivityManager().getActivity("3") instanceof MyActivity);

		TextView t1 = (TextView) home.findViewById(R.id.text1);
		TextView t3 = (TextView) home.findViewById(R.id.text3);
		// Tapping the third label selects page index 2 and turns it white while the first label
		// shows 0xFF787881; tapping the first label goes back to index 0.
		t3.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xFFFFFFFF, t3.getCurrentTextColor());
		assertEquals(0xFF787881, t1.getCurrentTextColor());
		t1.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0xFFFFFFFF, t1.getCurrentTextColor());

		home.findViewById(R.id.btnSearch).performClick();
		next(home, CreateMusicTabActivity.class);
	}

	@Test
	public void backAsksBeforeExitAndExitStopsThePlayer() {
		TabHostHomeActivity home = start(TabHostHomeActivity.class, null);
		// onKeyDown must consume the back key and open a confirm dialog instead of finishing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出铃声剪辑?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's effect is posted, so the looper is idled before checking that the negative
		// button leaves home open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		// Holding the instance before exit lets the last assert prove that the neutral button
		// replaces the player singleton.
		MusicMediaPlayer before = MusicMediaPlayer.getInstance(home);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(before != MusicMediaPlayer.getInstance(home));
	}

	@Test
	public void tabScreenBackKeyAsksBeforeExit() {
		ActivityGroup my = start(MyActivity.class, null);
		// MyActivity, an ActivityGroup, shows the same confirm dialog, whose neutral button
		// finishes it.
		my.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(my.isFinishing());
	}

	@Test
	public void newRingtoneScreenHasNetAndLocalTabsAndBackCloses() {
		CreateMusicTabActivity create = start(CreateMusicTabActivity.class, null);
		ViewPager pager = (ViewPager) create.findViewById(R.id.vPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(create.getLocalActivityManager().getActivity("1"));
		TextView t2 = (TextView) create.findViewById(R.id.text2);
		t2.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFFFFFFFF, t2.getCurrentTextColor());
		assertEquals("编辑新铃声", ((TextView) create.findViewById(R.id.textTitle)).getText().toString());
		// The back area finishes the screen directly, with no dialog.
		create.findViewById(R.id.linearBack).performClick();
		assertTrue(create.isFinishing());
	}
}
