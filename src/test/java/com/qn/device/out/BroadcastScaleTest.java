/*
 * Robolectric tests for broadcast scales, which send measurements in adverts instead of over a
 * connection. Each test connects a scale of one advert type through the API, hosts the broadcast
 * service through ScaleLink, then feeds hand-built adverts to every registered LE scan callback
 * and checks the events logged by the recording listener. The tests cover one measurement per
 * measure id, ignoring other macs, advertising the unit in enhanced mode, and a disconnect that
 * stops the service and ends with state 0.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastScaleTest {
    static final String MAC = "C0:11:22:33:44:77", OTHER = "C0:11:22:33:44:88";
    /**
     * This is Robolectric's shadowed default adapter; its scan callbacks and its advertiser are
     * read back through shadowOf.
     */
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    QNBleApi api;
    QNBleDevice device;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.readyApi();
    }

    /** Connects a broadcast scale of this advert type (default user) and hosts the service. */
    ServiceController<?> connect(int type, ScaleLink.Rec rec) throws Exception {
        api.setDataListener(rec);
        device = ScaleLink.device(api, MAC, type, 0);
        // The callback asserts code 0, so a refused connect fails the test.
        api.connectDevice(device, null, (c, m) -> assertEquals(0, c));
        return ScaleLink.host();
    }

    /** An advert of the scale: measure id, final, weight x100, r50 (r500 450). */
    void advert(String mac, int type, int id, int fin, int weight, int r50) {
        // Weight and r50 are split big-endian into a high and a low byte each; weight 7000 goes in
        // as 0x1B, 0x58.
        byte[] b = {15, -1, -1, -1, (byte) type, 0, 1, 0, (byte) id, (byte) fin, (byte) (weight >> 8), (byte) weight,
                (byte) (r50 >> 8), (byte) r50, 1, (byte) 0xC2};
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(adapter.getRemoteDevice(mac), -60, b);
        }
        TestSupport.idle();
    }

    @Test
    public void broadcastScalesGiveWeightsAndOneMeasurementPerId() throws Exception {
        for (int type : new int[]{120, 121, 124}) {
            ScaleLink.Rec rec = new ScaleLink.Rec();
            ServiceController<?> host = connect(type, rec);
            advert(MAC, type, 1, 0, 5000, 0);
            // Only the final advert (fin 1) with resistance produces a measurement; the earlier
            // non-final one gives just the "weight 50.0" event.
            advert(MAC, type, 1, 1, 7000, 500);
            assertEquals(70.0, rec.data.getWeight(), 0);
            assertTrue(rec.data.getItemValue(3) > 10);
            // Repeating measure id 1 adds no event, and the advert from OTHER, a mac that was
            // never connected, adds none either; the new id 2 from the connected mac adds the
            // second "data", now at 71.0.
            advert(MAC, type, 1, 1, 7000, 500);
            advert(OTHER, type, 2, 1, 6000, 500);
            advert(MAC, type, 2, 1, 7100, 500);
            assertEquals(type + "", Arrays.asList("state 1", "weight 50.0", "data", "data"), rec.events);
            assertEquals(71.0, rec.data.getWeight(), 0);
            // Ends this type's hosted service before the next iteration connects again.
            host.destroy();
        }
    }

    @Test
    public void enhancedBroadcastAdvertisesTheUnit() throws Exception {
        api.getConfig().setEnhanceBleBroadcast(true).setUnit(QNBleApi.WEIGHT_UNIT_LB);
        connect(120, new ScaleLink.Rec());
        // The asserted array is what the advertiser last sent under manufacturer id 0xFFFF with
        // enhanced broadcast on and the unit set to lb.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 2}, shadowOf(adapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0xFFFF));
    }

    @Test
    public void disconnectStopsTheScanAndReportsState0() throws Exception {
        for (int type : new int[]{120, 124}) {
            ScaleLink.Rec rec = new ScaleLink.Rec();
            ServiceController<?> host = connect(type, rec);
            advert(MAC, type, 1, 0, 5000, 0);
            List<Integer> codes = new ArrayList<>();
            api.disconnectDevice(device, (c, m) -> codes.add(c));
            List<String> stopped = new ArrayList<>();
            // Drains every stop request recorded by the shadow application, since more than one
            // service may have been stopped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
                stopped.add(i.getComponent().getClassName());
            }
            assertTrue(stopped.contains(ScaleBroadcastService.class.getName()));
            host.destroy();
            // After disconnect and destroy, this final advert must add no data event; the 200 ms
            // idle lets pending callbacks run first, so any late event would show up in the list.
            advert(MAC, type, 2, 1, 7000, 500);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(Arrays.asList("state 1", "weight 50.0", "state 0"), rec.events);
            // The disconnect callback is called exactly once, with 0.
            assertEquals(Collections.singletonList(0), codes);
        }
    }
}
