/*
 * Body shape choices with int codes from 0 to 3, where 0 means none given.
 */
package com.qn.device.constant;

public enum UserShape {
    SHAPE_NONE(0), SHAPE_SLIM(1), SHAPE_NORMAL(2), SHAPE_STRONG(3);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
