/*
 * Turns server JSON strings into MusicEntity lists and checks response status fields. The two
 * parse methods throw on any missing key or malformed input and leave handling to the caller. The
 * two status checks catch everything, show a toast and return false.
 */
package com.soldaTo.json;

import com.soldaTo.application.MusicMediaAppliection;
import com.soldaTo.db.DBManage;
import com.soldaTo.entity.MusicEntity;
import com.soldaTo.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParse {

	public  List<MusicEntity> parseNewMusicList(String con) throws Exception{
		JSONObject jsonObject = new JSONObject(con);
		// The "data" value is read as a string and parsed again as an array, so the list must sit
		// under that key.
		JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
		List<MusicEntity> list = new ArrayList<MusicEntity>();
		// Used for each item to set the collect flag by looking up the track title.
		DBManage dbManage = new DBManage(MusicMediaAppliection.getInstance().getContext());
		
		for (int i = 0; i < jsonArray.length(); i++) {
			MusicEntity musicEntity = new MusicEntity();
			JSONObject object = jsonArray.getJSONObject(i);
			musicEntity.setAddtime(object.getString("addtime"));
			// Album and singer both come from "author", and name and title both come from "title".
			musicEntity.setAlbum(object.getString("author"));
			musicEntity.setId(object.getString("id"));
			musicEntity.setName(object.getString("title"));
			musicEntity.setPlayCount(object.getString("playnum"));
			musicEntity.setSinger(object.getString("author"));
			musicEntity.setTime(object.getLong("playtime"));
			musicEntity.setTitle(object.getString("title"));
			musicEntity.setCollect(dbManage.isCollect(object.getString("title")));
			musicEntity.setUrl(object.getString("filepath"));
			list.add(musicEntity);
		}
		return list;
	}
	public  List<MusicEntity> parseSearchMusic(String con) throws Exception{
		List<MusicEntity> list = new ArrayList<MusicEntity>();
		JSONObject jsonObject = new JSONObject(con);
		// Search responses nest the array string under data.info.
		JSONObject obj = jsonObject.optJSONObject("data");
		String data = obj.optString("info");
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			MusicEntity musicEntity = new MusicEntity();
			// No url is set for search entries; MusicMediaPlayer requests one by hash before
			// playing them.
			musicEntity.setSearch(true);
			musicEntity.setTitle(object.getString("filename"));
			musicEntity.setName(object.getString("filename"));
			String singer = object.getString("singername");
			// An empty singer name is replaced by a fixed placeholder, which the line below also
			// copies into the album.
			if(singer.equals("")){
				musicEntity.setSinger("未知艺术家");
			}else{				
				musicEntity.setSinger(object.getString("singername"));
			}
			musicEntity.setSize(object.getLong("filesize"));
			musicEntity.setTime(object.getLong("duration"));
			musicEntity.setId(object.getString("hash"));
			musicEntity.setHash(object.getString("hash"));
			musicEntity.setAlbum(musicEntity.getSinger());
			list.add(musicEntity);
		}
		return list;
	}
	public static boolean isSuccess(String con){
		boolean issuccess = false;
		try{
			JSONObject jsonObject = new JSONObject(con);	
			// Success means the "code" field reads "0"; any other value shows the server's "msg"
			// text and returns false.
			if(jsonObject.getString("code").equals("0")){
				issuccess = true;
			}else{
				ToastUtils.showToast(jsonObject.getString("msg"));
			}
		}catch(Exception e){
			ToastUtils.showToast(e.getMessage());
		}
		return issuccess;
	}
	public static boolean isSuccessSearch(String con){
		boolean issuccess = false;
		try{
			JSONObject jsonObject = new JSONObject(con);	
			// The search service has its own convention: "status" must be "1", and the failure
			// text comes from "error".
			if(jsonObject.getString("status").equals("1")){
				issuccess = true;
			}else{
				ToastUtils.showToast(jsonObject.getString("error"));
			}
		}catch(Exception e){
			ToastUtils.showToast(e.getMessage());
		}
		return issuccess;
	}
	
}
