/*
 * Binds a list of music entries to rows, turning each row's buttons into play control, collecting,
 * a set-as dialog and editing. playItem marks the playing row, which shows a spinner or play/pause
 * checkbox and an action bar; other rows show their one-based index instead. Callers drive state
 * from outside: setPlayPosition or onMediaPrepared pick the row, setLoadingState flags loading,
 * and onMediaProgress writes time text into the progress view remembered from the playing row's
 * last bind. The playPage string selects which controls and which time formatter a row uses.
 */
package com.soldaTo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MusicRedactActivity;
import com.soldaTo.application.MusicMediaAppliection;
import com.soldaTo.date.DateUtil;
import com.soldaTo.db.DBManage;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.download.DownloadFile;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.media.MediaUtils;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.shared.SharedAPP;
import com.soldaTo.toast.ToastUtils;
import com.soldaTo.utils.Utils;

import java.io.File;
import java.util.List;

public class MusicMediaAdapter extends BaseAdapter {
	// 初始播放的位置
	private int playItem = -1;
	/**
	 * True while the playing row should show as playing; the checkbox click flips it, and
	 * setPlayPosition sets it back to true.
	 */
	private boolean playState = true;
	private DBManage dbManage;
	/**
	 * Progress label of the row last bound as playing; null when no bound row is playing, in which
	 * case progress updates are dropped.
	 */
	private TextView textProgressView;
	public MusicMediaPlayer mediaPlayer;
	/**
	 * Labels offered in the set-as dialog; the chosen index travels through whichItem into
	 * DownloadFile.downloadFile.
	 */
	private String[] mediaSuperItem = { "来电铃声", "短信铃声", "闹钟铃声" };

	/**
	 * Only sent as an extra to the edit screen; nothing here changes it, so it stays false.
	 */
	private boolean mWasGetContentIntent = false;
	private Activity activity;
	private String playPage;
	private List<MusicEntity> list;
	/**
	 * Overwritten on every getView call; the click listeners capture musicEntity and position
	 * rather than reading this field.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Reset to 0 each time the dialog opens, matching its default checked item 0.
	 */
	private int whichItem = 0;
	private AlertDialog.Builder superDialog;
	private MediaUtils mediaUtils;

