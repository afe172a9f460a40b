/*
 * Checks how body composition is derived from weight and resistances. One path runs through
 * `QNScaleStoreData` and `generateScaleData`. Another runs through `generateScaleData` on the API,
 * which accepts input only when it matches an encrypted JSON hmac field for field.
 * `setFatThreshold` swaps in an earlier reading's resistances when they differ by more than the
 * threshold. A parcelled copy keeps the listed fields but cannot be recalculated. Segment values
 * from the lower-level `ScaleMeasuredBean` must add up to the whole-body values.
 */
package com.qn.device.out;

import android.os.Parcel;

import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.kitnew.ble.utils.EncryptUtils;
import com.qn.device.constant.CheckStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScaleDataTest {
    private QNBleApi api;
    private QNUser user;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.readyApi();
        Calendar birthday = Calendar.getInstance();
        // The ten extra days keep today's date clear of the birthday, so the age works out to 30
        // on any run.
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        user = api.buildUser("u1", 175, "male", birthday.getTime(), (c, m) -> { });
    }

    private QNScaleData measure(String model, int r50, int r500) {
        // Each call builds a reading of 70 kg for the 175 cm user; only the model and the two
        // resistances vary.
        QNScaleStoreData store = new QNScaleStoreData();
        store.setUser(user);
        store.setWeight(70);
        store.setResistance50(r50);
        store.setResistance500(r500);
        store.attachDevice(new QNBleDevice().fromMacAndModel("AA:BB:CC:DD:EE:01", model));
        return store.generateScaleData();
    }

    @Test
    public void storeDataGivesBodyComposition() {
        QNScaleData data = measure("0002", 500, 450);
        assertEquals(70, data.getItemValue(1), 0);
        // BMI is 70 / 1.75² = 22.86, which is checked as 22.9 with a tolerance of 0.05.
        assertEquals(22.9, data.getItemValue(2), 0.05);
        assertTrue(data.getItemValue(3) > 10 && data.getItemValue(3) < 40);
        assertTrue(data.getItemValue(6) > 40 && data.getItemValue(6) < 65);
        assertTrue(data.getItemValue(7) > 50 && data.getItemValue(7) < 80);
        // These checks use ranges, so changes to the formulas are tolerated as long as the results
        // stay plausible for this user.
        assertTrue(data.getItemValue(9) > 1200 && data.getItemValue(9) < 2000);
        // model 0002 has no item 18: no resistance items
        assertNull(data.getItem(33));
        assertNull(data.getItem(111));

        // With both resistances at 0, only items of type 1 and 2 (weight and BMI) are non-zero and
        // every other item is 0; each item's name serves as the failure message.
        for (QNScaleItemData item : measure("0002", 0, 0).getAllItem()) {
            assertEquals(item.getName(), item.getType() <= 2, item.getValue() != 0);
        }
    }

    private String hmac(String model, double weight, long seconds, int r50, int r500, int heartRate) throws Exception {
        // The JSON holds the same six values passed to `generateScaleData`, with the time in
        // seconds, so the hmac written for 1700000000 matches a `Date` of 1700000000000 ms.
        return EncryptUtils.encrypt(new JSONObject().put("model_id", model).put("weight", weight)
                .put("measure_time", seconds).put("resistance_50", r50).put("resistance_500", r500)
                .put("heart_rate", heartRate).toString());
    }

    @Test
    public void generateScaleDataChecksHmac() throws Exception {
        Date time = new Date(1700000000000L);
        String hmac = hmac("0001", 70, 1700000000L, 501, 400, 72);
        QNScaleData data = api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac, time);
        // Resistances of 501 and 400 show up as 449 and 352 in items 33 and 34, so these items are
        // derived values, not the raw inputs.
        assertEquals(449, data.getItemValue(33), 0);
        assertEquals(352, data.getItemValue(34), 0);
        assertNotNull(data.getItem(21));
        assertNotNull(data.getItem(17));

        // Changing any one of weight, time (by one second), model, heart rate or 50 kHz resistance
        // makes the result null. Text that is not encrypted is refused the same way.
        assertNull(api.generateScaleData(user, "0001", 70.1, 501, 400, 72, hmac, time));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac, new Date(1700000001000L)));
        assertNull(api.generateScaleData(user, "0002", 70, 501, 400, 72, hmac, time));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 73, hmac, time));
        assertNull(api.generateScaleData(user, "0001", 70, 502, 400, 72, hmac, time));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, "not-encrypted", time));
    }

    @Test
    public void setFatThresholdRecalculates() {
        QNScaleData earlier = measure("0001", 500, 450);
        QNScaleData data = measure("0001", 600, 550);
        final List<Integer> codes = new ArrayList<>();
        // The new 50 kHz resistance of 600 is more than 1.0 away from the earlier 500. The earlier
        // pair is therefore used, and the fat item matches the earlier reading.
        data.setFatThreshold(earlier.getHmac(), 1.0, (code, msg) -> codes.add(code));
        assertEquals(CheckStatus.OK.getCode(), (int) codes.get(0));
        assertEquals(500, data.getItemValue(33), 0);
        assertEquals(earlier.getItemValue(3), data.getItemValue(3), 0);
        // After recalculation the shared adjust adapter is cleared again, so later readings are
        // not corrected as well.
        assertNull(ResistanceAdjustManager.getInstance().getAdjustAdapter());

        // within the threshold the measured pair stays
        QNScaleData near = measure("0001", 600, 550);
        near.setFatThreshold(earlier.getHmac(), 50.0, (code, msg) -> codes.add(code));
        assertEquals(600, near.getItemValue(33), 0);

        codes.clear();
        // An empty hmac, an unencrypted one and one from a reading with zero resistances are each
        // refused. Each call reports exactly once, giving three codes.
        data.setFatThreshold("", 1.0, (code, msg) -> codes.add(code));
        data.setFatThreshold("not-encrypted", 1.0, (code, msg) -> codes.add(code));
        data.setFatThreshold(measure("0001", 0, 0).getHmac(), 1.0, (code, msg) -> codes.add(code));
        for (int code : codes) {
            assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        }
        assertEquals(3, codes.size());
    }

    @Test
    public void parcelKeepsEightFields() {
        QNScaleData data = measure("0001", 500, 450);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // `CREATOR` must read fields in the order `writeToParcel` wrote them; the position is
        // reset first so reading starts at the beginning.
        QNScaleData copy = QNScaleData.CREATOR.createFromParcel(parcel);
        assertEquals("u1", copy.getQnUser().getUserId());
        assertEquals(data.getMeasureTime(), copy.getMeasureTime());
        assertEquals(data.getHmac(), copy.getHmac());
        assertEquals(175, copy.getHeight(), 0);
        assertEquals(data.getHeightMode(), copy.getHeightMode());
        assertEquals(70, copy.getWeight(), 0);
        assertEquals(data.getResistance50(), copy.getResistance50());
        assertEquals(data.getResistance500(), copy.getResistance500());
        // the copy has no reading to recalculate: refused, and no adjust adapter is left behind
        List<Integer> codes = new ArrayList<>();
        copy.setFatThreshold(data.getHmac(), 1.0, (code, msg) -> codes.add(code));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), (int) codes.get(0));
        assertNull(ResistanceAdjustManager.getInstance().getAdjustAdapter());
    }

    @Test
    public void segmentsFollowConductanceAndDoubleFrequencyWater() {
        // Algorithm 4 is set on the lower-level user, so the segment and double-frequency
        // calculations below come from `ScaleMeasuredBean.generate`.
        BleUser bleUser = user.toScaleUser(user);
        bleUser.setAlgorithm(4);
        BleScaleData d = new BleScaleData();
        d.setWeight(70);
        d.setResistance50(500);
        d.setResistance500(400);
        // Each of the five segments has a 20 and a 100 resistance, and the trunk has the lowest
        // values of all.
        d.setResistanceRH20(300);
        d.setResistanceLH20(300);
        d.setResistanceT20(30);
        d.setResistanceRF20(250);
        d.setResistanceLF20(250);
        d.setResistanceRH100(280);
        d.setResistanceLH100(280);
        d.setResistanceT100(25);
        d.setResistanceRF100(230);
        d.setResistanceLF100(230);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(d);
        bean.setUser(bleUser);
        bean.generate();
        // The five segment muscles must add up to the total muscle mass, and the five segment fats
        // to weight minus lean mass, each within 0.3 kg.
        assertEquals(d.getMuscleMass(), d.getMuscleRH() + d.getMuscleLH() + d.getMuscleT() + d.getMuscleRF() + d.getMuscleLF(), 0.3);
        assertEquals(70 - d.getLbm(), d.getFatRH() + d.getFatLH() + d.getFatT() + d.getFatRF() + d.getFatLF(), 0.3);
        // Lower resistance gives more muscle: the trunk is above the legs and the legs above the
        // arms.
        assertTrue(d.getMuscleT() > d.getMuscleRF() && d.getMuscleRF() > d.getMuscleRH());
        // double frequency: water from the 500 kHz lean mass, above 73 % of the 50 kHz one
        assertTrue(d.getWater() > 73 * d.getLbm() / 70 + 1);
    }
}
