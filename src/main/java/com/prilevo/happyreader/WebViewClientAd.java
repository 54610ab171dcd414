/*
 * Intercepts every link the ad's WebView tries to load and passes it to showURL of a new
 * BookCityActivity.JavaScriptObject. Returning true stops the WebView from loading it itself. The
 * view's context must be a BookCityActivity, or the cast throws ClassCastException.
 */
package com.prilevo.happyreader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the book city's ad strip: a link tapped in the ad opens in the browser, as the
 * ad page's own androidObj.showURL does, instead of in the small ad view.
 */
public class WebViewClientAd extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		BookCityActivity city = (BookCityActivity) view.getContext();
		city.new JavaScriptObject(city).showURL(url);
		return true;
	}
}
