/*
 * A single callback that hands one ScaleInfo to the app.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleInfo;

public interface RealScaleInfoListener {
    void onScaleInfo(ScaleInfo scaleInfo);
}
