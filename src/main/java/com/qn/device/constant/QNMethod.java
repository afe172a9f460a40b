/*
 * Integer codes for measurement methods, with -1 for an error and 0 for no match.
 */
package com.qn.device.constant;

public interface QNMethod {
    int ERROR_MATCH_METHOD = -1;
    int NONE_MATCH_METHOD = 0;
    int SINGLE_FREQUENCY = 2;
    int DOUBLE_FREQUENCY_V1 = 3;
    int DOUBLE_FREQUENCY_V2 = 4;
    int SINGLE_FREQUENCY_V2 = 5;
    int ATHLETIC_FREQUENCY = 10;
}
