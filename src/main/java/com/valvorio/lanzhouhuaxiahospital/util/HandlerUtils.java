/*
 * Queues a message carrying only a what code on the handler's looper thread.
 */
package com.valvorio.lanzhouhuaxiahospital.util;

import android.os.Handler;

/**
 * Handler消息
 */
public class HandlerUtils {
	/**
	 * 发送空消息
	 */
	public static void sendEmpty(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}
}
