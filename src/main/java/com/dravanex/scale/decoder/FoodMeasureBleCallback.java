/*
 * Extends the food measurement callback with a way to send raw bytes to the scale.
 */
package com.dravanex.scale.decoder;

public interface FoodMeasureBleCallback extends FoodMeasureCallback {
    public void writBleData(byte[] bytes);
}
