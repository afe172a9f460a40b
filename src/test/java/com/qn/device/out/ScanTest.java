/*
 * Robolectric tests of QNBleApi's BLE discovery and advert parsing. Each test takes a fresh API
 * from TestSupport, feeds hand-built scan records through the shadow adapter's LE scan callback
 * with appear, and drains the main looper before asserting. The listener and the result callback
 * append to the events and codes lists, so each assertion checks both what happened and in what
 * order.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.PowerManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.*;
import static com.qn.device.constant.CheckStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String MAC1 = "AA:00:00:00:00:01";
    /**
     * Each discovery listener call as a string, in arrival order; a found device is written as
     * "type mac modeId".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each result code given to cb, in call order; successful starts and stops show as 0.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final QNResultCallback cb = (code, msg) -> codes.add(code);
    private final QNBleDeviceDiscoveryListener listener = new QNBleDeviceDiscoveryListener() {
        public void onDeviceDiscover(QNBleDevice d) {
            events.add(d.getDeviceType() + " " + d.getMac() + " " + d.getModeId());
        }
        public void onStartScan() {
            events.add("start");
        }
        public void onStopScan() {
            events.add("stop");
        }
        public void onScanFail(int code) {
            events.add("fail " + code);
        }
    };

    /** A scan record: name "Q", then company 0xFFFF's data: type, model, then [3] flags and on. */
    private static byte[] advert(int type, int model, int... rest) {
        // 31 bytes is the legacy BLE advertising payload size; bytes past the data stay 0, and a
        // zero length byte ends the record.
        byte[] b = new byte[31];
        // Two AD structures: the name (length 2, type 0x09, "Q"), then the manufacturer-specific
        // one. Its length 6 counts the 0xFF type, the two company bytes, the type byte and the two
        // model bytes, and rest adds to it. The model is written high byte first, so advert(100,
        // 1, 0) gives 2, 9, 'Q', 7, 0xFF, 0xFF, 0xFF, 100, 0, 1, 0.
        int[] head = {2, 9, 'Q', 6 + rest.length, 0xFF, 0xFF, 0xFF, type, model >> 8, model};
        for (int i = 0; i < head.length + rest.length; i++) {
            b[i] = (byte) (i < head.length ? head[i] : rest[i - head.length]);
        }
        return b;
    }

    /** Another company's (0x004C) data with a QN type byte. */
    private static final byte[] OTHER = {7, (byte) 0xFF, 0x4C, 0x00, 100, 0, 1, 0};

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static void appear(String mac, byte[] record) {
        // Delivers the record as if the radio saw it at RSSI -60, then idles so work the SDK posts
        // to the main looper runs.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(adapter().getRemoteDevice(mac), -60, record);
        TestSupport.idle();
    }

    @Test
    public void scanReportsRegisteredScalesOncePerMac() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(cb);
        TestSupport.idle();
        // Only the first two appearances are reported: model 0009 is not registered, OTHER carries
        // company 0x004C instead of 0xFFFF, and MAC1's repeat is dropped because
        // setAllowDuplicates is not set.
        appear(MAC1, advert(100, 1, 0));
        appear("AA:00:00:00:00:02", advert(140, 2, 0));
        appear("AA:00:00:00:00:03", advert(100, 9, 0));
        appear("AA:00:00:00:00:04", OTHER);
        appear(MAC1, advert(100, 1, 0));
        api.stopBleDeviceDiscovery(cb);
        TestSupport.idle();
        assertEquals(Arrays.asList(0, 0), codes);
        assertEquals(Arrays.asList("start", "100 " + MAC1 + " 0001", "140 AA:00:00:00:00:02 0002", "stop"), events);
    }

    @Test
    public void startRefusals() throws Exception {
        QNBleApi api = TestSupport.newApi();
        // newApi leaves sdkReady false. From here on, each step clears the previous refusal and
        // sets up the next one.
        api.startBleDeviceDiscovery(cb);
        QNBleApi.sdkReady = true;
        api.startBleDeviceDiscovery(cb);
        api.setBleDeviceDiscoveryListener(listener);
        shadowOf(adapter()).setEnabled(false);
        api.startBleDeviceDiscovery(cb);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        api.startBleDeviceDiscovery(cb);
        assertEquals(Arrays.asList(ERROR_NOT_INIT_SDK.getCode(), ERROR_MISS_DISCOVERY_LISTENER.getCode(),
                ERROR_BLUETOOTH_CLOSED.getCode(), ERROR_LOCATION_PERMISSION.getCode()), codes);
        // No refused start left an LE scan callback on the adapter.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void buildDevicesFromAdverts() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        BluetoothDevice d = adapter().getRemoteDevice(MAC1);
        // Flags 0x11 set bit 0 (the Wi-Fi bit in WifiRegisterTest) and bit 4. Model 0001's method
        // 4 in defaultModels becomes the default algorithm.
        QNBleDevice wifi = api.buildDevice(d, -50, advert(100, 1, 0x11), cb);
        assertEquals("100 " + MAC1 + " 0001 4", wifi.getDeviceType() + " " + wifi.getMac() + " " + wifi.getModeId() + " " + wifi.getDefaultAlgorithm());
        assertTrue(wifi.isSupportWifi() && wifi.isSupportEightElectrodes() && !wifi.isBleEightElectro());
        QNBleDevice b121 = api.buildDevice(d, -50, advert(121, 2, 0), cb);
        // Type 121 is reported as type 120 with the broadcast-121 flag set, and model 0002's
        // method 3 gives algorithm 3.
        assertTrue(b121.getDeviceType() == 120 && b121.isBroadcastType121() && b121.getDefaultAlgorithm() == 3);
        QNBleDevice b124 = api.buildDevice(d, -50, advert(124, 2, 0), cb);
        assertTrue(b124.getDeviceType() == 124 && b124.isBroadcastType124());
        assertNull(api.buildDevice(d, -50, OTHER, cb));

        // 0x1B 0x58 read high byte first is 7000, which the device reports as weight 70.0.
        QNBleBroadcastDevice broadcast = api.buildBroadcastDevice(d, -50, advert(120, 1, 0, 7, 1, 0x1B, 0x58), cb);
        assertTrue(broadcast.getWeight() == 70.0 && broadcast.isSteady());
        assertNotNull(api.buildBroadcastDevice(d, -50, advert(121, 1, 0, 7, 0, 0x1B, 0x58), cb));
        assertNull(api.buildBroadcastDevice(d, -50, advert(100, 1, 0), cb));

        QNBleKitchenDevice kitchen = api.buildKitchenDevice(d, -50, advert(123, 1, 0, 1, 1, 0x04, 0xD2, 2, 0x05), cb);
        // 0x04 0xD2 is 1234, which is reported as 123.4.
        assertEquals(123.4, kitchen.getWeight(), 0.001);
        assertTrue(kitchen.getUnit() == QNUnit.WEIGHT_UNIT_OZ && kitchen.isPeel() && !kitchen.isNegative() && kitchen.isOverload());

        QNBleDevice flutter = api.buildFlutterDevice(MAC1, "0002");
        assertTrue(flutter.getDeviceType() == 100 && flutter.getDefaultAlgorithm() == 3);
        // There are nine build calls but only five codes, so not every call reports through cb.
        assertEquals(Arrays.asList(ERROR_ILLEGAL_ARGUMENT.getCode(), 0, 0, ERROR_DEVICE_TYPE.getCode(), 0), codes);
    }

    @Test
    public void enhancedBroadcastWhileScanning() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        List<String> logs = new ArrayList<>();
        api.setLogListener(logs::add);
        api.setBleDeviceDiscoveryListener(listener);
        api.getConfig().setEnhanceBleBroadcast(true).setUnit(QNUnit.WEIGHT_UNIT_LB);
        api.startBleDeviceDiscovery(cb);
        // With enhanced broadcast on, starting discovery also advertises. The data under company
        // 0xFFFF is compared byte for byte after the unit is set to LB.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 2}, shadowOf(adapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0xFFFF));
        api.stopBleDeviceDiscovery(cb);
        assertTrue(logs.toString().contains("停止增强广播"));
    }

    @Test
    public void screenOffAndLocationOffFailTheScan() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        api.setBleDeviceDiscoveryListener(listener);
        QNConfig config = api.getConfig();
        config.setOnlyScreenOn(true);
        Context app = RuntimeEnvironment.getApplication();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // onlyScreenOn is set and the screen is not interactive, so the start reports
        // onScanFail(1).
        shadowOf(pm).setIsInteractive(false);
        api.startBleDeviceDiscovery(cb);
        TestSupport.idle();
        shadowOf(pm).setIsInteractive(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, the next start reports onScanFail(2).
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        api.startBleDeviceDiscovery(cb);
        TestSupport.idle();
        // setNotCheckGPS skips the provider check, so the third start succeeds while the providers
        // are still off.
        config.setNotCheckGPS(true);
        api.startBleDeviceDiscovery(cb);
        TestSupport.idle();
        assertEquals(Arrays.asList("fail 1", "fail 2", "start"), events);
    }

    @Test
    public void duplicatesOtherScanIdsAndScanTimeout() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        api.setBleDeviceDiscoveryListener(listener);
        QNConfig config = api.getConfig();
        config.setAllowDuplicates(true);
        // save writes the scan timeout into the shared ScanConfigManager singleton. Its earlier
        // config is kept here and put back in finally.
        ScanConfig old = ScanConfigManager.getInstance().getConfig();
        Context app = RuntimeEnvironment.getApplication();
        try {
            // each saved value gives its own time
            for (long outTime : new long[]{7000, 3000}) {
                config.setScanOutTime(outTime);
                config.save(cb);
                api.startBleDeviceDiscovery(cb);
                // A second scan client, "other", starts and stops in the middle of the round. Our
                // discovery keeps running after its stop.
                BleScanService.startScan(app, "other", true);
                appear(MAC1, advert(100, 1, 0));
                BleScanService.stopScan(app, "other");
                appear(MAC1, advert(100, 1, 0));
                // 100 ms before the saved timeout the scan is still on. 200 ms later it has
                // stopped by itself, reporting stop and removing the adapter callback.
                ShadowLooper.idleMainLooper(outTime - 100, TimeUnit.MILLISECONDS);
                assertFalse(events.contains("stop") || shadowOf(adapter()).getLeScanCallbacks().isEmpty());
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                assertTrue(events.remove("stop") && shadowOf(adapter()).getLeScanCallbacks().isEmpty());
            }
            String found = "100 " + MAC1 + " 0001";
            // Each round gives one start and both appearances of MAC1; the 7000 ms and 3000 ms
            // rounds behave alike.
            assertEquals(Arrays.asList("start", found, found, "start", found, found), events);
        } finally {
            ScanConfigManager.getInstance().setConfig(old);
        }
    }
}
