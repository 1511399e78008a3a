/*
 * Holds one shared progress dialog in a static field, so one caller can show it and any other
 * caller can later dismiss it through cancelDialog.
 */
package com.soldaTo.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 
 * @Title: LoadingDialog.java 
 * @Description: 加载中等待
 */
public class LoadingDialog {
	private static ProgressDialog dialog;
	
	
	public static void showDialog(Context context){
		dialog = ProgressDialog.show(context, "温馨提示!", "加载中请稍候...");
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public static void showDialog(String title,String message,Context context){
		dialog = new ProgressDialog(context);
		dialog.setCancelable(true);
		if(title!=null){
			dialog.setTitle(title);
		}
		if(message!=null){
			dialog.setMessage(message);
		}
		dialog.show();
	}
	
	public static void cancelDialog(){
		if(dialog!=null){
			dialog.dismiss();
			// Clearing the field makes a repeated cancelDialog do nothing instead of dismissing
			// the same dialog again.
			dialog = null;
		}
	}
}
