package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: Weibo's answer.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
