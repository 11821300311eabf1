/*
 * Shows a web page in a full-screen WebViewEx with a title bar and a back button. onCreate reads
 * the title and URL from the intent and passes the URL through BaseCommond.appendUrl. It then
 * configures the view and loads the page. Links open in the same view, and the back key walks back
 * through the page history before it closes the screen.
 */
package com.jaldedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belverel.view.WebViewEx;

import com.torvonix.util.BaseCommond;
import com.lansavio.android.R;

import java.net.URLDecoder;

public class WebviewActivity extends Activity implements View.OnClickListener{	
	private RelativeLayout  main;
	private TextView tv_title=null;
	private WebViewEx webView=null;
	private ProgressBar load_pb;
	
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		main = (RelativeLayout)getLayoutInflater().inflate(R.layout.webview, null);
		setContentView(main);
		load_pb=(ProgressBar)main.findViewById(R.id.load_pb);
		tv_title =(TextView)main.findViewById(R.id.tv_title);
		webView =(WebViewEx)main.findViewById(R.id.webview);
		
		View btnView=findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebviewActivity.this.finish();
			}
		});
		
		// The title extra must be present and is URL-decoded, so "a%20b" is shown as "a b".
		tv_title.setText(URLDecoder.decode(getIntent().getStringExtra("title")));
		url=getIntent().getStringExtra("url");
		url=BaseCommond.appendUrl(url);
		webViewInit();
		webView.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void webViewInit(){
		 WebSettings webSet = webView.getSettings();
	     // Pages are always fetched fresh rather than from the cache, with JavaScript and file
	     // access turned on.
	     webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
	     webSet.setJavaScriptEnabled(true);
	     webSet.setJavaScriptCanOpenWindowsAutomatically(true);
	     webSet.supportMultipleWindows();
	     webSet.setAllowFileAccess(true); 
	     webSet.setUseWideViewPort(true);
	     
		 webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		 webView.setVerticalScrollBarEnabled(true);
	     webView.setHorizontalScrollBarEnabled(false);
	     webView.setWebChromeClient(new WebChromeNotify());
	     webView.setWebViewClient(new webNotify());			
	}
	
	private class WebChromeNotify extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {	
		}
	}
	
	/**
	 * Shows the progress bar while a page loads and hides it when the page finishes.
	 */
	private class webNotify extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			load_pb.setVisibility(View.INVISIBLE);			 
		}		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			load_pb.setVisibility(View.VISIBLE);
		}	
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this view, and returning true stops the system from handing
            // it to another app.
            view.loadUrl(url);
            return true;
        }		
	}

	public void onClick(View v) {		
	}	
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the previous page while there is one, and only on the first page does it
		// close the screen; other keys return false and are not consumed.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
				System.gc(); 
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        String action=getIntent().getAction();
        // Only when the activity is finishing and was started with an action equal to this class
        // name does it open FlashActivity afterwards; other launches just close.
        if (isFinishing() && ("com.jaldedex.activity.WebviewActivity").equals(action)){
        	Intent i=new Intent(WebviewActivity.this,FlashActivity.class);
    		startActivity(i);
        }   
    }
	
}
