/*
 * Looks up a view by id within the given view; returns null when none matches.
 */
package com.valvorio.lanzhouhuaxiahospital.util;

import android.view.View;

/**
 * 控件查找
 */
public class ViewUtil {
	/**
	 * 在view中查找id对应的控件
	 */
	public static View find(View view, int id) {
		return view.findViewById(id);
	}
}
