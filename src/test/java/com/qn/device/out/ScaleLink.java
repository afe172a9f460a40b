/*
 * Lets tests act as a scale on the GATT the SDK opened, and start the service the SDK requested.
 * The constructor takes the newest GATT for an address and gives the shadow a service with a
 * notify and a write characteristic. It then replaces the shadow's callback with a relay that
 * forwards discovery, descriptor and write results to the SDK's own callback, and records every
 * written value in `received`. `connect` and `send` call the SDK callback directly to simulate
 * link-up and notifications, idling the looper after each. `Rec` turns every listener call into a
 * string so that event order can be asserted.
 */
package com.qn.device.out;

import android.app.Service;
import android.bluetooth.*;
import android.content.Intent;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNScaleDataListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Plays the scale on the GATT the SDK opened, and the host of its service. */
public final class ScaleLink {
    /**
     * The most recent GATT opened for the address, so after a reconnect the new one is used, not
     * the first.
     */
    public final BluetoothGatt gatt;
    // what the scale got on FFE2
    public final List<byte[]> received = new ArrayList<>();
    /**
     * The SDK's own callback, saved before the relay replaces it, so that simulated events still
     * reach the SDK.
     */
    private final BluetoothGattCallback app;
    /**
     * Property 16 is `PROPERTY_NOTIFY`; the write characteristic below uses 8, `PROPERTY_WRITE`.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleManager.NOTIFY_UUID, 16, 0);

    /** From an advert of this type and flags, model "0001". */
    public static QNBleDevice device(QNBleApi api, String mac, int type, int flags) {
        // Same layout as the adverts in `FoodScaleTest`, but the flags byte at index 7 is set by
        // the caller.
        byte[] advert = {7, -1, -1, -1, (byte) type, 0, 1, (byte) flags};
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, advert, (c, m) -> { });
    }

    /** Starts the service the SDK asked for. */
    public static ServiceController<Service> host() throws Exception {
        // Takes the next started service intent off the shadow application. If the SDK has started
        // none, the intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
        // `create` and then `startCommand` with flags 0 and start id 1 runs `onStartCommand` the
        // way the system would after a start request.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    public ScaleLink(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID, 0);
        // The client configuration descriptor lets the SDK turn on notifications through a
        // descriptor write, which the relay passes back.
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CCC_UUID, 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.WRITE_UUID, 8, 0));
        // A later `discoverServices` on this GATT reports this service, so the SDK finds its
        // UUIDs.
        shadowOf(gatt).addDiscoverableService(service);
        app = shadowOf(gatt).getGattCallback();
        // the shadow's answers come here
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
            // The value is recorded before the SDK sees the write result, so `received` is already
            // up to date when the SDK reacts.
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { received.add(c.getValue()); app.onCharacteristicWrite(g, c, s); }
        });
    }

    /** Link up: services found, notifications on, ready. */
    public ScaleLink connect() {
        // Status 0 is `GATT_SUCCESS` and new state 2 is `STATE_CONNECTED`. Idling then runs the
        // discovery and notification setup the SDK starts in response.
        app.onConnectionStateChange(gatt, 0, 2);
        TestSupport.idle();
        return this;
    }

    /** A notification from the scale. */
    public void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        // Each int is narrowed to a byte, so values such as 0xD2 above 127 can be written as they
        // are; a call with no arguments sends an empty frame.
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        notify.setValue(bytes);
        // Delivered straight to the SDK callback, as if the scale had notified on the
        // characteristic.
        app.onCharacteristicChanged(gatt, notify);
        TestSupport.idle();
    }

    public byte[] last() {
        // Throws if the SDK has written nothing yet.
        return received.get(received.size() - 1);
    }

    /** Each call is one event. */
    public static class Rec implements QNScaleDataListener, QNBleConnectionChangeListener {
        public final List<String> events = new ArrayList<>();
        public QNScaleData data;
        public List<QNScaleStoreData> stored;

        public void onConnecting(QNBleDevice d) { events.add("connecting"); }
        public void onConnected(QNBleDevice d) { events.add("connected"); }
        public void onServiceSearchComplete(QNBleDevice d) { events.add("services"); }
        public void onDisconnecting(QNBleDevice d) { events.add("disconnecting"); }
        public void onDisconnected(QNBleDevice d) { events.add("disconnected"); }
        public void onConnectError(QNBleDevice d, int code) { events.add("error " + code); }
        public void onGetUnsteadyWeight(QNBleDevice d, double w) { events.add("weight " + w); }
        public void onGetScaleData(QNBleDevice d, QNScaleData s) { data = s; events.add("data"); }
        public void onGetStoredScale(QNBleDevice d, List<QNScaleStoreData> l) { stored = l; events.add("stored"); }
        public void onGetElectric(QNBleDevice d, int e) { events.add("electric " + e); }
        public void onScaleStateChange(QNBleDevice d, int s) { events.add("state " + s); }
        public void onScaleEventChange(QNBleDevice d, int e) { events.add("event " + e); }
        public void registerUserComplete(QNBleDevice d, QNUser u) { events.add("registered " + u.getIndex()); }
        public void readSnComplete(QNBleDevice d, String sn) { events.add("sn " + sn); }
    }
}
