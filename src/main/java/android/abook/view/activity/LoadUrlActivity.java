/*
 * Shows one fixed web page in a WebView under a title bar, with a progress bar that is hidden when
 * the page finishes loading. Links with a "tel:" scheme are handed to the system as a VIEW intent,
 * and other links load in the same view. The return button closes the activity.
 */
package android.abook.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.android.R;

public class LoadUrlActivity extends Activity implements View.OnClickListener {
	WebView web;
	Button returnButton;
	String url;
	private RelativeLayout titleLayout;
	private WebSettings webSettings;

	String titleName;
	String type;
	TextView titleText;
	ProgressBar bar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_feedback);
		getIntent();
		url = "http://www.sina.com";

		titleLayout = (RelativeLayout) findViewById(R.id.content_xml1);

		bar = (ProgressBar) findViewById(R.id.bar);
		// Brings the bar above its siblings so the WebView does not cover it.
		bar.getParent().bringChildToFront(bar);
		titleText = ((TextView) findViewById(R.id.channel));
		titleText.setText("新浪网");
		returnButton = (Button) findViewById(R.id.content_return);
		web = (WebView) findViewById(R.id.web);
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		web.setWebChromeClient(new WebChromeClient());
		web.loadUrl(url);
		Log.d("url", url);
		web.setWebViewClient(client);

		webSettings = web.getSettings();
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		returnButton.setOnClickListener(this);
	}

	WebViewClient client = new WebViewClient() {
		// 跳转时候调用此方法
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.stopLoading();
			boolean flag = false;
			if (url.startsWith("tel:")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				flag = true;
			} else {
				view.loadUrl(url);
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}

		// 页面加载完成后隐藏进度条
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar once any page finishes loading.
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

	};
	WebChromeClient chromeClient = new WebChromeClient() {
		// Returning true marks the alert as handled, so the WebView shows no dialog of its own and
		// the message is only logged.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("alert", message + " and " + url + " result:" + result);
			return true;
		}

	};

	/**
	 * Only returnButton registers this listener, so any click here closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}
