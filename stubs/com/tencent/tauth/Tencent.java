package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent. QQ cannot run here, so every share
 * answers onError as when QQ is not installed. Only a test's own {@link #setAnswerForTests} may
 * make it answer otherwise.
 */
public class Tencent {
	public static final int ANSWER_ERROR = 0;
	public static final int ANSWER_CANCEL = 1;
	public static final int ANSWER_COMPLETE = 2;

	private static int sAnswer = ANSWER_ERROR;

	public static Tencent createInstance(String appId, Context context) {
		// The appId and context are dropped here, while the QQ Connect SDK keeps them to launch QQ
		// for a share.
		return new Tencent();
	}

	/** For tests only: how the next shares end. */
	public static void setAnswerForTests(int answer) {
		sAnswer = answer;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	/** Hands QQ's returned data to the listener: here, the same answer as a share. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		answer(listener);
		return true;
	}

	private static void answer(IUiListener listener) {
		if (sAnswer == ANSWER_COMPLETE)
			listener.onComplete(new Bundle());
		else if (sAnswer == ANSWER_CANCEL)
			listener.onCancel();
		else
			listener.onError(new UiError());
	}
}
