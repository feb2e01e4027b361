/*
 * Hosts a WebView that loads a fixed start page only when the device reports an active, available
 * network; otherwise a one-button dialog appears whose button ends the process. Clicked links stay
 * in the WebView, except those containing the promotion redirect marker, which go to an external
 * viewer. Back walks WebView history, and once history is empty it opens a two-button exit dialog.
 * Two overlay images are hidden: one when a page finishes loading, the other five seconds after a
 * connected start.
 */
package hi.ibaoyou.ga;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2 extends Activity {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int APP_EXIT = 1;

	WebView myWebView = null;
	/**
	 * Set to the URL of each page as it finishes loading.
	 */
	String nowUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c2);
		
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null result means no active network; returning here skips the WebView setup and the
		// five-second timer, so no page loads.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			showCustomMessageOK("温馨提示", "网络异常，请打开您的网络连接后重试！");
			return;
		} 
		
		// onCreate already runs on the UI thread, so this runnable executes immediately.
		runOnUiThread(new Runnable(){
			public void run(){
				myWebView = findViewById(R.id.webView1);
				myWebView.getSettings().setJavaScriptEnabled(true);
				myWebView.setWebViewClient(new WebViewClient(){
						// Sends a HEAD request and returns its status code, or -1 if the request
						// throws an IOException.
						private int getRespStatus(String zurl){
							int nResp = -1;
							try{
								HttpHead lreq = new HttpHead(zurl);
								HttpClient lresc = new DefaultHttpClient();
								HttpResponse lresp = lresc.execute(lreq);
								nResp = lresp.getStatusLine().getStatusCode();
							}catch(IOException e){
							}
							return nResp;
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
							// Stops the failed load and shows the exit-only dialog.
							myWebView.stopLoading();
							showCustomMessageOK("温馨提示", "网络异常，请打开您的网络连接后重试！");
						}

						@Override
						public void onPageFinished(WebView view, String url){
							nowUrl = url;
							// Hides the first overlay image as soon as any page finishes.
							findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
						}

						// 推广跳转链接交给外部浏览器，其余链接留在本 WebView 内打开
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url){
							// Because the test is greater than 0, the marker must appear after the
							// first character; in a full URL it always follows the scheme.
							if (url.indexOf("redirect.simba") > 0){
								Uri uri = Uri.parse(url);  
					            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					            startActivity(it);  
							}else{
								view.loadUrl(url);
							}
							// Returning true for every URL means the WebView never loads a link by
							// itself; non-promotion links are loaded explicitly above.
							return true;
						}
					});
				if(myWebView!=null){
					myWebView.loadUrl("http://portal.example/index.php");
				}
			}
		});
		// Hides the second overlay image 5000 ms later, whether or not a page has loaded.
		new Handler().postDelayed(new Runnable(){
				public void run(){
					findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
				}
			}, 5000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
                WebView m_webView = findViewById(R.id.webView1);
		boolean ret = true;
		// Back with history goes back one page; Back with no history on its first press shows the
		// exit dialog; repeated Back events and all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()){
			m_webView.goBack();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(APP_EXIT);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret; 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == APP_EXIT){
			// Builds and shows the custom dialog here, so null is returned to the framework.
			showCustomMessage("客官慢走", "亲，不再看看吗？");
		}
		return null;
	}

	/**
	 * Returns false for a null context or when no active network exists.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Two-button dialog: cancel only dismisses it, while OK dismisses it and kills this app's own
	 * process.
	 */
	private void showCustomMessage(String pTitle, String pMsg){
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);  
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		lDialog.setContentView(R.layout.r_okcanceldialogview);  
		((TextView)lDialog.findViewById(R.id.dialog_title)).setText(pTitle);  
		((TextView)lDialog.findViewById(R.id.dialog_message)).setText(pMsg);
		lDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});
		lDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					lDialog.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());
					C2.this.finish();
				}
			});
		lDialog.show();
	}

	/**
	 * Same layout pattern with a single OK button that ends the process.
	 */
	private void showCustomMessageOK(String pTitle, String pMsg){
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);  
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		lDialog.setContentView(R.layout.r_okdialogview);  
		((TextView)lDialog.findViewById(R.id.dialog_title)).setText(pTitle);  
		((TextView)lDialog.findViewById(R.id.dialog_message)).setText(pMsg);
		lDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					lDialog.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());
					C2.this.finish();
				}
			});
		lDialog.show();
	}
}
