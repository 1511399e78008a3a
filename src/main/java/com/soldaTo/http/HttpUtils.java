/*
 * Gathers the endpoint URLs in one place: a base API address and two music search addresses. Each
 * one can be overridden by a JVM system property and otherwise falls back to a built-in default,
 * and UrlAddress joins fixed API paths to that base.
 */
package com.soldaTo.http;

/**
 * 
 * @Title: HttpUtils.java 
 * @Description: 网络请求地址
 * 
 */
public class HttpUtils {
	
	/**
	 * Read once during class initialisation, so the property must be set before HttpUtils is first
	 * used.
	 */
	private static final String HostIP = System.getProperty("xiaoju.api", "http://203.0.113.10/kuailing/api/");//公网
	
	//酷狗音乐搜索接口
	public static final String MusicSearchHost = System.getProperty("xiaoju.search", "http://mobilecdn.kugou.com") + "/api/v3/search/song";
	
	/**
	 * 根据音乐名字查询到URL
	 */
	public static final String MusicSearchMusicAddess = System.getProperty("xiaoju.songinfo", "http://m.kugou.com") + "/app/i/getSongInfo.php";
	
	
	/**
	 * Each address is the base read at initialisation plus a fixed path, so a single property
	 * override moves all of them together.
	 */
	public class UrlAddress{
		/**
		 * 用户名登入
		 */
		public static final String USER_LOGIN = HostIP + "user/login.php";
		/**
		 * 忘记密码
		 */
		public static final String FORGET_PASSWORD = HostIP + "user/findpass.php";
		/**
		 * 注册接口
		 */
		public static final String REGISTER_USER = HostIP + "user/register.php";
		/**
		 * 获取音乐列表
		 */
		public static final String GET_MUSIC_LIST = HostIP + "music/list.php";
		/**
		 * 添加音乐播放数量
		 */
		public static final String ADD_MUSIC_PLAY_COUNT = HostIP + "music/play.php";
		/**
		 * 上传酷编文件
		 */
		public static final String MUSIC_FILE_UPLOAD = HostIP + "my/makeadd.php";
		/**
		 * 用户对音乐进行收藏设置
		 */
		public static final String USER_COLLECT = HostIP + "my/favset.php";
		/**
		 * 用户获取对应音乐是否收藏数据
		 */
		public static final String USER_COLLECT_LIST = HostIP + "my/favlist.php";
	}
}
