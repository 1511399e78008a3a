/*
 * Plain data holder with accessors only and no logic or checks; album, addtime and size have
 * setters but no getters.
 */
package com.soldaTo.entity;

/**
 * 一首歌曲: 服务器列表、搜索结果、本地音乐与收藏/制作记录共用
 */
public class MusicEntity {

	private String id;
	private String name;
	private String title;
	private String singer;
	private String album;
	/**
	 * A web address for a net song; for a saved cut the tests read it back as the local file path
	 * that saveRange wrote.
	 */
	private String url;
	private String addtime;
	private String hash;
	private String playCount;
	/**
	 * Length in whole seconds: a cut from 10 to 40 reads back as 30.
	 */
	private long time;
	private long size;
	private boolean collect;
	private boolean search;
	private boolean loading;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getPlayCount() {
		return playCount;
	}
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public boolean isCollect() {
		return collect;
	}
	public void setCollect(boolean collect) {
		this.collect = collect;
	}
	public boolean isSearch() {
		return search;
	}
	public void setSearch(boolean search) {
		this.search = search;
	}
	public boolean isLoading() {
		return loading;
	}
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
