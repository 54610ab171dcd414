package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.exception.WeiboShareException.
 */
public class WeiboShareException extends Exception {
	public WeiboShareException(String message) {
		super(message);
	}
}
