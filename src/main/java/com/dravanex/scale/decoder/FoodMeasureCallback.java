/*
 * One callback delivers a whole reading: flags, weight, scale version, steadiness, its ScanResult
 * and weightRadio.
 */
package com.dravanex.scale.decoder;

import com.dravanex.qnble.scanner.ScanResult;

/**
 * 营养秤测量数据回调
 */
public interface FoodMeasureCallback {
    void getFoodScaleData(boolean isPeel, boolean isNegative, boolean isOverload, double weight, int scaleVersion, boolean isSteady, ScanResult scanResult, double weightRadio);
}
