/*
 * Decodes the scale's notification frames by their first byte and reports the results to a
 * MeasurePresenter. A real-time 0x10 reports weight and state 5. A complete 0x10 fills a
 * BleScaleData, takes over segment impedances from an earlier 0x13, computes the composition and
 * reports state 6. 0x12 frames gather stored records until the last one, 0x11 gives battery and
 * 0x14 gives a state of its own. The last state, pending segments and stored batch carry over
 * between frames, so one link's frames must pass through one instance in order.
 */
package com.dravanex.scale.decoder.ble;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙体脂秤 解析类: the body-scale frames 0x10-0x14.
 */
public class QNScaleDecoderImpl {
    private static final String TAG = "QNScaleDecoderImpl";

    private final BleScale mScale;
    private final BleUser mUser;
    private final MeasurePresenter mPresenter;
    /**
     * Starts at 0, so the first setState(5) or setState(6) always reaches the presenter.
     */
    private int mState;
    // segment impedances of 0x13, kept for the next complete 0x10
    private BleScaleData mSegments;
    private final List<ScaleMeasuredBean> mStored = new ArrayList<>();

    public QNScaleDecoderImpl(BleScale scale, BleUser user, MeasurePresenter presenter) {
        mScale = scale;
        mUser = user;
        mPresenter = presenter;
    }

    /**
     * The config frame written on ready: 0x20 and the scale's unit code.
     */
    public static byte[] unitFrame(int scaleUnit) {
        return new byte[]{0x20, (byte) scaleUnit};
    }

    /**
     * @return true when the frame was one of 0x10-0x14
     */
    public boolean decodeData(byte[] data) {
        // Null or empty frames return false and change nothing, as do unknown first bytes.
        if (data == null || data.length == 0) {
            return false;
        }
        QNLogUtils.log(TAG, "decodeData:" + QNLogUtils.byte2hex(data));
        switch (data[0]) {
            case 0x10:
                // The value from [2],[3] is in hundredths: a raw 6543 becomes 65.43.
                double weight = ConvertUtils.bytes2Int(data[2], data[3]) / 100.0;
                // Only [1] == 2 marks a complete frame; any other value is a live reading.
                if (data[1] != 2) {
                    setState(5);
                    mPresenter.onGetRealTimeWeight(weight);
                    return true;
                }
                int r50 = ConvertUtils.bytes2Int(data[4], data[5]);
                // Without resistance only a scale that may lose it delivers the weight alone.
                if (r50 == 0 && !mScale.isResistanceDisrupt()) {
                    QNLogUtils.logAndWrite(TAG, "complete frame without resistance dropped");
                    return true;
                }
                // When a 0x13 came first, its object becomes the result and carries its segment
                // values into this measurement. Clearing the field keeps those values from
                // reaching a later measurement.
                BleScaleData scaleData = mSegments == null ? new BleScaleData() : mSegments;
                mSegments = null;
                scaleData.setMeasureTime(new Date());
                scaleData.setWeight(weight);
                scaleData.setResistance50(r50);
                scaleData.setResistance500(ConvertUtils.bytes2Int(data[6], data[7]));
                // A value of 0 means no heart rate and becomes -1; other bytes are read unsigned,
                // so 0xB4 gives 180.
                scaleData.setHeartRate(data[8] == 0 ? -1 : data[8] & 0xFF);
                if (mScale.getScaleCategory() == 160) {
                    // Height is in tenths, so a raw 1725 becomes 172.5.
                    scaleData.setHeight(ConvertUtils.bytes2Int(data[9], data[10]) / 10.0);
                    scaleData.setHeightMode(data[11] & 0xFF);
                }
                setState(6);
                mPresenter.onGetData(generate(scaleData));
                return true;
            case 0x11:
                mPresenter.onGetBattery(data[1] & 0xFF);
                return true;
            case 0x12:
                BleScaleData record = new BleScaleData();
                // The value from [2],[3] is shifted 16 bits above the one from [4],[5]. For
                // example, 1 and 2 give 65538 s, and multiplying by 1000 gives the milliseconds
                // that Date takes.
                long seconds = ((long) ConvertUtils.bytes2Int(data[2], data[3]) << 16) | ConvertUtils.bytes2Int(data[4], data[5]);
                record.setMeasureTime(new Date(seconds * 1000));
                record.setWeight(ConvertUtils.bytes2Int(data[6], data[7]) / 100.0);
                record.setResistance50(ConvertUtils.bytes2Int(data[8], data[9]));
                record.setResistance500(ConvertUtils.bytes2Int(data[10], data[11]));
                record.setHeartRate(-1);
                ScaleMeasuredBean bean = new ScaleMeasuredBean();
                bean.setData(record);
                bean.setUser(mUser);
                mStored.add(bean);
                // [1] is the number of records still to come
                if (data[1] == 0) {
                    // The finished batch goes to the presenter, and the list is emptied for the
                    // next sync.
                    mPresenter.onGetStoreData(mStored);
                    mStored.clear();
                }
                return true;
            case 0x13:
                double[] r = new double[10];
                for (int i = 0; i < 10; i++) {
                    // Reads ten two-byte values from bytes 1-20, each in tenths. The first five
                    // fill the ...20 setters and the last five fill the ...100 setters.
                    r[i] = ConvertUtils.bytes2Int(data[1 + 2 * i], data[2 + 2 * i]) / 10.0;
                }
                mSegments = new BleScaleData();
                mSegments.setResistanceRH20(r[0]);
                mSegments.setResistanceLH20(r[1]);
                mSegments.setResistanceT20(r[2]);
                mSegments.setResistanceRF20(r[3]);
                mSegments.setResistanceLF20(r[4]);
                mSegments.setResistanceRH100(r[5]);
                mSegments.setResistanceLH100(r[6]);
                mSegments.setResistanceT100(r[7]);
                mSegments.setResistanceRF100(r[8]);
                mSegments.setResistanceLF100(r[9]);
                return true;
            case 0x14:
                // This is sent directly, not through setState, so mState keeps its previous value.
                mPresenter.onMeasureStateChange(data[1] == 1 ? 7 : 8);
                return true;
            default:
                return false;
        }
    }

    private ScaleMeasuredBean generate(BleScaleData scaleData) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(scaleData);
        bean.setUser(mUser);
        // The composition follows the scale's algorithm; the user's own code is put back after.
        int userAlgorithm = mUser.getAlgorithm();
        mUser.setAlgorithm(mScale.getAlgorithm());
        bean.generate();
        mUser.setAlgorithm(userAlgorithm);
        return bean;
    }

    private void setState(int state) {
        // Repeated real-time frames report state 5 once, not on every frame.
        if (mState != state) {
            mState = state;
            mPresenter.onMeasureStateChange(state);
        }
    }
}
