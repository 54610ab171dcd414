package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.UiError: a share failed.
 */
public class UiError {
}
