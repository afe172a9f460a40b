package com.qn.device.constant;

/**
 * System Bluetooth state. getCurSystemBleState returns the ordinal, so keep this order.
 */
public enum QNBLEState {
    Unknown, Unsupported, Unauthiorized, PoweredOff, PoweredOn
}
