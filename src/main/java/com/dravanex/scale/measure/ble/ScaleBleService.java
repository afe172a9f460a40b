/*
 * A started service that links to one body scale over GATT. start packs the scale and user into
 * the intent. onStartCommand tears down any earlier Manager, then builds a MeasurePresenter for
 * the scale's mac, a decoder that reports through that presenter, and a new Manager that connects
 * to the mac. The inner Manager forwards state changes to the presenter, sends the unit frame once
 * the link is ready, and passes each received characteristic value to the decoder. sInstance lets
 * the static writeWiFi reach the running service; onDestroy clears it.
 */
package com.dravanex.scale.measure.ble;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.ble.QNScaleDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import internal.sdk.core.config.ConfigHolder;

/**
 * 蓝牙体脂秤连接服务 (categories 100, 127, 130): links the scale given in the intent and decodes
 * its frames.
 */
public class ScaleBleService extends Service {
    private static final String TAG = "ScaleBleService";
    // the running instance, for writeWiFi
    private static ScaleBleService sInstance;

    protected BleScale mScale;
    protected BleUser mUser;
    protected MeasurePresenter mPresenter;
    private QNScaleDecoderImpl mDecoder;
    /**
     * Set by Manager.initializeManager; write drops data while it is still null.
     */
    private BleManager mBleManager;
    private BleProfileServiceManager mManager;

    public static void start(Context context, BleScale scale, BleUser user) {
        start(context, ScaleBleService.class, scale, user);
    }

    /**
     * Subclasses start themselves with the same two extras by passing their own class.
     */
    protected static void start(Context context, Class<? extends ScaleBleService> cls, BleScale scale, BleUser user) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("extra_scale", scale);
        intent.putExtra("extra_user", user);
        context.startService(intent);
    }

    /**
     * Targets ScaleBleService.class itself, so a subclass started through the overload is not
     * stopped by this call.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ScaleBleService.class));
    }

    /**
     * Writes the Wi-Fi frame 0x21 to a running Wi-Fi scale (category 130).
     */
    public static void writeWiFi(String ssid, String pwd, String serverUrl) {
        ScaleBleService service = sInstance;
        // Writes only when an instance is running and its scale is category 130; otherwise it logs
        // and returns.
        if (service == null || service.mScale.getScaleCategory() != 130) {
            QNLogUtils.logAndWrite(TAG, "writeWiFi--no Wi-Fi scale connected");
            return;
        }
        service.write(wifiFrame(ssid, pwd, serverUrl));
    }

    /**
     * 0x21 and each value length-prefixed, UTF-8.
     */
    protected static byte[] wifiFrame(String... values) {
        // Example: wifiFrame("ab", null) gives 0x21, 0x02, 'a', 'b', 0x00. write(int) keeps only
        // the low eight bits, so each prefix holds a length from 0 to 255.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x21);
        for (String value : values) {
            // A null value is sent as an empty value with length 0.
            byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * 前台通知 of a connection service, with QNBleApi.setNotificationInfo's title and body;
     * none when no title was set.
     */
    public static void showNotification(Service service) {
        String title = ConfigHolder.getInstance().getNotificationTitle();
        // With no title set, the service gets no channel and does not go to the foreground.
        if (title == null) {
            return;
        }
        NotificationManagerCompat.from(service).createNotificationChannel(new NotificationChannelCompat.Builder(
                "qn_scale", NotificationManagerCompat.IMPORTANCE_LOW).setName("Bluetooth scale").build());
        // Both services that call this use notification id 1.
        service.startForeground(1, new NotificationCompat.Builder(service, "qn_scale")
                .setContentTitle(title)
                .setContentText(ConfigHolder.getInstance().getNotificationBody())
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(this);
        // On a repeat start, the earlier connection is closed before mManager is replaced, so one
        // service holds at most one Manager.
        if (mManager != null) {
            mManager.onDestroy();
        }
        // This field is static and shared with subclasses, so writeWiFi reaches whichever instance
        // started most recently.
        sInstance = this;
        mScale = (BleScale) intent.getSerializableExtra("extra_scale");
        mUser = (BleUser) intent.getSerializableExtra("extra_user");
        QNLogUtils.logAndWrite(TAG, "onStartCommand:" + mScale);
        // The intent must carry extra_scale, because getMac is called on it here.
        mPresenter = new MeasurePresenter(mScale.getMac(), this);
        mDecoder = new QNScaleDecoderImpl(mScale, mUser, mPresenter);
        mManager = new Manager(this);
        mManager.onStart(mScale.getMac());
        // The service is not restarted after being killed, so the system does not hand it a null
        // intent.
        return START_NOT_STICKY;
    }

    protected void write(byte[] data) {
        if (mBleManager != null) {
            mBleManager.writeData(data);
        }
    }

    /**
     * The link is ready: the scale gets its unit.
     */
    protected void onReady() {
        // The unit is read from ScaleConfigManager when the link becomes ready, so a change to the
        // config made before that point is sent.
        write(QNScaleDecoderImpl.unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()));
    }

    protected void onFrame(byte[] data) {
        mDecoder.decodeData(data);
    }

    @Override
    public void onDestroy() {
        if (mManager != null) {
            mManager.onDestroy();
        }
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bridges connection callbacks to the outer service's presenter, decoder and write path.
     */
    private class Manager extends BleProfileServiceManager {

        Manager(Context context) {
            super(context);
        }

        @Override
        protected BleManager initializeManager() {
            // Also kept in the outer field, so write and writeWiFi use the same manager that holds
            // the link.
            mBleManager = new BleManager(mContext);
            return mBleManager;
        }

        @Override
        public void onDeviceReady() {
            super.onDeviceReady();
            // State 4 is broadcast before the unit frame is written.
            mPresenter.onMeasureStateChange(4);
            onReady();
        }

        @Override
        public void onMeasureStateChange(int newState) {
            mPresenter.onMeasureStateChange(newState);
        }

        @Override
        public void onReceiveData(BluetoothGattCharacteristic characteristic) {
            onFrame(characteristic.getValue());
        }
    }
}
