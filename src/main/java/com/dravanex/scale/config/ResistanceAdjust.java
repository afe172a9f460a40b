package com.dravanex.scale.config;

/**
 * Resistances to use instead of the measured ones when the fat rates differ by more than the
 * threshold.
 */
public interface ResistanceAdjust {
    int getResistance50();

    int getResistance500();

    Double getFatThreshold();
}
