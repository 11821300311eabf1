/*
 * A WebView subclass that adds nothing. Its two-argument constructor lets layout XML inflate it.
 */
package cn.belverel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the webview layout.
 */
public class WebViewEx extends WebView {
	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
