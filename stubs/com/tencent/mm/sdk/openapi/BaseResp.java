package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp: WeChat's answer.
 */
public abstract class BaseResp {
	public int errCode;
}
