package com.qn.device.listener;

/**
 * For an app that runs its own BLE link: the SDK hands it the bytes to write to the scale.
 */
public interface QNBleProtocolDelegate {
    void writeCharacteristicValue(byte[] data);
}
