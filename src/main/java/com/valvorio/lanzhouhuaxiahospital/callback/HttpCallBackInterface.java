/*
 * Receives a request's outcome: the response body, or an error description.
 */
package com.valvorio.lanzhouhuaxiahospital.callback;

/**
 * 网络请求回调
 */
public interface HttpCallBackInterface {
	void onSuccess(String result);

	void onFailure(String errorID);
}
