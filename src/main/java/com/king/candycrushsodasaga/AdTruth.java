/*
 * Creates a hidden WebView with JavaScript enabled on the UI thread and attaches it to the
 * activity's frame layout. firstStart then loads a URL into it on the UI thread.
 */
package com.king.candycrushsodasaga;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

public class AdTruth 
{
	private StritzActivity mMainActivity;
	private WebView mWebView;
	
	public AdTruth(final StritzActivity mainActivity) 
	{
		mMainActivity = mainActivity;
		
		mMainActivity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				mWebView = new WebView(mainActivity);
				
				mWebView.getSettings().setJavaScriptEnabled(true);
				// GONE keeps the view out of layout and out of sight, while it still loads pages.
				mWebView.setVisibility(View.GONE);
				
				mMainActivity.getViewGroup().addView(mWebView);
			}
		});
	}
	
	public void firstStart(final String url) 
	{
		mMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}
	
}
