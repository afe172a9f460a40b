/*
 * Checks `buildProtocolHandler`, where the app owns the BLE link and passes bytes both ways
 * through a delegate. One callback collects every result code in call order: first the user build,
 * then each refused handler build, then the one refused because the SDK is not ready. A handler
 * built once a data listener is set sends its first frame through the delegate on `prepare`. Bytes
 * handed to `onGetBleData` come back as listener events.
 */
package com.qn.device.out;

import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static com.qn.device.constant.CheckStatus.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {

    @Test
    public void appRunsItsOwnLink() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        List<Integer> codes = new ArrayList<>();
        List<byte[]> written = new ArrayList<>();
        QNResultCallback cb = (c, m) -> codes.add(c);
        QNBleProtocolDelegate delegate = written::add;
        QNBleDevice device = api.buildFlutterDevice("C0:11:22:33:44:55", "0001");
        // `buildUser` reports OK (0), which opens the expected code list.
        QNUser user = api.buildUser("u", 170, "male", new Date(0), cb);
        api.buildProtocolHandler(null, user, delegate, cb);
        api.buildProtocolHandler(device, null, delegate, cb);
        api.buildProtocolHandler(device, user, null, cb);
        // All arguments are present, but no data listener is set yet, so the missing-listener code
        // comes before any handler is built.
        api.buildProtocolHandler(device, user, delegate, cb);
        QNBleApi.sdkReady = false;
        // With `sdkReady` cleared, the not-initialised code is reported even though every argument
        // is valid.
        api.buildProtocolHandler(device, user, delegate, cb);
        int illegal = ERROR_ILLEGAL_ARGUMENT.getCode();
        assertEquals(Arrays.asList(0, illegal, illegal, illegal, ERROR_MISS_DATA_LISTENER.getCode(), ERROR_NOT_INIT_SDK.getCode()), codes);

        QNBleApi.sdkReady = true;
        ScaleLink.Rec rec = new ScaleLink.Rec();
        api.setDataListener(rec);
        QNBleProtocolHandler handler = api.buildProtocolHandler(device, user, delegate, cb);
        handler.prepare();
        // `prepare` writes the frame 0x20, 1 through the delegate before any scale data arrives.
        assertArrayEquals(new byte[]{0x20, 1}, written.get(0));
        handler.onGetBleData(new byte[]{0x10, 2, 0x1B, 0x58, 1, -12, 1, -62, 0});
        TestSupport.idle();
        // One incoming frame yields a state change to 6 and then a data event whose weight is 70.
        assertEquals(Arrays.asList("state 6", "data"), rec.events);
        assertEquals(70, rec.data.getWeight(), 0);
    }
}
