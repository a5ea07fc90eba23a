/*
 * Hosts the app's main page in a WebView and checks for a newer package at startup. onCreate calls
 * initUpdate, which posts the installed version code. A JSON reply with code 200 either reuses a
 * downloaded APK whose MD5 matches or starts a thread that runs download. Each path, and a failed
 * request, ends by sending what 1 to handler, which shows a dialog offering to install the file at
 * updateFilePath. The WebView client sends repeated links to TalkActivity, and the back key walks
 * page history before a two-press exit.
 */
package com.valvorio.lanzhouhuaxiahospital.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvorio.lanzhouhuaxiahospital.R;
import com.valvorio.lanzhouhuaxiahospital.callback.HttpCallBackInterface;
import com.valvorio.lanzhouhuaxiahospital.manager.HttpManager;
import com.valvorio.lanzhouhuaxiahospital.util.DialogUtils;
import com.valvorio.lanzhouhuaxiahospital.util.HandlerUtils;
import com.valvorio.lanzhouhuaxiahospital.util.ParseApkMd5;
import com.valvorio.lanzhouhuaxiahospital.util.ToastUtil;
import com.valvorio.lanzhouhuaxiahospital.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends Activity {
	private WebView indexWb;// 主页wb
	private String webUrl="http://app.portal.example/";
	private String updateUrl ="http://update.vendor.example/gh/api/api_down.php";

	/**
	 * The handler is created with the activity on the main thread, so a message sent from the
	 * download thread is handled there; only what 1 is acted on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				final View showUpdateView = View.inflate(getApplicationContext(), R.layout.showupdatedialog, null);
				
				final Dialog showUpdateDialog = DialogUtils.show(MainActivity.this, showUpdateView, false);
				showUpdateDialog.setCancelable(false);
				showUpdateDialog.show();
				
				TextView updateContent = (TextView) ViewUtil.find(showUpdateView,R.id.genera_dialog_layout_content_text);
				TextView cancelTV = (TextView) ViewUtil.find(showUpdateView,R.id.genera_dialog_layout_cancel_button);
				TextView confirmTV = (TextView) ViewUtil.find(showUpdateView,R.id.genera_dialog_layout_confirm_button);
				
				updateContent.setText(updateContentInfo);
				cancelTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUpdateDialog.dismiss();// 取消弹出框
					}
				});
				confirmTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The system package installer is started only if the saved APK is still
						// on disk; the dialog closes either way.
						File f=new File(updateFilePath);
						if(f.exists()){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(f),
									"application/vnd.android.package-archive");
							MainActivity.this.startActivity(intent);
						}
						showUpdateDialog.dismiss();// 取消弹出框
					}
				});

			}
		};
	};
	/**
	 * Both fields are filled by downLoadUpdate from the server reply and read when the dialog is
	 * built.
	 */
	private String updateContentInfo="";
	private String updateFilePath="";
	String lastUrl = "";// 记录上次打开的url判断是否一样
	private long exitTime = 0; // 点击第一次弹出toast的时间
	private long  confirmExitTime= 0;// 点击第二次弹出toast's时间
	private boolean exit = false;// 如果两次点击的时间间隔小于两秒则退出
	/**
	 * This counter is shared by every recursive download call and is never reset, so it limits
	 * attempts for the whole activity instance.
	 */
	private int downloadTimes = 0;// 更新文件的下载次数
	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The update check starts before the layout and first page load are set up.
		initUpdate();
		MobclickAgent.updateOnlineConfig(this);
		View view = View.inflate(this, R.layout.activity_main, null);
		setContentView(view);
		indexWb = (WebView) ViewUtil.find(view, R.id.index_wb);
		WebSettings webSettings = indexWb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true); //设置显示缩放按钮
		indexWb.loadUrl(webUrl);
		indexWb.setWebViewClient(new webViewClient());
	}
	/**
	 * 实现更新
	 */
	private void initUpdate() {
		getVersion();
		// HttpManager posts the parameter code holding the current version code; onSuccess passes
		// the raw body to downLoadUpdate.
		HttpManager.getInstance().post(updateUrl, new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				downLoadUpdate(result);
			}
			@Override
			public void onFailure(String errorID) {
				// A failed check still posts what 1, so the dialog shows whatever
				// updateContentInfo and updateFilePath currently hold.
				HandlerUtils.sendEmpty(handler, 1);
			}
		}, "code",""+getVersion());
	}
	/**
	 * 下载文件更新
	 * @param result
	 */
	protected void downLoadUpdate(String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			// A reply without code 200 shows no dialog. A missing field throws before either
			// stored value changes, and the error is only logged.
			if(jsonObject.getInt("code")==200){
				final String downLoadUrl = jsonObject.getString("downLoadUrl");
				final String packetName =jsonObject.getString("packetName");
				final String md5=jsonObject.getString("md5");
				updateContentInfo= jsonObject.getString("updateContentInfo");
				// getName keeps only the last path segment, e.g. packetName "apk/app_2.apk" gives
				// the external storage root plus "/app_2.apk".
				updateFilePath=Environment.getExternalStorageDirectory()+"/"+new File(packetName).getName();
				File f=new File(updateFilePath);
				// An existing file whose MD5 equals the advertised one skips the download and goes
				// straight to the dialog.
				if(f.exists()&&ParseApkMd5.getFileMD5(f).equals(md5)){
					HandlerUtils.sendEmpty(handler, 1);
				}else{
					// download blocks on network I/O, so it runs on its own thread.
					new Thread(){
						public void run() {
							download(downLoadUrl, updateFilePath, packetName, md5);
						};
					}.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取当前版本号
	 * @return
	 */
	
	public int getVersion() {
		// The result stays 0 if the package lookup throws, and that 0 is then sent as the version
		// code.
		int i=0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")&&url.contains("tel:")){ 
				// Example: "tel:12345" dials 12345, the text after the first "tel:".
				String phone=url.substring(url.indexOf("tel:")+"tel:".length());//拨打电话
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}else if(url.contains("http://wpa.qq.com/msgrd?")){
				String qqNumber="";
				// The text after the first '?' is split on '&', and the value of the last
				// parameter containing uin= becomes the QQ number, e.g.
				// "...msgrd?v=3&uin=12345&site=qq" gives 12345.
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
				// A link containing the last url loaded here opens in TalkActivity. Any other link
				// is recorded and loaded in place unless it is a QQ chat link.
				if(url.contains(lastUrl)){
					Intent i=new Intent(getApplicationContext(), TalkActivity.class);
					i.putExtra("talkUrl", url);
					startActivity(i);
				}else{
					lastUrl=url;
					if(!url.contains("mqqwpa://im/chat?")){
						view.loadUrl(url);
					}
				}
			}
			// Returning true stops the WebView from loading the url itself; pages load only
			// through view.loadUrl above.
			return true;
		}
	}
	
	/** 返回键重写
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; the exit logic runs only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && indexWb.canGoBack()) { // 表示按返回键
			indexWb.goBack(); // 后退
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Trace: a first press at 10000 ms gives 0 - 10000 < 2000, so the toast shows, exit
			// becomes true and exitTime becomes 10000. A press at 11500 is 1500 ms later and calls
			// System.exit. A press at 13000 instead clears exit and restarts the timer without a
			// toast.
			confirmExitTime = System.currentTimeMillis();
			if (!exit) {
				if ((exitTime - confirmExitTime) < 2000) {
					ToastUtil.showInfo(this, getString(R.string.confirmExit));// 弹出退出Toast提示
					exit = true;
					exitTime=confirmExitTime;
				} 
			} else {
				if ((confirmExitTime - exitTime) < 2000) {
					System.exit(0);
				}else{
					exit = false;
					exitTime=confirmExitTime;
				}
			}
		}
		// Every back press is reported as handled, so the default back behaviour never finishes
		// the activity; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		// MobclickAgent page and session tracking is opened here and closed in onPause.
		super.onResume();
		MobclickAgent.onPageStart("MainActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 下载更新文件到本地，校验失败或出错时重新下载，最多下载三次
	 */
	private void download(String url,String filePath,String packName,String md5){
		DefaultHttpClient client=new DefaultHttpClient();
		HttpGet get=new HttpGet(url);
		// downSuccess is local, so when a retry succeeds only that inner call posts what 1, and
		// the outer calls return without a second message.
		boolean downSuccess=false;
		try {
			HttpResponse r=client.execute(get);
			// A status other than 200 ends the attempt with no retry and no dialog.
			if(r.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				InputStream is=r.getEntity().getContent();
				File file=new File(filePath);
				// An old file is removed so the new bytes start from an empty file.
				if(file.exists()){//如果文件已经存在就删除
					file.delete();
				}
				FileOutputStream out=new FileOutputStream(file);
				byte[] buffer=new byte[1024*8];
				int len=-1;
				while((len=is.read(buffer))!=-1){
					out.write(buffer,0,len);
					out.flush();
				}
				try {
					out.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The MD5 is compared ignoring case.
				if(ParseApkMd5.getFileMD5(file).equalsIgnoreCase(md5)){
					downSuccess=true;
				}else if(++downloadTimes<3){
					download(url, filePath, packName,md5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// After a thrown error the thread waits three seconds before retrying, using the
				// same counter.
				Thread.sleep(3000);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(++downloadTimes<3){
				download(url, filePath, packName, md5);
			}
		}
		if(downSuccess){
			HandlerUtils.sendEmpty(handler, 1);
		}
	}
}
