/*
 * X5 SDK WebView subclass that only forwards the context to the SDK constructor.
 */
package com.sellania.tc;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class myWebView extends WebView {
	public myWebView(Context context) {
		super(context);
	}
}
