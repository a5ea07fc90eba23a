/*
 * Shows one chat page in a WebView, loading the url that MainActivity passes in the talkUrl extra.
 * Phone and QQ chat links are handled as in MainActivity. A repeat of the last url is handed back
 * to the WebView instead of opening another activity. MobclickAgent page tracking wraps onResume
 * and onPause.
 */
package com.valvorio.lanzhouhuaxiahospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvorio.lanzhouhuaxiahospital.R;
import com.valvorio.lanzhouhuaxiahospital.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 对话页面
 */
public class TalkActivity extends Activity {
	private WebView indexWb;// 对话页wb
	String lastUrl = "";// 记录上次打开的url判断是否一样
	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses the main layout, so the WebView is found by the same id.
		View view = View.inflate(this, R.layout.activity_main, null);
		setContentView(view);
		indexWb = (WebView) ViewUtil.find(view, R.id.index_wb);
		WebSettings webSettings = indexWb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true); //设置显示缩放按钮
		// In the shown code, talkUrl is set only by MainActivity's WebView client.
		String url=getIntent().getStringExtra("talkUrl");
		indexWb.loadUrl(url);
		indexWb.setWebViewClient(new webViewClient());
	}
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")&&url.contains("tel:")){ 
				String phone=url.substring(url.indexOf("tel:")+"tel:".length());//拨打电话
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
			else if(url.contains("http://wpa.qq.com/msgrd?")){
				String qqNumber="";
				String[] urls = url.split("[?]");
				for(String arg:urls[1].split("&")){
					if(arg.contains("uin=")){
						qqNumber=arg.substring(arg.indexOf("uin=")+"uin=".length());
					}
				}
				Intent QQChat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qqNumber));
				startActivity(QQChat);
			}else{
				Log.e("url000xxx", url);
				// The length check keeps an empty lastUrl from matching. A url containing the last
				// one returns false so the WebView loads it itself; otherwise it is recorded and
				// loaded in place unless it is a QQ chat link.
				if(lastUrl.length()>0&&url.contains(lastUrl)){
					return false;
				}else{
					lastUrl=url;
					if(!url.contains("mqqwpa://im/chat?")){
						view.loadUrl(url);
					}
				}
			}
			// true stops the WebView's own loading for the dial, QQ and newly recorded cases.
			return true;
		}
	}
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TalkActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TalkActivity");
		MobclickAgent.onPause(this);
	}
}
