/*
 * A plain holder for one computed result item. The setters store values unchecked, so nothing here
 * enforces that type or valueType hold a known code.
 */
package com.qn.device.out;

/**
 * One body-composition item: type (QNIndicator), name, value and valueType (0 decimal, 1 integer).
 */
public class QNScaleItemData {
    private int type;
    private String name;
    private double value;
    /**
     * Tells a reader whether value is shown with decimals or as a whole number.
     */
    private int valueType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
