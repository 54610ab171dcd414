package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboDownloadListener.
 */
public interface IWeiboDownloadListener {
	void onCancel();
}
