package com.dravanex.scale.model;

import java.io.Serializable;

/**
 * scaleUnit: the scale's code (1 kg, 2 lb, 4 jin, 8 st).
 */
public class BleScaleConfig implements Serializable {
    private int scaleUnit = 1;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
