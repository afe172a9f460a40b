/*
 * Holds the one app-registered RealScaleInfoListener, which is null until set. volatile makes a
 * listener set on one thread visible to code reading it on another.
 */
package com.dravanex.scale.config;

public class RealScaleInfoManager {
    private static final RealScaleInfoManager instance = new RealScaleInfoManager();
    private volatile RealScaleInfoListener realScaleInfoListener;

    private RealScaleInfoManager() {
    }

    public static RealScaleInfoManager getInstance() {
        return instance;
    }

    public RealScaleInfoListener getRealScaleInfoListener() {
        return realScaleInfoListener;
    }

    public void setRealScaleInfoListener(RealScaleInfoListener realScaleInfoListener) {
        this.realScaleInfoListener = realScaleInfoListener;
    }
}
