package com.prilevo.happyreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the book city's ad strip: a link tapped in the ad opens in the browser
 * instead of the small ad view, and an ad that fails to load is hidden.
 */
public class WebViewClientAd extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No browser: load the link in the ad view itself.
			return false;
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		view.setVisibility(View.GONE);
	}
}
