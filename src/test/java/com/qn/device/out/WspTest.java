/*
 * Tests WSP scale connections of QNBleApi against ScaleLink. call() builds a device of a given
 * type and flags and asks to connect with a QNWspConfig; connect() then brings up the link and
 * returns the scale. Tests look up the frames the scale received by their first byte, then answer
 * with frames whose effects reach rec as event strings and measurement data. refusals checks
 * argument validation alone, with no link.
 */
package com.qn.device.out;

import com.dravanex.scale.config.WspUserDeleteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.*;

import static com.qn.device.constant.CheckStatus.*;
import static com.qn.device.constant.UserGoal.GOAL_NONE;
import static com.qn.device.constant.UserShape.SHAPE_NONE;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WspTest {
    static final String MAC = "C0:11:22:33:44:99";
    final List<Integer> codes = new ArrayList<>();
    /**
     * The data listener for every test; its events and data hold what the SDK delivered.
     */
    final ScaleLink.Rec rec = new ScaleLink.Rec();
    QNBleApi api;

    /** A 30-year-old man, 175 cm. */
    static QNUser user(int index, int secret) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        return new QNUser().build("u", 175, "male", birthday.getTime(), 0, SHAPE_NONE, GOAL_NONE, 0, index, secret, null);
    }

    static QNWspConfig config(QNUser user) {
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        return config;
    }

    void call(QNWspConfig config, int type, int flags) throws Exception {
        // The API is made on first use in each test, because JUnit creates a new instance per
        // test.
        if (api == null) {
            api = TestSupport.readyApi();
            api.setDataListener(rec);
        }
        api.connectWspDevice(ScaleLink.device(api, MAC, type, flags), config, (c, m) -> codes.add(c));
    }

    ScaleLink connect(QNWspConfig config, int flags) throws Exception {
        call(config, 140, flags);
        // The connect request must succeed with a single 0 before the link is started.
        assertEquals(Collections.singletonList(0), codes);
        ScaleLink.host();
        return new ScaleLink(MAC).connect();
    }

    /** The first frame the scale got with this code, null if none. */
    static byte[] frame(ScaleLink scale, int code) {
        for (byte[] f : scale.received) {
            // f[0] is a signed byte, so only codes below 0x80 can match; every code used here is
            // below that.
            if (f[0] == code) {
                return f;
            }
        }
        return null;
    }

    /** A code and length-prefixed values. */
    static byte[] lp(int code, String... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code);
        for (String v : values) {
            // Each value is written as one length byte, then its bytes. The length counts chars,
            // so it matches the bytes only for ASCII values shorter than 256.
            out.write(v.length());
            out.write(v.getBytes(), 0, v.length());
        }
        return out.toByteArray();
    }

    @Test
    public void register() throws Exception {
        QNWspConfig config = config(user(0, 1234));
        config.setRegist(true);
        ScaleLink scale = connect(config, 0);
        // Register frame: index 0, secret 1234 as 0x04 0xD2, then 1, then age 30 and height 175
        // from user(). Bytes after these six are not checked.
        assertArrayEquals(new byte[]{0x31, 4, (byte) 0xD2, 1, 30, (byte) 175}, Arrays.copyOf(frame(scale, 0x31), 6));
        scale.send(0x40, 1, 3);
        // This measurement frame holds 0x1B 0x58 = 7000, the same weight bytes that give 70.0 in
        // loginWithChangeSyncs.
        scale.send(0x10, 2, 0x1B, 0x58, 1, 0xF4, 1, 0xC2, 0);
        assertTrue(rec.events.toString(), rec.events.containsAll(Arrays.asList("registered 3", "data")));
        assertTrue(rec.data.getItemValue(3) > 10);
    }

    @Test
    public void loginWithChangeSyncs() throws Exception {
        QNWspConfig config = config(user(2, 0));
        config.setChange(true);
        ScaleLink scale = connect(config, 0);
        // Login frame: index 2, then the two-byte secret 0, then 1.
        assertArrayEquals(new byte[]{0x32, 2, 0, 0, 1}, Arrays.copyOf(frame(scale, 0x32), 5));
        scale.send(0x40, 5);
        // resistance lost: still delivered, weight only
        scale.send(0x10, 2, 0x1B, 0x58, 0, 0, 0, 0, 0);
        assertTrue(rec.events.containsAll(Arrays.asList("event 4", "data")));
        assertEquals(70.0, rec.data.getWeight(), 0);
        assertEquals(0, rec.data.getItemValue(3), 0);
    }

    @Test
    public void visitor() throws Exception {
        QNWspConfig config = config(user(0, 0));
        config.setVisitor(true);
        ScaleLink scale = connect(config, 0);
        assertNotNull(frame(scale, 0x33));
        scale.send(0x40, 4);
        assertTrue(rec.events.contains("event 3"));
    }

    @Test
    public void deleteUsersWithoutUser() throws Exception {
        QNWspConfig config = new QNWspConfig();
        config.setDeleteUsers(Arrays.asList(1, 2));
        ScaleLink scale = connect(config, 0);
        // Delete frame: count 2, then user indexes 1 and 2.
        assertArrayEquals(new byte[]{0x30, 2, 1, 2}, frame(scale, 0x30));
        // Once the frame is sent, the shared WspUserDeleteConfig holds no delete user.
        assertNull(WspUserDeleteConfig.getInstance().getDeleteUser());
        // the placeholder user gets no user frame
        for (int code = 0x31; code <= 0x33; code++) {
            assertNull(frame(scale, code));
        }
        scale.send(0x40, 2);
        assertTrue(rec.events.contains("event 1"));
    }

    @Test
    public void wifiWithOtaUrlAndKey() throws Exception {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("12345678");
        wifi.setServeUrl("http://data.example");
        QNWspConfig config = config(user(0, 0));
        config.setVisitor(true);
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://ota.example");
        config.setEncryption("0123456789abcdef");
        ScaleLink scale = connect(config, 0);
        // Wi-Fi frame: ssid, password, server URL, OTA URL and key, in that order, each preceded
        // by its length.
        assertArrayEquals(lp(0x21, "home", "12345678", "http://data.example", "http://ota.example", "0123456789abcdef"), frame(scale, 0x21));
        scale.send(0x14, 1);
        assertTrue(rec.events.contains("state 7"));
    }

    @Test
    public void bowScaleLocationAndSn() throws Exception {
        QNWspConfig config = new QNWspConfig();
        config.setLongitude("113.9");
        config.setLatitude("22.5");
        config.setReadSN(true);
        ScaleLink scale = connect(config, 4);
        // Latitude comes before longitude, each with six decimals; the device built with flags 4
        // receives this frame.
        assertArrayEquals(lp(0x34, "22.500000", "113.900000"), frame(scale, 0x34));
        assertNotNull(frame(scale, 0x35));
        scale.send(0x40, 6);
        scale.send(0x40, 7, 'S', 'N', '1');
        assertTrue(rec.events.containsAll(Arrays.asList("event 5", "sn SN1")));
    }

    @Test
    public void refusals() throws Exception {
        QNWspConfig both = config(user(2, 1234));
        both.setRegist(true);
        both.setChange(true);
        QNWspConfig secret0 = config(user(0, 0));
        secret0.setRegist(true);
        QNWspConfig badPlace = new QNWspConfig();
        badPlace.setLongitude("200");
        badPlace.setLatitude("22.5");
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setServeUrl("http://data.example");
        QNWspConfig shortKey = new QNWspConfig();
        shortKey.setWifiConfig(wifi);
        shortKey.setOtaUrl("http://ota.example");
        shortKey.setEncryption("0123");
        QNWspConfig noOta = new QNWspConfig();
        noOta.setWifiConfig(wifi);
        noOta.setEncryption("0123456789abcdef");
        // Each call is refused before any link and gives one code. The cases are device type 100,
        // register with change, register with secret 0, index 9, longitude 200, a four-char key,
        // no OTA URL, and Wi-Fi with no server URL.
        call(new QNWspConfig(), 100, 0);
        call(both, 140, 0);
        call(secret0, 140, 0);
        call(config(user(9, 0)), 140, 0);
        call(badPlace, 140, 4);
        call(shortKey, 140, 0);
        call(noOta, 140, 0);
        wifi.setServeUrl(null);
        shortKey.setEncryption("0123456789abcdef");
        call(shortKey, 140, 0);
        int illegal = ERROR_ILLEGAL_ARGUMENT.getCode();
        assertEquals(Arrays.asList(ERROR_DEVICE_TYPE.getCode(), illegal, ERROR_WSP_USER_SECRET.getCode(),
                ERROR_WSP_USER_INDEX.getCode(), illegal, illegal, illegal, illegal), codes);
    }
}
