/*
 * Binds a list of user-created music entries to rows and turns the row at playItem into an
 * expanded control panel with play/pause, progress text, upload, delete, set-as-ringtone and edit
 * actions. Playback events come in through setLoadingState, onMediaPrepared and onMediaProgress.
 * Progress is written into the progress TextView that getView last bound for the expanded row,
 * kept in textProgressView. playState is shared between the row checkbox and the MusicMediaPlayer,
 * and playPage picks which columns and which time format each row shows.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MusicRedactActivity;
import com.soldaTo.application.MusicMediaAppliection;
import com.soldaTo.date.DateUtil;
import com.soldaTo.db.DBManage;
import com.soldaTo.dialog.LoadingDialog;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.file.FileManage;
import com.soldaTo.http.HttpClientUtils;
import com.soldaTo.http.HttpUtils;
import com.soldaTo.media.MediaUtils;
import com.soldaTo.media.MusicMediaPlayer;
import com.soldaTo.xiaoju.activity.R;
import com.soldaTo.tinkle.TinkleControl;
import com.soldaTo.toast.ToastUtils;

import java.io.File;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MyCreateMusicAdapter extends BaseAdapter{
	private Activity activity;
	private String playPage;
	private List<MusicEntity> list;
	private ViewHolder viewHolder = null;
	/**
	 * Index of the expanded row, compared with each position in getView; -1 means every row is
	 * drawn collapsed.
	 */
	private int playItem = -1;
	private MediaUtils mediaUtils;
	/**
	 * Whether playback counts as running; setPlayPosition resets it to true and the expanded row's
	 * checkbox shows it.
	 */
	private boolean playState = true;
	private DBManage dbManage;
	/**
	 * Set each time getView binds the row at playItem, so progress updates reach that row; null
	 * until such a row is first bound.
	 */
	private TextView textProgressView;
	/**
	 * The index chosen from these labels is passed as whichItem to setSystemTinkle, so 0, 1 and 2
	 * follow this order.
	 */
	private String[] mediaSuperItem = {"来电铃声","短信铃声","闹钟铃声"};
	private AlertDialog.Builder superDialog;
	/**
	 * Reset to 0 whenever the set-as dialog opens, matching its preselected choice, then updated
	 * as the user picks.
	 */
	private int whichItem=0;
	private boolean mWasGetContentIntent = false;
	public MusicMediaPlayer mediaPlayer;
	/**
	 * mediaUtils is fetched as a singleton and supplies the play history used to colour collapsed
	 * rows.
	 */
	public MyCreateMusicAdapter(Activity activity, List<MusicEntity> list,
			MusicMediaPlayer mediaPlayer,DBManage dbManage,String playPage) {

		this.activity = activity;
		this.playPage=playPage;
		this.dbManage=dbManage;
		this.list = list;
		mediaUtils=MediaUtils.getInstance(activity);
		this.mediaPlayer= mediaPlayer;
	}

	public void updateList(List<MusicEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Always sets playState back to true, so a newly selected row shows its checkbox checked;
	 * passing -1 collapses all rows.
	 */
	public void setPlayPosition(int position) {
		playState = true;
		playItem = position;
		notifyDataSetChanged();
	}
	/**
	 * position -1 is ignored; any other value must be a valid list index because list.get is
	 * called on it. When loading starts, the cached progress text is reset to "0:00" before the
	 * spinner appears.
	 */
	public void setLoadingState(int position , boolean state){
		if(position != -1){
			if(state){
				if(textProgressView != null){
					textProgressView.setText("0:00");
				}
			}
			MusicEntity musicEntity = list.get(position);
			musicEntity.setLoading(state);
			notifyDataSetChanged();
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
	 * Ids are plain positions, so after a delete the ids of the following rows shift down by one.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only when a
	 * row view is first inflated.
	 */
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final MusicEntity musicEntity = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(
					R.layout.my_create_music_item, null);
			viewHolder.textTotalTime = (TextView) view
					.findViewById(R.id.textTotalTime);
			viewHolder.mProgressBar = (ProgressBar) view
					.findViewById(R.id.mProgressBar);
			
			viewHolder.textSinger = (TextView) view
					.findViewById(R.id.textSinger);
			viewHolder.textPlayCount = (TextView) view
					.findViewById(R.id.textPlayCount);

			viewHolder.textProgress = (TextView) view
					.findViewById(R.id.textProgress);
			
			viewHolder.textName = (TextView) view.findViewById(R.id.textName);
			
			viewHolder.textMediaEdit = (TextView)view.findViewById(R.id.textMediaEdit);		
			viewHolder.textSuper = (TextView)view.findViewById(R.id.textSuper);
			viewHolder.textPosition  = (TextView) view.findViewById(R.id.textPosition);
			viewHolder.textMediaDel = (TextView)view.findViewById(R.id.textMediaDel);
			viewHolder.textUPload = (TextView)view.findViewById(R.id.textUPload);
			
			viewHolder.checkPlayControl = (CheckBox) view
					.findViewById(R.id.checkPlayControl);
			viewHolder.relativeSuper = (RelativeLayout) view.findViewById(R.id.relativeSuper);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
	    final String mediaTitle=musicEntity.getTitle();
		viewHolder.textTotalTime.setCompoundDrawablePadding(10);
		/** 选中行 */
		if (playItem == position) {
			viewHolder.textTotalTime.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.down_ico, 0);
			viewHolder.relativeSuper.setVisibility(View.VISIBLE);
			textProgressView = viewHolder.textProgress;
			
			viewHolder.textPosition.setVisibility(View.GONE);
			
			Log.w("nnn","选择"+playState);
			// While the entity is loading, the spinner takes the checkbox's place; once loading
			// ends, the checkbox reappears showing playState.
			if(musicEntity.isLoading()){
				viewHolder.mProgressBar.setVisibility(View.VISIBLE);
				viewHolder.checkPlayControl.setVisibility(View.GONE);
			}else{
				viewHolder.mProgressBar.setVisibility(View.GONE);
				viewHolder.checkPlayControl.setChecked(playState);
				viewHolder.checkPlayControl.setVisibility(View.VISIBLE);
			}
			viewHolder.relativeSuper.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textProgress.setText("");
			viewHolder.mProgressBar.setVisibility(View.GONE);
			// Collapsed rows show a 1-based index, so position 0 displays "1", in the highlight
			// colour if the title is in the play history.
			if (mediaUtils.getPlayHistory().contains(mediaTitle)) {
				viewHolder.textPosition.setTextColor(activity.getResources()
						.getColor(R.color.color_F2393A));
			} else {
				viewHolder.textPosition.setTextColor(activity.getResources()
						.getColor(R.color.color_787881));
			}
			viewHolder.textTotalTime.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.up_ico, 0);
			viewHolder.relativeSuper.setVisibility(View.GONE);
			viewHolder.textPosition.setVisibility(View.VISIBLE);
			viewHolder.checkPlayControl.setChecked(false);
			viewHolder.textPosition.setText(""+(position + 1));
			viewHolder.checkPlayControl.setVisibility(View.GONE);
			viewHolder.relativeSuper.setVisibility(View.GONE);
		}
		// Pages "4" and "6" hide the play count; page "5" also hides upload and set-as and formats
		// time with the local-music formatter; every other page uses the default formatter.
		if(playPage.equals("6") || playPage.equals("4")){
			viewHolder.textPlayCount.setVisibility(View.GONE);
			viewHolder.textTotalTime.setText(DateUtil.getMusicCorPlayTime((int)musicEntity.getTime()));
		}else if(playPage.equals("5")){
			viewHolder.textPlayCount.setVisibility(View.GONE);
			viewHolder.textUPload.setVisibility(View.GONE);
			viewHolder.textSuper.setVisibility(View.GONE);
			viewHolder.textTotalTime.setText(DateUtil.getLocalMusicCorPlayTime((int)musicEntity.getTime()));
		}else{
			viewHolder.textTotalTime.setText(DateUtil.getMusicCorPlayTime((int)musicEntity.getTime()));
		}
		
		viewHolder.textPlayCount.setText(musicEntity.getPlayCount());
		viewHolder.textName.setText(mediaTitle);
		viewHolder.textSinger.setText(musicEntity.getSinger());
		// Listeners are set again on every bind, replacing the previous ones, so each click acts
		// on this binding's position and entity.
		viewHolder.checkPlayControl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips playState and pauses or resumes the shared player to match; the checkbox's
				// own checked state toggles alongside.
				if (playState) {
					playState = false;
					mediaPlayer.pauseMedia();
				} else {
					playState = true;
					mediaPlayer.startMedia();
				}
			}
		});
		viewHolder.textUPload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					// Upload runs only when the entity's file exists; token, author, title, play
					// time and the file itself go out as one multipart POST, and any exception
					// shows a failure toast.
					String playMediaPath = musicEntity.getUrl();
					if (playMediaPath != null
							&& FileManage.isFileExists(playMediaPath)) {
						LoadingDialog.showDialog(null, "上传中...", activity);
						AjaxParams params = new AjaxParams();
						params.put("token",LoginAccount.getInstance().getToken());
						params.put("author",musicEntity.getSinger());
						params.put("title",mediaTitle);
						params.put("playtime",""+musicEntity.getTime());
						File file = new File(playMediaPath);
						params.put("uploadedfile",file);
						HttpClientUtils.httpPostRequest(
								HttpUtils.UrlAddress.MUSIC_FILE_UPLOAD,
								params);
					} else {
						ToastUtils.showToast("音乐文件不存在!");
					}
				}catch(Exception e){
					ToastUtils.showToast("上传失败!");
				}
				
			}
		});
		viewHolder.textMediaDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				superDialog=new AlertDialog.Builder(activity);
				superDialog.setTitle("温馨提示!");
				superDialog.setMessage("是否删除此制作?");
				superDialog.setNegativeButton("取消", null);
				superDialog.setNeutralButton("删除",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
								int which) {
							// Playback stops before anything is removed; the database record is
							// deleted by title, the row is removed from the list, and
							// setPlayPosition(-1) collapses the panel and refreshes the list.
							mediaPlayer.stopMedia();
							dbManage.delCreate(musicEntity.getTitle());
							list.remove(position);
							setPlayPosition(-1);
							dialog.dismiss();
						}
					});
			superDialog.show();
			}
		});
		viewHolder.textSuper.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				whichItem=0;
				superDialog=new AlertDialog.Builder(activity);
				superDialog.setTitle("设置为");
				// Choice 0 starts selected, matching whichItem's reset above; each tap records the
				// picked index.
				superDialog.setSingleChoiceItems(mediaSuperItem, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						whichItem=which;
					}
				});
				superDialog.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
								int which) {
						// The file is checked again on confirm, so a file removed while the dialog
						// was open shows a toast instead of being set.
						String playMediaPath = musicEntity.getUrl();
						if (playMediaPath != null
								&& FileManage.isFileExists(playMediaPath)) {
							TinkleControl tinkleControl = new TinkleControl(activity);
							tinkleControl.setSystemTinkle(playMediaPath, whichItem);
						} else{
							ToastUtils.showToast("音乐文件不存在!");
						}
						}
					});
			    superDialog.setNegativeButton("取消", null);
		    	superDialog.show();
			}
		});
		viewHolder.textMediaEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Editing requires a login; without one the user gets a toast and is sent to
				// LoginActivity.
				if (MusicMediaAppliection.getInstance().isLogin()){
					String playMediaPath = musicEntity.getUrl();
					if(playMediaPath != null && FileManage.isFileExists(playMediaPath)){
						 // Playback from the MusicMediaPlayer singleton is stopped before the
						 // editor opens, and the file path travels as the intent's data URI.
						 MusicMediaPlayer.getInstance(activity).stopMedia();
		                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(playMediaPath));
		                    intent.putExtra("was_get_content_intent", mWasGetContentIntent);
		                    intent.putExtra("singer", musicEntity.getSinger());
		                    intent.putExtra("musicName", musicEntity.getTitle());
		                    intent.setClass(activity, MusicRedactActivity.class);
		                    // Request code 1 lets the activity recognise the editor's result in
		                    // onActivityResult.
		                    activity.startActivityForResult(intent, 1);
				     }else{
				    	 ToastUtils.showToast("编辑出错!");
				     }
				}else{
					ToastUtils.showToast("请登录!");
					Intent intent = new Intent();
					intent.setClass(activity,LoginActivity.class);
					activity.startActivity(intent);
				}
				
			}
		});
		return view;
	}

	/**
	 * Writes the formatted progress into the cached view of the expanded row only; before any
	 * expanded row has been bound, the update is dropped.
	 */
	public void onMediaProgress(int currentPosition, String formatProgress) {
		if (textProgressView != null) {
			System.out.println(formatProgress);
			textProgressView.setText(formatProgress);
		}
	}

	/**
	 * A prepared track expands its row and resets playState to true through setPlayPosition.
	 */
	public void onMediaPrepared(MediaPlayer mp, int playPosition,
			String curPlayPage) {
		setPlayPosition(playPosition);
	}

	/**
	 * Holds one row's child views so recycled rows skip the lookups; getView stores it as the row
	 * view's tag.
	 */
	class ViewHolder {
		TextView textTotalTime, textName;
		TextView textProgress;
		TextView textPlayCount, textSinger;
		ProgressBar mProgressBar;
		CheckBox checkPlayControl;
		RelativeLayout relativeSuper;
		TextView textMediaEdit,textSuper,textMediaDel,textPosition,textUPload;
	}

}
