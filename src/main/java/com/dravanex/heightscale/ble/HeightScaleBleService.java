/*
 * Starts and stops this ScaleBleService subclass for a scale that also measures height. start
 * first sets scale category 160, which is the category for which QNScaleDecoderImpl reads height
 * and height mode from complete frames.
 */
package com.dravanex.heightscale.ble;

import android.content.Context;
import android.content.Intent;

import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * 身高一体机连接服务: a body scale whose complete frame also carries the height (category 160).
 */
public class HeightScaleBleService extends ScaleBleService {

    public static void start(Context context, BleScale scale, BleUser user) {
        scale.setScaleCategory(160);
        start(context, HeightScaleBleService.class, scale, user);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, HeightScaleBleService.class));
    }
}
