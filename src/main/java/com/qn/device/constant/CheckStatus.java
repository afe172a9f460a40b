/*
 * Error codes run from 1001 to 1021 in declaration order with no gaps, and OK alone is 0. The
 * messages are fixed English text suited to display or logs.
 */
package com.qn.device.constant;

/**
 * Result codes handed to QNResultCallback: OK is 0, every error has its own code.
 */
public enum CheckStatus {
    OK(0, "OK"),
    ERROR_NOT_INIT_SDK(1001, "SDK not initialized"),
    ERROR_FIRST_DATA_FILE_URI(1002, "Init file path is wrong or the file is empty"),
    ERROR_INIT_FILE(1003, "Init file is invalid"),
    ERROR_INVALIDATE_APP_ID(1004, "appId is invalid"),
    ERROR_PACKAGE_NAME(1005, "Package name is not allowed"),
    ERROR_ILLEGAL_ARGUMENT(1006, "Illegal argument"),
    ERROR_BLUETOOTH_UNSUPPORTED(1007, "Bluetooth LE is not supported"),
    ERROR_BLUETOOTH_CLOSED(1008, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1009, "Location permission is missing"),
    ERROR_MISS_DISCOVERY_LISTENER(1010, "Discovery listener is not set"),
    ERROR_MISS_DATA_LISTENER(1011, "Data listener is not set"),
    ERROR_USER_GENDER(1012, "Gender must be male or female"),
    ERROR_USER_ID_EMPTY(1013, "userId is empty"),
    ERROR_USER_BIRTHDAY(1014, "Birthday is wrong"),
    ERROR_USER_ATHLETE_TYPE(1015, "Athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1016, "Shape and goal do not match"),
    ERROR_DEVICE_TYPE(1017, "Device type is not supported"),
    /**
     * The range 1-9999 fits in the two key bytes that the Wi-Fi service sends.
     */
    ERROR_WSP_USER_SECRET(1018, "User secret must be 1-9999"),
    /**
     * Slots 1-8 fit in the single index byte of a login frame.
     */
    ERROR_WSP_USER_INDEX(1019, "User index must be 1-8"),
    ERROR_REGISTER_DEVICE(1020, "Device registration failed"),
    ERROR_WIFI_PARAMS(1021, "Wi-Fi parameters are wrong");

    /**
     * Fixed per constant. Nothing here maps a code back to its constant, so a lookup has to scan
     * values().
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
