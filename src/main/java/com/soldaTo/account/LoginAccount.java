/*
 * Keeps the signed-in user's id, phone, name, email and token in one lazily created shared
 * instance and mirrors them to the private preferences file named by SP_LOGIN_INFO. saveLoginInfo
 * writes the five values, then calls getLoginInfo to reload them into the fields and set the
 * application's login flag. clearLoginInfo nulls the fields, empties the file and clears the flag.
 */
package com.soldaTo.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaTo.application.MusicMediaAppliection;

import java.util.Map;

public class LoginAccount {

	public static final String SP_LOGIN_INFO = "loginInfo";
	
	
	private static LoginAccount loginAccount;
	/**
	 * Holds "1" until getLoginInfo loads a stored id or clearLoginInfo sets it to null.
	 */
	private String id = "1";
	private String phone;
	private String userName;
	private String email;
	private String token;
	private LoginAccount(){
		
	}
	public static LoginAccount getInstance(){
		if(loginAccount == null){
			loginAccount = new LoginAccount();
		}
		return loginAccount;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void clearLoginInfo(Context context) {
		MusicMediaAppliection.getInstance().setLogin(false);
		setId(null);
		setUserName(null);
		setPhone(null);
		setEmail(null);
		setToken(null);
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removing every key means a later getLoginInfo finds an empty file and reports logged
		// out.
		editor.clear();
		editor.commit();
	}

	public void getLoginInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN_INFO, Context.MODE_PRIVATE);
		Map<String,String> loginMap = (Map<String,String>) sharedPreferences.getAll();
		// Any stored key counts as logged in, even if some values are absent; absent keys are read
		// back as "".
		if(loginMap!=null && loginMap.size()>0){
			MusicMediaAppliection.getInstance().setLogin(true);
			// These key names must match the ones written in saveLoginInfo.
			setId(sharedPreferences.getString("uid", ""));
			setUserName(sharedPreferences.getString("username", ""));
			setPhone(sharedPreferences.getString("mobile", ""));
			setEmail(sharedPreferences.getString("email", ""));
			setToken(sharedPreferences.getString("token", ""));
			
		}else{
			MusicMediaAppliection.getInstance().setLogin(false);
		}
	}

	public void saveLoginInfo(Map<String,String> loginMap, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A key missing from loginMap gives null, and Android treats putString with null as
		// removing that key.
		editor.putString("uid", loginMap.get("uid"));
		editor.putString("mobile", loginMap.get("mobile"));
		editor.putString("username", loginMap.get("username"));
		editor.putString("email", loginMap.get("email"));
		editor.putString("token", loginMap.get("token"));
		editor.commit();
		// Reloads from the file just committed, so after saving a map with uid "42", getId()
		// returns "42" and the login flag is true.
		getLoginInfo(context);
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
