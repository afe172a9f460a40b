package com.qn.device.out;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.*;

import static com.qn.device.constant.CheckStatus.*;
import static com.qn.device.constant.UserGoal.GOAL_NONE;
import static com.qn.device.constant.UserShape.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static final String MAC = "C0:11:22:33:44:55", OTHER = "C0:11:22:33:44:66";
    final List<Integer> codes = new ArrayList<>();
    final QNResultCallback cb = (c, m) -> codes.add(c);
    final ScaleLink.Rec rec = new ScaleLink.Rec();
    final Application app = RuntimeEnvironment.getApplication();
    QNBleApi api;
    QNBleDevice device;
    ServiceController<?> host;

    /** Unit lb, default user: male, 170 cm, 30 years. */
    ScaleLink connect(int type, int flags) throws Exception {
        api = TestSupport.readyApi();
        api.getConfig().setUnit(QNBleApi.WEIGHT_UNIT_LB);
        api.setDataListener(rec);
        api.setBleConnectionChangeListener(rec);
        device = ScaleLink.device(api, MAC, type, flags);
        api.connectDevice(device, null, cb);
        host = ScaleLink.host();
        return new ScaleLink(MAC).connect();
    }

    @Test
    public void bodyScale() throws Exception {
        ScaleLink scale = connect(100, 0);
        assertArrayEquals(new byte[]{0x20, 2}, scale.last());
        scale.send(0x10, 0, 0x13, 0x88);
        scale.send(0x10, 0, 0x1B, 0x50);
        scale.send(0x10, 2, 0x1B, 0x58, 1, 0xF4, 1, 0xC2, 0);
        scale.send(0x12, 1, 0x65, 0x53, 0xF1, 0, 0x1B, 0x26, 1, 0xF0, 1, 0xC0);
        scale.send(0x12, 0, 0x65, 0x54, 0xF1, 0, 0x1B, 0x3A, 1, 0xF2, 1, 0xC1);
        // set again, as a screen that resumes does: still one event each
        api.setDataListener(rec);
        scale.send(0x11, 80);
        // the app now follows another scale: this one's frames reach no listener
        api.connectDevice(ScaleLink.device(api, OTHER, 100, 0), null, cb);
        scale.send(0x11, 81);
        assertEquals(Arrays.asList("connecting", "state 2", "connected", "state 1", "services", "state 4", "state 5", "weight 50.0", "weight 69.92", "state 6", "data", "stored", "electric 80"), rec.events);
        assertEquals(70 / 1.7 / 1.7, rec.data.getItemValue(2), 0.05);
        // Kyle et al. 2001, r50 500
        assertEquals((70 - (0.518 * 170 * 170 / 500 + 0.231 * 70 + 0.125)) / 0.7, rec.data.getItemValue(3), 0.05);
        assertEquals(69.7, rec.stored.get(1).getWeight(), 0);
    }

    @Test
    public void eightElectrodeScale() throws Exception {
        ScaleLink scale = connect(100, 2);
        scale.send(0x13, 0, 250, 0, 252, 0, 200, 1, 0x90, 1, 0x92, 0, 230, 0, 232, 0, 180, 1, 0x70, 1, 0x72);
        scale.send(0x10, 2, 0x1B, 0x58, 1, 0xF4, 1, 0xC2, 0);
        for (int type = 101; type <= 110; type++) {
            assertTrue(rec.data.getItemValue(type) > 0);
        }
    }

    @Test
    public void heightScale() throws Exception {
        connect(160, 0).send(0x10, 2, 0x1B, 0x58, 1, 0xF4, 1, 0xC2, 72, 0x06, 0xD9, 1);
        assertEquals(175.3, rec.data.getHeight(), 0);
    }

    @Test
    public void wifiScale() throws Exception {
        api = TestSupport.readyApi();
        api.setDataListener(rec);
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("");
        wifi.setPwd("password");
        wifi.setServeUrl("ftp:x");
        api.connectDeviceSetWiFi(ScaleLink.device(api, OTHER, 140, 1), null, wifi, cb);
        device = ScaleLink.device(api, MAC, 100, 1);
        api.connectDeviceSetWiFi(device, null, wifi, cb);
        wifi.setSsid("home");
        wifi.setPwd("1234");
        api.connectDeviceSetWiFi(device, null, wifi, cb);
        int error = ERROR_WIFI_PARAMS.getCode();
        assertEquals(Arrays.asList(error, error, error), codes);
        wifi.setPwd("password");
        wifi.setServeUrl("http://h/");
        api.connectDeviceSetWiFi(device, null, wifi, cb);
        ScaleLink.host();
        ScaleLink scale = new ScaleLink(MAC).connect();
        assertEquals("\u0021\u0004home\u0008password\u0009http://h/", new String(scale.last()));
        scale.send(0x14, 1);
        assertTrue(rec.events.contains("state 7"));
    }

    @Test
    public void frameWithoutResistanceAndConnectTimeout() throws Exception {
        ScaleLink scale = connect(100, 0);
        // a plain scale's complete frame without resistance is dropped
        scale.send(0x10, 2, 0x1B, 0x58, 0, 0, 0, 0, 0);
        assertNull(rec.data);
        // a scale that never answers: the connect timeout reaches the listener
        api.connectDevice(ScaleLink.device(api, OTHER, 100, 0), null, cb);
        ScaleLink.host();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(rec.events.contains("error 8"));
    }

    @Test
    public void notificationInfoOnTheConnectionService() throws Exception {
        TestSupport.newApi().setNotificationInfo("Early", "kept?", cb);
        assertNotEquals(0, (int) codes.get(0));
        api = TestSupport.readyApi();
        api.setDataListener(rec);
        device = ScaleLink.device(api, MAC, 100, 0);
        for (String[] text : new String[][]{{null, null}, {"My scale", "Measuring..."}, {"Scale", "Weighing"}}) {
            if (text[0] != null) {
                api.setNotificationInfo(text[0], text[1], cb);
            }
            api.connectDevice(device, null, cb);
            Notification n = shadowOf(ScaleLink.host().get()).getLastForegroundNotification();
            assertEquals(text[0], n == null ? null : n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(text[1], n == null ? null : n.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void connectRefusals() throws Exception {
        api = TestSupport.readyApi();
        device = ScaleLink.device(api, MAC, 100, 0);
        api.connectDevice(device, null, cb);
        api.setDataListener(rec);
        api.connectDevice(device, new QNUser().build("u", 170, "x", new Date(0), 0, SHAPE_NONE, GOAL_NONE, 0, 0, 0, null), cb);
        api.connectDevice(device, new QNUser().build("u", 170, "male", new Date(0), 0, SHAPE_SLIM, GOAL_NONE, 0, 0, 0, null), cb);
        assertEquals(Arrays.asList(ERROR_MISS_DATA_LISTENER.getCode(), ERROR_USER_GENDER.getCode(), ERROR_USER_SHAPE_GOAL_TYPE.getCode()), codes);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void disconnect() throws Exception {
        connect(100, 0);
        codes.clear();
        rec.events.clear();
        api.disconnectDevice(OTHER, cb);
        api.disconnectDevice(device, cb);
        assertEquals(Arrays.asList(ERROR_ILLEGAL_ARGUMENT.getCode()), codes);
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("ScaleBleService"));
        host.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("disconnecting", "state 3", "disconnected", "state 0"), rec.events);
        api.connectDevice(device, null, cb);
        api.disconnectDevice(MAC, cb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(ERROR_ILLEGAL_ARGUMENT.getCode(), 0, 0, 0), codes);
    }
}
