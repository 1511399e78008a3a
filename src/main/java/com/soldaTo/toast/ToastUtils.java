/*
 * Shows a short toast through the application's context, so a caller needs no Activity.
 */
package com.soldaTo.toast;

import android.widget.Toast;

import com.soldaTo.application.MusicMediaAppliection;

/**
 * 提示信息
 */
public class ToastUtils {

	public static void showToast(String msg) {
		Toast.makeText(MusicMediaAppliection.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
