package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener: the answer of a share.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
