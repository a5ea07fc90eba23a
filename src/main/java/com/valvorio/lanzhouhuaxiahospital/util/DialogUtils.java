/*
 * Shows a titleless dialog whose whole content is the given view, and returns it so the caller can
 * dismiss it later.
 */
package com.valvorio.lanzhouhuaxiahospital.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * 弹出框
 */
public class DialogUtils {
	/**
	 * 弹出显示view的对话框
	 * @param canceledOnTouchOutside 点击外部是否关闭
	 */
	public static Dialog show(Activity activity, View view, boolean canceledOnTouchOutside) {
		Dialog dialog = new Dialog(activity);
		// Must come before setContentView; Android rejects window feature requests once content is
		// added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
		return dialog;
	}
}
