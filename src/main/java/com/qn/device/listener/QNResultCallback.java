package com.qn.device.listener;

/**
 * Result of an SDK call: code and message of a CheckStatus.
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
