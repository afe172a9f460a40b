/*
 * Immutable carrier that hands fixed 50 kHz and 500 kHz resistances and an optional fat threshold
 * to the ResistanceAdjust interface.
 */
package sdk.internal.impl.adjust;

import com.dravanex.scale.config.ResistanceAdjust;

/**
 * The resistances of an earlier measurement and the fat threshold, set by QNScaleData.setFatThreshold.
 */
public class ResistanceAdjustAdapter implements ResistanceAdjust {

    private final int resistance50;
    private final int resistance500;
    /**
     * Boxed, so it can be null when no threshold is given; the getter returns it unchanged.
     */
    private final Double fatThreshold;

    public ResistanceAdjustAdapter(int resistance50, int resistance500, Double fatThreshold) {
        this.resistance50 = resistance50;
        this.resistance500 = resistance500;
        this.fatThreshold = fatThreshold;
    }

    @Override
    public int getResistance50() {
        return resistance50;
    }

    @Override
    public int getResistance500() {
        return resistance500;
    }

    @Override
    public Double getFatThreshold() {
        return fatThreshold;
    }
}
