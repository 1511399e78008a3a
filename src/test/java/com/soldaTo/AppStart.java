/*
 * Runs the app from a main intent with two local songs in the media store and prints what each
 * screen shows. After the launch screen hands over to the tab home, it waits for the first page's
 * list to fill from the server. It then clicks the three tab titles in turn and prints the pager
 * position, the page's activity and the visible texts of its rows.
 */
package com.soldaTo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.activity.TabHostHomeActivity;
import com.soldaTo.xiaoju.activity.LaunchActivity;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/**
 * The start: the app as Android starts it, in Robolectric against the stand-in servers, with two
 * songs in the device's media store. Prints what each screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		for (String name : new String[] { "晨曲", "晚风" }) {
			// Each file is 200 s long, matching the 200,000 ms duration given to its media store
			// row.
			File file = songFile(name + ".mp3", 200);
			HostMediaStore.addAudio(name, "本地歌手", file.getPath(), 200_000);
		}
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println("== LaunchActivity: " + texts(launch.findViewById(android.R.id.content)));
		// Runs posted work for up to 2.5 s of looper time; the launch screen must start the home
		// screen within that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		TabHostHomeActivity home = next(launch, TabHostHomeActivity.class);
		System.out.println("== " + home.getClass().getSimpleName() + ", launch finished: " + launch.isFinishing());
		// Tab pages are local activities keyed "1" to "3", the tab index plus one.
		ListView net = (ListView) home.getLocalActivityManager().getActivity("1").findViewById(R.id.listview);
		waitFor(() -> net.getAdapter().getCount() > 3);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3 };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) home.findViewById(tabs[i]);
			tab.performClick();
			String page = home.getLocalActivityManager().getActivity(String.valueOf(i + 1)).getClass().getSimpleName();
			System.out.println("== tab " + tab.getText() + " (page " + pager.getCurrentItem() + ": " + page + ")");
			View content = home.getLocalActivityManager().getActivity(String.valueOf(i + 1)).findViewById(R.id.listview);
			// A page without a ListView under that id falls back to printing the whole window of
			// page "3".
			if (content instanceof ListView) {
				ListAdapter adapter = ((ListView) content).getAdapter();
				for (int row = 0; row < adapter.getCount(); row++) {
					View item = adapter.getView(row, null, (ViewGroup) content);
					System.out.println("   " + texts(item));
				}
			} else {
				System.out.println("   " + texts(home.getLocalActivityManager().getActivity("3").getWindow().getDecorView()));
			}
		}
	}

	/** The visible texts of a view tree, joined. */
	private static String texts(View view) {
		// Hidden views drop out with their children. A TextView, including buttons and edit
		// fields, gives its text. A group joins its children's non-empty texts with " | ", so
		// children A, empty and B give "A | B".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					sb.append(sb.length() == 0 ? "" : " | ").append(text);
				}
			}
		}
		return sb.toString();
	}
}
