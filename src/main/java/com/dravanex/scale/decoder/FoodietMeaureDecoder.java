/*
 * Base class for food-scale decoders. A subclass passes the scale, user and callback to this
 * constructor and decodes each UUID-tagged frame in decodeData.
 */
package com.dravanex.scale.decoder;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.UUID;

/**
 * 营养秤解析基类
 */
public abstract class FoodietMeaureDecoder {

    public FoodietMeaureDecoder(BleScale scale, BleUser user, FoodMeasureCallback callback) {
        // Subclasses keep what they read.
    }

    public abstract void decodeData(UUID uuid, byte[] datas);
}
