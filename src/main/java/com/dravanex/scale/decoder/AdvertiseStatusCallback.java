/*
 * Two callbacks with no arguments, one for success and one for failure.
 */
package com.dravanex.scale.decoder;

/**
 * 增强广播开启结果
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
