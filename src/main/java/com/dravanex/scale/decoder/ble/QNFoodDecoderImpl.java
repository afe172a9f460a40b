/*
 * Decodes notification packets from the food scale, choosing the handling by the first byte. A
 * 0x10 packet is a live reading: flag bits, a unit code, a resolution bit and a two-byte raw
 * weight, which is scaled and passed to the callback's getFoodScaleData. Along the way, a unit
 * change is reported to the registered scale-info listener through the ScaleInfo held here. A 0x14
 * packet only logs whether a unit setting was accepted, and any other first byte is ignored.
 */
package com.dravanex.scale.decoder.ble;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.FoodietMeaureDecoder;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.UUID;

/**
 * 蓝牙营养秤  解析类
 */
public class QNFoodDecoderImpl extends FoodietMeaureDecoder {
    private final String TAG = "QNFoodDecoderImpl";
    
    protected FoodMeasureBleCallback callback;
    private   int                    unit;
    /**
     * Factor from the raw reading to weight, set again from bit 4 of byte 8 on every 0x10 packet.
     */
    private   double                 weightRadio;
    
    /**
     * Keeps the last unit sent to the listener, so packets repeating the same unit do not call it
     * again.
     */
    private ScaleInfo mScaleInfo;
    
    public QNFoodDecoderImpl(BleScale mScale, BleUser mUser, FoodMeasureBleCallback mCallback) {
        super(mScale, mUser, mCallback);
        callback = mCallback;
        
        mScaleInfo = new ScaleInfo();
        mScaleInfo.setScaleCategory(mScale.getScaleCategory());
    }
    
    @Override
    public void decodeData(UUID uuid, byte[] datas) {
        // Only null is checked here; the manager skips empty arrays before calling, and a 0x10
        // packet is read up to index 10.
        if (null == datas) {return;}
        switch (datas[0]) {
            case 0x10://实时体重
                final int version = datas[4] & 0xFF;
                int bleType = datas[6] & 0xFF;
                QNLogUtils.logAndWrite(TAG, "蓝牙方案类型为：" + bleType + ",0x01-Nordic方案，0x02-TLRS8232方案，0x03-合泰BC7601方案，0x04-杰理AC6368A方案");
                // Kept as the raw unit code from the packet. It is converted when it is compared and
                // passed to the listener.
                unit = datas[7] & 0xFF;
                //b4：表示当前体重分辨率，0：1g，1：0.1g
                //b5~b6：表示秤端电池电量；0~2:充足，2~3：缺一、3以上：缺二
                //b7:表示称重范围；0：3kg、1：5kg
                int scaleDivision = datas[8] & 0xFF;
                boolean isPeel = (scaleDivision & 0x01) == 1;//去皮状态 0：非去皮状态，1：去皮状态
                boolean isNegative = ((scaleDivision >> 1) & 0x01) == 1;//负重状态 0：非负重，1：负重
                boolean isOverload = ((scaleDivision >> 2) & 0x01) == 1;//超重  0：非超重，1：超重
                // Bit 3 marks a stable reading.
                boolean isSteady = ((scaleDivision >> 3) & 0x01) == 1;
                int batteryNumber = (scaleDivision >> 5) & 0x03; //电池电量
                int range = (scaleDivision >> 7) & 0x01; //称重范围
                // Bit 4 chooses the resolution: 0 gives a factor of 1, and 1 gives a factor of
                // 0.1.
                final int state = scaleDivision >> 4 & 0x01;
                if (state == 0) {
                    weightRadio = 1.0;
                } else {
                    weightRadio = 0.1f;
                }
                QNLogUtils.logAndWrite(TAG, "batteryNumber=" + batteryNumber + ",weightRadio=" + weightRadio + ",range=" + range);
                // Raw reading from bytes 9 and 10, joined by ConvertUtils.bytes2Int.
                int weightV = ConvertUtils.bytes2Int(datas[9], datas[10]);
                // For example, a raw value of 300 gives 300 when the resolution bit is 0, or about
                // 30 when it is 1.
                double weight = weightV * weightRadio;
                RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
                // The listener is called only when one is registered and the stored unit differs
                // from the packet's converted unit.
                if (listener != null && mScaleInfo != null) {
                    // Both sides are protocol unit codes, since the stored unit is always set from
                    // this same conversion.
                    boolean isChange = mScaleInfo.getScaleUnit() != UnitTransform.foodietBleToFoodietProtocol(unit);
                    if (isChange) {
                        mScaleInfo.setScaleUnit(UnitTransform.foodietBleToFoodietProtocol(unit));
                        listener.onScaleInfo(mScaleInfo);
                    }
                }
                // The scan result is passed as null here, and the steady flag comes from bit 3.
                callback.getFoodScaleData(isPeel, isNegative, isOverload, weight, version, isSteady,null, weightRadio);
                break;
            case 0x14://设置结果
                // Byte 2 equal to 1 means the scale accepted the unit setting; the result is only
                // logged.
                boolean setResult = datas[2] == 0x01;
                QNLogUtils.logAndWrite(TAG, "单位设置结果：" + setResult);
                break;
        }
    }
}
