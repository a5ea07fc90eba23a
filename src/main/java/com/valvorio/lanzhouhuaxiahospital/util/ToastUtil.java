/*
 * Shows the given text in a short-duration toast for the given context.
 */
package com.valvorio.lanzhouhuaxiahospital.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {
	public static void showInfo(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
}
