/*
 * Static helpers that format the current time and turn play lengths in seconds or milliseconds
 * into minute-and-second text. One helper also rounds a price to two decimals.
 */
package com.soldaTo.date;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	public static String getCurrentTime(String formart) {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(formart,
				Locale.getDefault());
		return sdf.format(d);
	}

	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}
	
	
	/**
	 * 将秒转换为 X分Y秒
	 * @param playTime
	 * @return
	 */
	public static String getMusicCorPlayTime(int playTime){
		// For 125 seconds, 125/60 = 2 and 125%60 = 5, which gives 2分5秒; seconds are not
		// zero-padded.
		return new StringBuilder(String.valueOf(playTime/60)).append("分").append(playTime%60).append("秒").toString();
	}
	
	/**
	 * 将秒转换为分钟:秒
	 * @param playTime
	 * @return
	 */
	public static String getMusicCorPlayTime(double playTime){
		int  musicTime=(int) playTime;
		// The cast truncates the fraction, so 65.9 gives 1:5 rather than 1:06.
		return new StringBuilder(String.valueOf(musicTime/60)).append(":").append(musicTime%60).toString();
	}
	
	public static double formatPrice(double f) {
		// Built from the double's decimal form, so 2.675 rounds to 2.68.
		BigDecimal b = new BigDecimal(Double.toString(f));
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 将毫秒转换为 X分Y秒
	 * @param playTime
	 * @return
	 */
	public static String getLocalMusicCorPlayTime(int playTime){
		// Milliseconds are first cut to whole seconds: 61999 gives 61, shown as 1分1秒.
		int seconds=playTime/1000;
		return new StringBuilder(String.valueOf(seconds/60)).append("分").append(seconds%60).append("秒").toString();
	}
	
	/**
	 * 将毫秒转换为分钟:秒
	 * @param playTime
	 * @return
	 */
	public static String musicProgressToPlayTime(int playTime){
		int seconds=playTime/1000;
		return new StringBuilder(String.valueOf(seconds/60)).append(":").append(seconds%60).toString();
	}
}
