/*
 * Intent action strings shared by senders and receivers of media broadcasts;
 * MediaChangeBaseActivity registers the first four, and sender and filter must use the same
 * constant.
 */
package com.soldaTo.broadcast;

public class BroadcastConfig {

	/** 音乐切换 */
	public static final String ACTION_MEDIA_PAGE_CHANGE="action.media.page.change";
	/** 播放音乐 */
	public static final String ACTION_MEDIA_PLAY_START="action.media.play.start";
	/** 音乐切换 */
	public static final String ACTION_MEDIA_PLAY_CHANGE="action.media.play.change";
	/** 播放进度改变 */
	public static final String ACTION_MEDIA_PLAY_POSITION="action.media.play.position";
/** 最新歌曲列表动态监听 */
	public static final String ACTION_UPDATE_MUSIC_LIST="action.update.music.list";
}
