package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXWebpageObject: a shared web page.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