	public MusicMediaAdapter(Activity activity, List<MusicEntity> list, MusicMediaPlayer mediaPlayer, DBManage dbManage, String playPage) {
		this.activity = activity;
		this.playPage = playPage;
		this.dbManage = dbManage;
		this.list = list;
		this.mediaUtils = MediaUtils.getInstance(activity);
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Passing -1 matches no row, so no row is drawn as playing; the rebind also refreshes
	 * textProgressView.
	 */
	public void setPlayPosition(int position) {
		this.playState = true;
		this.playItem = position;
		this.notifyDataSetChanged();
	}

	/**
	 * A true state clears the remembered progress label, which belongs to the last bound playing
	 * row, not necessarily the row at position; -1 is ignored, and any other out-of-range index
	 * throws from list.get.
	 */
	public void setLoadingState(int position, boolean state) {
		if (position != -1) {
			if (state) { // 如果为true，则是准备载入
				if (textProgressView != null)
					textProgressView.setText("0:00");
			}
			MusicEntity musicEntity = list.get(position);
			musicEntity.setLoading(state);
			this.notifyDataSetChanged();
		}

	}

	public boolean getPlay() {
		return playState;

	}

	public int getPlayPosition() {
		return playItem;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position itself, so ids shift when a row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View view, ViewGroup parent) {
		final MusicEntity musicEntity = list.get(position);
		// A null view means no recycled row is available, so the layout is inflated once and its
		// children cached in the tag; later binds reuse them.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.music_media_item, null);
			viewHolder.textCollect = (TextView) view.findViewById(R.id.textCollect);
			viewHolder.textTotalTime = (TextView) view.findViewById(R.id.textTotalTime);
			viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
			viewHolder.textSinger = (TextView) view.findViewById(R.id.textSinger);
			viewHolder.textPlayCount = (TextView) view.findViewById(R.id.textPlayCount);
			viewHolder.textProgress = (TextView) view.findViewById(R.id.textProgress);
			viewHolder.textName = (TextView) view.findViewById(R.id.textName);
			viewHolder.textMediaEdit = (TextView) view.findViewById(R.id.textMediaEdit);
			viewHolder.textSuper = (TextView) view.findViewById(R.id.textSuper);
			viewHolder.textPosition = (TextView) view.findViewById(R.id.textPosition);
			viewHolder.textShared = (TextView) view.findViewById(R.id.textShared);
			viewHolder.checkPlayControl = (CheckBox) view.findViewById(R.id.checkPlayControl);
			viewHolder.relativeSuper = (RelativeLayout) view.findViewById(R.id.relativeSuper);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final String mediaTitle = musicEntity.getTitle();
		// 判断选中播放的项
		if (playItem == position) {
			// Page "5" pairs a down icon on the playing row with an up icon on the others.
			if (playPage.equals("5")) {
				viewHolder.textTotalTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_ico, 0);
				viewHolder.textTotalTime.setCompoundDrawablePadding(10);
			}
			textProgressView = viewHolder.textProgress;
			viewHolder.textPosition.setVisibility(View.GONE);
			Log.w("nnn", "选择" + playState);
			// 正在载入中
			if (musicEntity.isLoading()) {
				viewHolder.mProgressBar.setVisibility(View.VISIBLE);
				viewHolder.checkPlayControl.setVisibility(View.GONE);

			} else {
				viewHolder.mProgressBar.setVisibility(View.GONE);
				viewHolder.checkPlayControl.setChecked(playState);
				viewHolder.checkPlayControl.setVisibility(View.VISIBLE);
			}
			viewHolder.relativeSuper.setVisibility(View.VISIBLE);
		} else {
			// Recycled views may still carry another row's progress text, so it is cleared here,
			// and a view that showed the playing row's progress no longer receives it.
			viewHolder.textProgress.setText("");
			if (textProgressView == viewHolder.textProgress)
				textProgressView = null;
			viewHolder.mProgressBar.setVisibility(View.GONE);
			// Titles found in the play history get the index drawn in the first color; all others
			// get the second.
			if (mediaUtils.getPlayHistory().contains(mediaTitle)) {
				viewHolder.textPosition.setTextColor(activity.getResources().getColor(R.color.color_F2393A));
			} else {
				viewHolder.textPosition.setTextColor(activity.getResources().getColor(R.color.color_787881));
			}
			if (playPage.equals("5")) {
				viewHolder.textTotalTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_ico, 0);
				viewHolder.textTotalTime.setCompoundDrawablePadding(10);
			}
			viewHolder.textPosition.setVisibility(View.VISIBLE);
			viewHolder.checkPlayControl.setChecked(false);
			// One-based display: position 0 shows "1".
			viewHolder.textPosition.setText((position + 1) + "");
			viewHolder.checkPlayControl.setVisibility(View.GONE);
			viewHolder.relativeSuper.setVisibility(View.GONE);
		}
		if (musicEntity.isCollect()) {
			viewHolder.textCollect.setText("已收藏");
			viewHolder.textCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.success_collect_icon, 0, 0);
		} else {
			viewHolder.textCollect.setText("收藏");
			viewHolder.textCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shouc_ico, 0, 0);
		}
		// Runs after the collect text is set, so on page "3" the button always reads as delete
		// whatever the collect flag is.
		if (playPage.equals("3")) {
			viewHolder.textCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_ico, 0, 0);
			viewHolder.textCollect.setText("删除");
		}
		// Pages "6" and "4" hide the play count and collect button; page "5" hides more and uses
		// the local time formatter.
		if (playPage.equals("6") || playPage.equals("4")) {
			viewHolder.textPlayCount.setVisibility(View.GONE);
			viewHolder.textCollect.setVisibility(View.GONE);
			viewHolder.textTotalTime.setText(DateUtil.getMusicCorPlayTime((int) musicEntity.getTime()));
		} else if (playPage.equals("5")) {
			viewHolder.textPlayCount.setVisibility(View.GONE);
			viewHolder.textShared.setVisibility(View.GONE);
			viewHolder.textSuper.setVisibility(View.GONE);
			viewHolder.textCollect.setVisibility(View.GONE);
			viewHolder.textTotalTime.setText(DateUtil.getLocalMusicCorPlayTime((int) musicEntity.getTime()));
		} else {

			viewHolder.textTotalTime.setText(DateUtil.getMusicCorPlayTime((int) musicEntity.getTime()));
		}
		viewHolder.textPlayCount.setText(musicEntity.getPlayCount());
		viewHolder.textName.setText(mediaTitle);
		viewHolder.textSinger.setText(musicEntity.getSinger());
		// 控制
		viewHolder.checkPlayControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the playing row shows this checkbox, so the toggle always targets the
				// current track.
				if (playState) {// 正在播放则暂停，否则继续播放
					playState = false;
					mediaPlayer.pauseMedia();

				} else {
					playState = true;
					mediaPlayer.startMedia();
				}

			}
		});
		viewHolder.textShared.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedAPP sharedAPP = new SharedAPP(activity);
				sharedAPP.shared();
			}
		});
		viewHolder.textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Collecting needs both a login, otherwise the login screen opens, and a network
				// connection.
				if (MusicMediaAppliection.getInstance().isLogin()) {
					if (Utils.isNetworkConnected(activity)) {
						// On page "3" the list holds collected entries, so un-collecting stops
						// playback and removes the row; playItem goes back to -1 because the
						// indices after it shift down, and the rebind gives each listener its new
						// position.
						if (playPage.equals("3")) {
							mediaPlayer.stopMedia();
							mediaUtils.setCollect(musicEntity.getId(), "1");
							musicEntity.setCollect(false); // 修改状态
							ToastUtils.showToast("取消收藏!");
							dbManage.delCollect(musicEntity.getTitle());
							list.remove(position);
							playItem = -1;// 重置
							notifyDataSetChanged();
						} else {
							// "1" is passed when un-collecting and "0" when collecting, with the
							// local database and the entity flag changed to match.
							if (musicEntity.isCollect()) {
								mediaUtils.setCollect(musicEntity.getId(), "1");
								musicEntity.setCollect(false); // 修改状态
								ToastUtils.showToast("取消收藏!");
								dbManage.delCollect(musicEntity.getTitle());
							} else {
								mediaUtils.setCollect(musicEntity.getId(), "0");
								musicEntity.setCollect(true); // 修改状态
								dbManage.insertCollect(musicEntity);
								ToastUtils.showToast("收藏成功!");
							}
							notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast(activity.getString(R.string.netErroe));
					}
				} else {
					ToastUtils.showToast("请登录!");
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		viewHolder.textSuper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String playMediaPath = musicEntity.getUrl();
				// A null URL, as on a search row whose address has not arrived, cannot be set.
				if (playMediaPath == null) {
					ToastUtils.showToast("设置出错!");
					return;
				}
				// The file name taken from the URL is the key in the player's download list; a row
				// that is downloading or loading cannot be set yet.
				File file = new File(playMediaPath);
				if (MusicMediaPlayer.getInstance(activity).getDownloadList().contains(file.getName()) || musicEntity.isLoading()) {
					ToastUtils.showToast("音乐载入中,请稍候...");
				} else {
					whichItem = 0;
					superDialog = new AlertDialog.Builder(activity);
					superDialog.setTitle("设置为");
					superDialog.setSingleChoiceItems(mediaSuperItem, 0, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							whichItem = which;
						}
					});
					superDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LoadingDialog.showDialog(null, "音乐载入中...", activity);
							// Sends "2" with the chosen dialog index, where the edit button sends
							// "1" with index 0; the loading dialog is shown before the download
							// starts.
							DownloadFile.downloadFile(musicEntity.getUrl(), "2", activity, whichItem, musicEntity.getSinger(), mediaTitle);
						}
					});
					superDialog.setNegativeButton("取消", null);
					superDialog.show();
				}
			}
		});
		viewHolder.textMediaEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MusicMediaAppliection.getInstance().isLogin()) {
					String playMediaPath = musicEntity.getUrl();
					if (playMediaPath != null) {
						File file = new File(playMediaPath);
						if (MusicMediaPlayer.getInstance(activity).getDownloadList().contains(file.getName()) || musicEntity.isLoading()) {
							ToastUtils.showToast("音乐载入中,请稍候...");
						} else {

							// Playback stops before downloading or opening the editor.
							mediaPlayer.stopMedia();
							// Remote http URLs are downloaded first; any other path opens the edit
							// screen directly with request code 1, so the result returns to the
							// activity's onActivityResult.
							if (playMediaPath.startsWith("http")) {
								LoadingDialog.showDialog(null, "音乐载入中...", activity);
								DownloadFile.downloadFile(playMediaPath, "1", activity, 0, musicEntity.getSinger(), mediaTitle);
							} else {
								Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(playMediaPath));
								intent.putExtra("was_get_content_intent", mWasGetContentIntent);
								intent.putExtra("singer", musicEntity.getSinger());
								intent.putExtra("musicName", mediaTitle);
								intent.setClass(activity, MusicRedactActivity.class);
								activity.startActivityForResult(intent, 1);
							}
						}
					} else {
						ToastUtils.showToast("编辑出错!");
					}
				} else {
					ToastUtils.showToast("请登录!");
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		return view;
	}

	/**
	 * One holder per inflated row view, stored through setTag so rebinding skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView textName, textCollect, textSinger, textTotalTime, textMediaEdit, textProgress, textPosition, textPlayCount, textSuper, textShared;
		CheckBox checkPlayControl;
		ProgressBar mProgressBar;
		RelativeLayout relativeSuper;
	}

	/**
	 * currentPosition is not used. Only the formatted text is shown.
	 */
	public void onMediaProgress(int currentPosition, String formatProgress) {
		// Null whenever the playing row is scrolled out or no row is playing, so the update is
		// skipped.
		if (textProgressView != null) {
			System.out.println(formatProgress);
			textProgressView.setText(formatProgress);
		}

	}

	/**
	 * mp and curPlayPage are ignored; a prepared track only selects its row as playing.
	 */
	public void onMediaPrepared(MediaPlayer mp, int playPosition, String curPlayPage) {

		setPlayPosition(playPosition);
	}
}
