/*
 * Reads device audio from MediaStore and stores or queries the current account's collected and
 * created songs in the two tables DBHelper defines. Every table query, insert and delete is scoped
 * by LoginAccount's current id, so rows saved under one account are not returned for another.
 * Titles serve as the lookup key for isCollect and both deletes. All instances share one helper,
 * and so one database.
 */
package com.soldaTo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class DBManage {

	private DBHelper helper = null;
	
	private Context context = null;
	
	public DBManage(Context context) {
		this.context = context;
		helper = DBHelper.getInseance(context);
	}
	/**
	 * Table names; they must match the create statements in DBHelper.onCreate.
	 */
	public final static String DB_COLLECT="collectMedia";
	/**用户创建的音乐*/
	public final static String DB_CREATE="createMedia";
	
	/**
	 * 获取sd卡音乐
	 * @return
	 */
	public  List<MusicEntity>  getSDCardMusics(){
		List<MusicEntity> list=new ArrayList<MusicEntity>();
		// Sorted by MediaStore's title key; the cursor holds every column of each external audio
		// item.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		while(cursor.moveToNext()){	
			MusicEntity m=new MusicEntity();
				String title = cursor.getString(cursor  
		                 .getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐标题  
		         String singer = cursor.getString(cursor  
		                 .getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 音乐艺术家  
		         // MediaStore marks a missing artist as <unknown>, which is replaced by a display
		         // label.
		         if ("<unknown>".equals(singer)) {  
		             singer = "未知艺术家";  
		         }  
		         m.setCollect(false);
	 		     String album = cursor.getString(cursor  
	 	                 .getColumnIndex(MediaStore.Audio.Media.ALBUM));  
	 		     long size = cursor.getLong(cursor  
	 	               .getColumnIndex(MediaStore.Audio.Media.SIZE));  
	 		     // MediaStore reports DURATION in milliseconds.
	 		     long time = cursor.getLong(cursor  
	 	               .getColumnIndex(MediaStore.Audio.Media.DURATION)); // 音乐时长 
	 		     String url = cursor.getString(cursor  
	 	                 .getColumnIndex(MediaStore.Audio.Media.DATA)); // 音乐路径
		        String name = cursor.getString(cursor  
		                 .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)); //文件名称
		         // Files whose display name ends in amr, aac or m4a are skipped. The check is
		         // case-sensitive, so a name ending in M4A is kept.
		         if(name.endsWith("amr")||name.endsWith("aac")||name.endsWith("m4a")){
		        	 continue;
		         }
		         m.setTitle(title);
		         m.setSinger(singer);
		         m.setAlbum(album);
		         m.setSize(size);
		         m.setTime(time);
		         m.setUrl(url);
		         m.setName(name);
		         list.add(m);	    
		}
		cursor.close();
		return list;
	}
	/**
	 * 收藏功能
	 */
	public void insertCollect(MusicEntity musicEntity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Each row is tagged with the logged-in account id so that the query and delete methods
		// can filter by it.
		values.put("userId", LoginAccount.getInstance().getId());
		values.put("title", musicEntity.getTitle());
		values.put("singer", musicEntity.getSinger());
		values.put("url", musicEntity.getUrl());
		values.put("playCount", musicEntity.getPlayCount());
		values.put("time", musicEntity.getTime());
		// collectTime is stored as milliseconds since the epoch.
		values.put("collectTime",System.currentTimeMillis());
		// If setTransactionSuccessful is not reached, endTransaction rolls the insert back and no
		// row is kept.
		db.beginTransaction();
		try {
			db.insert(DB_COLLECT, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		values.clear();
	}
	
	public void insertCreateMusic(String singer,String musicName,String url,String musicTime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", LoginAccount.getInstance().getId());
		values.put("title", musicName);
		// musicId is the insert time in milliseconds, so two inserts in the same millisecond share
		// an id.
		values.put("musicId", System.currentTimeMillis());
		values.put("singer", singer);
		values.put("url", url);
		values.put("time", musicTime);
		values.put("createTime",System.currentTimeMillis());
		db.beginTransaction();
		try {
			db.insert(DB_CREATE, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		values.clear();
	}
	/**
	 * 查询当前用户创建的音乐
	 * @return
	 */
	public List<MusicEntity> queryAllCreateMusic() {
		// getWritableDatabase opens the shared database, creating it on first use, even though
		// this method only reads.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<MusicEntity> list = new ArrayList<MusicEntity>();
		String sql = "select * from "+DB_CREATE+" where userId=?";
		// Only rows of the current account id are returned; with no matching rows the list is
		// empty.
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(LoginAccount.getInstance().getId())});
		while (cursor.moveToNext()) {
			MusicEntity musicEntity = new MusicEntity();
			musicEntity.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
			musicEntity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			musicEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			musicEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			// The entity id comes from musicId, the creation timestamp, not from the table's
			// autoincrement id.
			musicEntity.setId(cursor.getString(cursor.getColumnIndex("musicId")));
			list.add(musicEntity);
		}
		cursor.close();
		return list;
	}
	
	
	
	/**
	 * 查询收藏数据
	 * 
	 * @return
	 */
	public List<MusicEntity> queryAllCollect() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<MusicEntity> list = new ArrayList<MusicEntity>();
		String sql = "select * from "+DB_COLLECT+" where userId=?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(LoginAccount.getInstance().getId())});
		while (cursor.moveToNext()) {
			MusicEntity musicEntity = new MusicEntity();
			musicEntity.setPlayCount(cursor.getString(cursor.getColumnIndex("playCount")));
			musicEntity.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
			musicEntity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			musicEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			musicEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			// Rows from this table are flagged as collected, unlike device songs from
			// getSDCardMusics.
			musicEntity.setCollect(true);
			list.add(musicEntity);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询是否收藏
	 * 
	 * @return
	 */
	public boolean isCollect(String title) {
		boolean isCollect = false;
		// Any exception, including a failure to open the database, is swallowed and reported as
		// not collected.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "select * from "+DB_COLLECT+" where title=? and userId=?";
			// String.valueOf turns a null title into the text "null" instead of passing a null
			// argument.
			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(title), String.valueOf(LoginAccount.getInstance().getId())});
			// An empty result reads as an empty title and leaves isCollect false.
			String collectedTitle = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("title")) : "";
			cursor.close();
			if (!collectedTitle.equals("")) {
				isCollect = true;
			}

		} catch (Exception e) {

		}
		return isCollect;
	}
	/**
	 * 删除创建的音乐
	 * @param title
	 */
	public void delCreate(String title) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the current account's rows with this title are removed.
		db.delete(DB_CREATE, "title=? and userId=?", new String[] {title, String.valueOf(LoginAccount.getInstance().getId())});
	}
	/**
	 * 删除收藏
	 * @param title
	 */
	public void delCollect(String title) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the current account's rows with this title are removed.
		db.delete(DB_COLLECT, "title=? and userId=?", new String[] {title, String.valueOf(LoginAccount.getInstance().getId())});
	}
}
