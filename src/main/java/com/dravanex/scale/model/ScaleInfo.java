/*
 * Serializable pair of a scale's category and weight unit. Both are kept as raw int codes with no
 * checks, and the class only carries these values between other classes.
 */
package com.dravanex.scale.model;

import java.io.Serializable;

public class ScaleInfo implements Serializable {
    private int scaleCategory;
    private int scaleUnit;

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
