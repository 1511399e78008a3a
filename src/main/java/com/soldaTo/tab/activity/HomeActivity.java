/*
 * Lists music of type 0 page by page in a pull-to-refresh list and plays a tapped entry through
 * the inherited mediaPlayer. Work runs through one Handler keyed by message what. 5 requests the
 * current page, HTTP_REQ_RESULT ends the load footer and starts parsing, JSON_PARSE_REQ_RESULT
 * appends to mList and advances page, and 1 starts playback. Player broadcasts keep the playing
 * row's progress and loading state current, and tag "1" marks this tab.
 */
package com.soldaTo.tab.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaTo.adapter.MusicMediaAdapter;
import com.soldaTo.base.TabBaseActivity;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.http.AsyncHttpReq;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.json.AppJsonParse;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.toast.ToastUtils;
import com.soldaTo.view.MusicRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends TabBaseActivity implements
		MusicRefreshListView.OnRefreshListener, MusicRefreshListView.OnLoadListener {
	private ProgressBar mProgressBar;
	private MusicRefreshListView mListView;
	private List<MusicEntity> mList = new ArrayList<MusicEntity>();
	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;
	private TextView textProgress;
	private MusicEntity msgEntity;
	private String playMediaPath;
	private MusicMediaAdapter adapter = null;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before findViews, which hands mediaPlayer and dbManage to the adapter.
		initMusicMediaPlayer();
		super.setContentView(R.layout.tab_home);
		findViews();
	}

	public void findViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mListView = (MusicRefreshListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(itemClickListener);
		// Tag "1" matches the value passed to sendChangePlayPage and checked in BroadcastAction.
		adapter = new MusicMediaAdapter(this, mList, mediaPlayer, dbManage, "1");
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		handler.sendEmptyMessage(5);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Click positions are shifted down by one, so position 3 reads adapter item 2;
				// position 0 is left unchanged.
				if (position != 0)
					position -= 1;
				// Passes this tab's tag "1" before the row is marked playing and loading.
				sendChangePlayPage("1");
				adapter.setPlayPosition(position);
				adapter.setLoadingState(position, true);
				msgEntity = (MusicEntity) adapter.getItem(position);
				playMediaPath = msgEntity.getUrl();
				if (playMediaPath != null) {
					Message message = new Message();
					message.what = 1;
					message.arg1 = position;
					handler.sendMessage(message);
				} else {
					// With no URL the loading indicator is cleared again, so the row does not stay
					// in the loading state.
					adapter.setLoadingState(position, false);
					ToastUtils.showToast("文件不存在!");
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void BroadcastAction(String action, Intent intent, Context context) {
		if (action.equals("action.media.page.change")) {
			// Another tab's tag was sent, so this list drops its playing row.
			if (!intent.getExtras().getString("playPage").equals("1")) {
				adapter.setPlayPosition(-1);
			}
		} else if (action.equals("action.media.play.change")) {
			Bundle bundle = intent.getBundleExtra("playData");
			if (bundle != null) {
				// Progress only matters while this tab has a playing row; -1 means none.
				if (adapter != null && adapter.getPlayPosition() != -1) {
					String formatProgress = bundle.getString("formatProgress");
					int progress = bundle.getInt("progress");
					adapter.onMediaProgress(progress, formatProgress);
				}
			}
		} else if (action.equals("action.media.play.start")) {
			int playPosition = intent.getExtras().getInt("playPosition");
			if (adapter != null && adapter.getPlayPosition() != -1) {
				// play.start clears the loading state of the row at playPosition, while
				// play.position below marks it as loading.
				adapter.onMediaPrepared(null, playPosition, null);
				adapter.setLoadingState(playPosition, false);
			}
		} else if (action.equals("action.media.play.position")) {
			int playPosition = intent.getExtras().getInt("playPosition");
			if (adapter != null && adapter.getPlayPosition() != -1) {
				adapter.onMediaPrepared(null, playPosition, null);
				adapter.setLoadingState(playPosition, true);
			}
		}
		super.BroadcastAction(action, intent, context);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null or empty path skips playback; the player gets all of mList so arg1
				// indexes into it.
				if (playMediaPath != null && !playMediaPath.equals("")) {
					mediaPlayer.setMusicList(mList);
					mediaPlayer.playMusic(playMediaPath, msg.arg1, msgEntity);
				}
				break;
			case 2:
				mListView.onLoadComplete();
				break;
			case 3:
				mListView.noMoreData();
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			case 5:
				// page is 1-based and advances only after a non-empty page arrives in JSON_PARSE_REQ_RESULT.
				map.put("type", "0"); // 最新音乐列表
				map.put("perpage", "20");
				map.put("page", String.valueOf(page));
				// map is inherited and reused, so each request overwrites the same three keys.
				asyncHttpReq = new AsyncHttpReq(handler, map,
						HttpUtils.UrlAddress.GET_MUSIC_LIST, "GET");
				asyncHttpReq.execute("");
				break;
			case HTTP_REQ_RESULT:
				if (mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setVisibility(View.GONE);
				// The load footer is ended on every response, even a failed one, before the result
				// is checked.
				handler.sendEmptyMessage(2);
				Bundle bundle = msg.getData();
				if (bundle != null
						&& bundle.getString("req_state").equals(
								"success")) {
					String res = bundle.getString("req_msg");
					if (isSuccess(res)) {
						// Parsing is given this handler, and its list is read back in case
						// JSON_PARSE_REQ_RESULT.
						appJsonParse = new AppJsonParse(
								"parseNewMusicList", res, handler);
						appJsonParse.start();
					}
				}
				break;
			case JSON_PARSE_REQ_RESULT:
				@SuppressWarnings("unchecked")
				List<MusicEntity> list = (List<MusicEntity>) msg.obj;
				// Example: 20 items on page 1 make mList 20 long, and the next load asks for page
				// 2; a null or empty list shows the no-more-data footer.
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
					}
					page++;
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(3);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onLoad() {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onRefresh() {
		mListView.visisleMore();
		mListView.invalidateViews();
		mListView.onRefreshComplete();
		mListView.setClickable(true);
		mListView.setFocusable(true);
		// Stopping playback and clearing the playing row first keeps positions from pointing into
		// the emptied list.
		mediaPlayer.stopMedia();
		page = 1;
		mList.clear();
		adapter.setPlayPosition(-1);
		handler.sendEmptyMessage(5);
	}
}
