/*
 * Exercises the food-scale broadcast service from scan to readings under Robolectric. Each test
 * calls the service's static start or stop entry point and then runs the matching work itself
 * through `host`. It then feeds fake adverts into the LE scan callback the service registered and,
 * once a GATT is open, lets `ScaleLink` act as the scale. `setUp` resets two manager singletons
 * and registers one local receiver. That receiver fills `states` with connection-state codes and
 * `data` with one formatted line per reading, and assertions compare those lists and the shadow
 * GATTs opened per device.
 */
package com.qn.device.out;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.broadcast.ScaleFoodBroadcastService;
import com.dravanex.scale.measure.broadcast.ScaleFoodBroadcastServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoodScaleTest {
    /**
     * The three addresses differ only in the last byte, so `gatts(mac)` can show which advertised
     * device the service chose to connect.
     */
    static final String MAC = "C0:F0:00:00:00:01", MAC2 = "C0:F0:00:00:00:02", MAC3 = "C0:F0:00:00:00:03";
    /**
     * Prefix joined to each action and extra name below, so a renamed constant in the SDK shows up
     * here as a missing extra.
     */
    static final String C = "com.dravanex.scale.constant.";
    /**
     * One line per reading broadcast, in arrival order; JUnit builds a new test instance per test,
     * so both lists start empty each time.
     */
    final List<String> data = new ArrayList<>();
    final List<Integer> states = new ArrayList<>();
    Application app;

    @Before
    public void setUp() throws Exception {
        // This application is both the context the receiver is registered on and the one passed to
        // `startFoodScan` and `stopFoodScan`.
        app = TestSupport.bluetoothReady();
        // The static `instance` field of both managers is set to null by reflection, so a manager
        // left connected or scanning by an earlier test is not reused.
        for (Class<?> c : new Class<?>[]{ScaleFoodBroadcastServiceManager.class, ScaleFoodietManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // One filter covers both readings and connection changes; the receiver tells them apart by
        // the extra, not by the action.
        IntentFilter filter = new IntentFilter(C + "BROADCAST_GET_FOOD_SCALE_DATA");
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // A connection-state intent is recorded only in `states`, and the early return
                // keeps it from being formatted as a reading.
                if (i.hasExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE")) {
                    states.add(i.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -1));
                    return;
                }
                ScanResult r = i.getParcelableExtra(C + "EXTRA_SCAN_RESULT_DATA");
                // The field order is address, weight, peel, negative, overload, steady,
                // `v`+version, scan device address, RSSI and weight ratio; a missing extra falls
                // back to 0 or false. For example, the first line expected in
                // `kitchenScaleDataIsBroadcast` is 123.4, then true false false true, then v3,
                // then -60 0.1.
                data.add(String.format("%s %.1f %b %b %b %b v%d %s %d %.1f", i.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"),
                        i.getDoubleExtra(C + "EXTRA_WEIGHT", 0), i.getBooleanExtra(C + "EXTRA_IS_WEIGHT_PEEL", false),
                        i.getBooleanExtra(C + "EXTRA_IS_WEIGHT_NEGATIVE", false), i.getBooleanExtra(C + "EXTRA_IS_WEIGHT_OVERLOAD", false),
                        i.getBooleanExtra(C + "EXTRA_IS_STEADY", false), i.getIntExtra(C + "EXTRA_SCALE_VERSION", 0),
                        r.getDevice().getAddress(), r.getRssi(), i.getDoubleExtra(C + "EXTRA_WEIGHTRADIO", 0)));
            }
        }, filter);
    }

    /** The host runs the work that startFoodScan / stopFoodScan enqueued. */
    void host(String action, boolean useDouble) throws Exception {
        Intent intent = new Intent(action).putExtra("EXTRA_USE_DOUBLE_FUNTION", useDouble);
        // The service is only created, never started, so nothing runs until `onHandleWork` is
        // invoked on the next lines with the same intent.
        ScaleFoodBroadcastService service = Robolectric.buildService(ScaleFoodBroadcastService.class, intent).create().get();
        // `onHandleWork` is reached by reflection with `setAccessible`, so the test can run the
        // queued work synchronously on its own thread.
        Method work = ScaleFoodBroadcastService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
        // Lets work the handler posted to the main looper run before the caller asserts.
        TestSupport.idle();
    }

    void start(boolean useDouble) throws Exception {
        ScaleFoodBroadcastService.startFoodScan(app, useDouble);
        // The start-connect action is always replayed here with the same flag that was passed to
        // `startFoodScan`.
        host("ACTION_FOOD_BROADCAST_START_CONNECT", useDouble);
    }

    static BluetoothAdapter.LeScanCallback scan() {
        // The callback is fetched again after each `start`, because a restart can register a new
        // one.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
    }

    /** An advert of company 0xFFFF: type, model 0001, flags. */
    static void advert(BluetoothAdapter.LeScanCallback cb, String mac, int type) {
        // The RSSI of -60 reappears as the `-60` field in every recorded line, and byte 4 carries
        // the `type` argument (123 or 100 in these tests).
        cb.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, new byte[]{7, -1, -1, -1, (byte) type, 0, 1, 0});
    }

    static List<BluetoothGatt> gatts(String mac) {
        // An empty list means the service never tried to connect to that device.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
    }

    @Test
    public void kitchenScaleDataIsBroadcast() throws Exception {
        List<Integer> units = new ArrayList<>();
        // Collects the scale unit from every info update the manager reports; the listener is
        // cleared at the end because this singleton is not reset in `setUp`.
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(info -> units.add(info.getScaleUnit()));
        start(false);
        advert(scan(), MAC, 123);
        TestSupport.idle();
        // Type 123 leads the service to open a GATT, and `ScaleLink` takes that GATT over once the
        // advert has been handled.
        ScaleLink scale = new ScaleLink(MAC).connect();
        // Connecting produced state 1 and then state 4, and nothing arrived before the link came
        // up.
        assertEquals(Arrays.asList(1, 4), states);
        // Five notifications give exactly three data lines. The weight ratio field reads 0.1 on
        // the first line and 1.0 on the later two, and the version is 3 on all of them.
        scale.send(0x10, 0, 0, 0, 3, 0, 1, 0, 0x19, 0x04, 0xD2);
        scale.send(0x10, 0, 0, 0, 3, 0, 1, 1, 0x06, 0x04, 0xD2);
        scale.send(0x10, 0, 0, 0, 3, 0, 1, 1, 0, 0, 0);
        scale.send(0x14, 0, 1);
        scale.send();
        assertEquals(Arrays.asList(MAC + " 123.4 true false false true v3 " + MAC + " -60 0.1",
                MAC + " 1234.0 false true true false v3 " + MAC + " -60 1.0",
                MAC + " 0.0 false false false false v3 " + MAC + " -60 1.0"), data);
        // once per change: g, then ml
        assertEquals(Arrays.asList(4, 5), units);
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(null);
    }

    @Test
    public void bodyScalesOnlyWithDoubleFunctionAndFirstScaleOnly() throws Exception {
        // Without the double-function flag, an advert of type 100 opens no GATT, while type 123
        // opens exactly one.
        start(false);
        advert(scan(), MAC2, 100);
        TestSupport.idle();
        assertTrue(gatts(MAC2).isEmpty());
        advert(scan(), MAC, 123);
        TestSupport.idle();
        assertEquals(1, gatts(MAC).size());
        // After a restart with the flag, the type-100 device is connected first. The later
        // type-123 device gets no GATT, so the service stays with the first scale it picked.
        start(true);
        BluetoothAdapter.LeScanCallback cb = scan();
        advert(cb, MAC2, 100);
        advert(cb, MAC3, 123);
        TestSupport.idle();
        assertEquals(1, gatts(MAC2).size());
        assertTrue(gatts(MAC3).isEmpty());
    }

    @Test
    public void stopFoodScanEndsScanAndLink() throws Exception {
        start(false);
        BluetoothAdapter.LeScanCallback cb = scan();
        // The disconnect action alone, without `stopFoodScan`, already stops the old callback from
        // connecting to new adverts.
        host("ACTION_FOOD_BROADCAST_DISCONNECT", false);
        advert(cb, MAC2, 123);
        TestSupport.idle();
        assertTrue(gatts(MAC2).isEmpty());
        start(false);
        advert(scan(), MAC, 123);
        TestSupport.idle();
        new ScaleLink(MAC).connect();
        // After `stopFoodScan` and its disconnect work, the open GATT is closed and a final state
        // 0 follows the earlier 1 and 4.
        ScaleFoodBroadcastService.stopFoodScan(app);
        host("ACTION_FOOD_BROADCAST_DISCONNECT", false);
        assertTrue(shadowOf(gatts(MAC).get(0)).isClosed());
        assertEquals(Arrays.asList(1, 4, 0), states);
    }
}
