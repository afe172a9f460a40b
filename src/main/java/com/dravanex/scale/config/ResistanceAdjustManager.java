/*
 * Holds the single ResistanceAdjust that supplies replacement resistances, null until
 * setResistanceAdapter is called. The field is volatile so readers on other threads see it.
 */
package com.dravanex.scale.config;

public class ResistanceAdjustManager {
    private static final ResistanceAdjustManager instance = new ResistanceAdjustManager();
    private volatile ResistanceAdjust adjustAdapter;

    private ResistanceAdjustManager() {
    }

    public static ResistanceAdjustManager getInstance() {
        return instance;
    }

    public void setResistanceAdapter(ResistanceAdjust adjustAdapter) {
        this.adjustAdapter = adjustAdapter;
    }

    public ResistanceAdjust getAdjustAdapter() {
        return adjustAdapter;
    }
}
