/*
 * Posts URL-encoded forms on a new background thread for each call, and reports the result through
 * the callback on that same thread, not the caller's. A callback that touches views therefore has
 * to hand off, for example through a Handler.
 */
package com.valvorio.lanzhouhuaxiahospital.manager;

import com.valvorio.lanzhouhuaxiahospital.callback.HttpCallBackInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求，在子线程中执行，结果在该线程回调
 */
public class HttpManager {
	/**
	 * Created eagerly and holds no state, so every post call is independent.
	 */
	private static final HttpManager instance = new HttpManager();

	public static HttpManager getInstance() {
		return instance;
	}

	/**
	 * 表单POST
	 * @param keysAndValues 参数名与参数值交替
	 */
	public void post(final String url, final HttpCallBackInterface callBack, final String... keysAndValues) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Arguments are taken two at a time, so an odd trailing key is dropped: (a, 1,
					// b) sends only a=1.
					for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
						params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
					}
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					int status = response.getStatusLine().getStatusCode();
					// The body is read before the status check, so a read failure also lands in
					// onFailure.
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status == HttpStatus.SC_OK) {
						callBack.onSuccess(body);
					} else {
						// Any status other than 200, including other 2xx codes, reports just the
						// code as text, for example "404".
						callBack.onFailure("" + status);
					}
				} catch (Exception e) {
					// Bad URLs, network errors and encoding errors all arrive as the exception's
					// toString text.
					callBack.onFailure(e.toString());
				}
			}
		}.start();
	}
}
