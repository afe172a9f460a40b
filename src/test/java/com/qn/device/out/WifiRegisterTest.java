/*
 * Tests registering a Wi-Fi scale over HTTP. Each test runs a RegistrationServer on a free
 * loopback port and points the qn.server.url system property at it before building the API.
 * register() starts the asynchronous call and polls until the callback writes a code.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;

import com.qn.device.constant.CheckStatus;
import com.qn.stub.RegistrationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WifiRegisterTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final List<Integer> codes = new ArrayList<>();
    private RegistrationServer server;
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        server = new RegistrationServer(0);
        System.setProperty("qn.server.url", server.url());
        api = TestSupport.readyApi();
    }

    @After
    public void tearDown() {
        System.clearProperty("qn.server.url");
        server.stop();
    }

    // an advert of model 0001 with the given type and flags (bit0 Wi-Fi)
    private QNBleDevice device(int type, int flags) {
        // Only a manufacturer-specific AD structure: length 7, type 0xFF, company 0xFFFF, device
        // type, model 0x0001, then the flags byte.
        byte[] advert = {7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type, 0x00, 0x01, (byte) flags};
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -60, advert, (c, m) -> { });
    }

    private int register(QNBleDevice device) throws InterruptedException {
        codes.clear();
        api.registerWiFiBleDevice(device, (code, msg) -> codes.add(code));
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each turn. If no code arrives,
        // codes.get(0) throws.
        for (int i = 0; i < 500 && codes.isEmpty(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        return codes.get(0);
    }

    @Test
    public void wifiScaleRegistersOnce() throws Exception {
        QNBleDevice scale = device(100, 1);
        assertEquals(CheckStatus.OK.getCode(), register(scale));
        assertEquals("0001", server.registered().get(MAC));
        // no server now: a second request would fail
        System.clearProperty("qn.server.url");
        // The call still returns OK with no server set, so an already registered scale is not sent
        // again.
        assertEquals(CheckStatus.OK.getCode(), register(scale));
    }

    @Test
    public void refusals() throws Exception {
        // Type 140 is refused even with the Wi-Fi bit set, and type 100 is refused without bit 0.
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), register(device(140, 1)));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), register(device(100, 0)));
        // the stub's licence path refuses every request
        System.setProperty("qn.server.url", server.url() + "/config");
        // HttpServer routes by path prefix, so a request under /config gets the encrypted refusal.
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), register(device(100, 1)));
        System.clearProperty("qn.server.url");
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), register(device(100, 1)));
        assertTrue(server.registered().isEmpty());
    }
}
