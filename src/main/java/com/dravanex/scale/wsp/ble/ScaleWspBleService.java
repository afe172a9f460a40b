/*
 * Connection service for a dual-mode Wi-Fi scale, built on the shared BLE service whose mScale and
 * mUser it reads. When the base class reports the link ready, it writes frames in a fixed order:
 * pending user deletions, Wi-Fi settings, location, optional one-byte requests and finally the
 * current user's profile. Incoming frames whose first byte is 0x40 are decoded here into local
 * broadcasts that carry the scale's MAC. All other frames go to the base handler.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.nio.charset.StandardCharsets;
import java.util.List;

import internal.sdk.core.util.DateUtils;

/**
 * wsp双模秤连接服务 (category 131): on ready the session's settings and user go to the scale,
 * its 0x40 results go out as the scale-event broadcasts.
 */
public class ScaleWspBleService extends ScaleBleService {
    private static final String TAG = "ScaleWspBleService";

    public static void start(Context context, BleScale scale, BleUser user) {
        // Delegates to the base start and names this class, so the scale and user reach this
        // service.
        start(context, ScaleWspBleService.class, scale, user);
    }

    public static void stop(Context context) {
        // Stops the service only; no frame is written here.
        context.stopService(new Intent(context, ScaleWspBleService.class));
    }

    @Override
    protected void onReady() {
        // Base setup runs first, so every frame below goes out after it.
        super.onReady();
        // users to delete, then cleared
        List<VisitUser> deleteUsers = WspUserDeleteConfig.getInstance().getDeleteUser();
        // Frame 0x30 is a count byte followed by one index byte per user. For example, indices 2
        // and 5 give 30 02 02 05. Each index keeps only its low 8 bits.
        if (deleteUsers != null && !deleteUsers.isEmpty()) {
            byte[] frame = new byte[2 + deleteUsers.size()];
            frame[0] = 0x30;
            frame[1] = (byte) deleteUsers.size();
            for (int i = 0; i < deleteUsers.size(); i++) {
                frame[2 + i] = (byte) deleteUsers.get(i).getUserIndex();
            }
            write(frame);
            // Clearing the list after the write stops the same deletions from being sent again on
            // the next ready.
            WspUserDeleteConfig.getInstance().setDeleteUser(null);
        }
        WSPWiFIInfo wifi = mScale.getWspWiFIInfo();
        if (wifi != null) {
            write(wifiFrame(wifi.getWifiName(), wifi.getWifiPassword(), wifi.getServerUrl(), wifi.getFotaUrl(), wifi.getEncryptionKey()));
        }
        // Location goes out only when the scale supports it and both coordinates are non-empty
        // strings.
        if (mScale.isSupportBow() && !TextUtils.isEmpty(mScale.getLatitude()) && !TextUtils.isEmpty(mScale.getLongitude())) {
            // the same length-prefixed layout as 0x21
            byte[] frame = wifiFrame(mScale.getLatitude(), mScale.getLongitude());
            // Only the command byte is replaced, so the body laid out for the Wi-Fi frame is
            // reused unchanged.
            frame[0] = 0x34;
            write(frame);
        }
        // Each enabled flag sends a one-byte command with no payload.
        if (mScale.isReadSN()) {
            write(new byte[]{0x35});
        }
        if (mScale.isDelayScreenOff()) {
            write(new byte[]{0x36});
        }
        if (mScale.isSupportWSPReadDeviceInfo()) {
            write(new byte[]{0x37});
        }
        // The profile frame is written last, after all settings. It is skipped when userFrame
        // returns null.
        byte[] userFrame = userFrame();
        if (userFrame != null) {
            write(userFrame);
        }
    }

    /**
     * 0x33 visitor, 0x31 register (index -1 with a secret), 0x32 login; none for the placeholder
     * user (index and key -1).
     */
    private byte[] userFrame() {
        int key = mUser.getUserKey();
        byte[] head;
        if (mUser.isVisitorMode()) {
            head = new byte[]{0x33};
        } else if (mUser.getUserIndex() == -1) {
            if (key == -1) {
                return null;
            }
            // The key goes high byte first. For example, key 1234 (0x04D2) gives 31 04 D2.
            head = new byte[]{0x31, (byte) (key >> 8), (byte) key};
        } else {
            // Login head: command, slot index, key high and low bytes, then 1 when the profile
            // should be synced.
            head = new byte[]{0x32, (byte) mUser.getUserIndex(), (byte) (key >> 8), (byte) key,
                    (byte) (mUser.isNeedSyncUserInfo() ? 1 : 0)};
        }
        // Each head is followed by five profile bytes: gender, age, height, algorithm and
        // indicate. A login frame is therefore 10 bytes long.
        byte[] frame = new byte[head.length + 5];
        System.arraycopy(head, 0, frame, 0, head.length);
        frame[head.length] = (byte) mUser.getGender();
        frame[head.length + 1] = (byte) DateUtils.getAge(mUser.getBirthday());
        // The cast drops the fraction and keeps the low 8 bits, so 175.6 cm is sent as 0xAF, which
        // reads as 175 unsigned.
        frame[head.length + 2] = (byte) mUser.getHeight();
        frame[head.length + 3] = (byte) mUser.getAlgorithm();
        frame[head.length + 4] = (byte) mUser.getIndicate();
        return frame;
    }

    /**
     * 0x40 [1] kind: 1 registered [2] index, 2 deleted, 3 deleted on the scale, 4 visitor done,
     * 5 synced, 6 location set, 7 SN [2..] ASCII.
     */
    @Override
    protected void onFrame(byte[] data) {
        // Anything that is not a 0x40 result, including frames shorter than two bytes, goes to the
        // base handler.
        if (data == null || data.length < 2 || data[0] != 0x40) {
            super.onFrame(data);
            return;
        }
        QNLogUtils.logAndWrite(TAG, "wsp result:" + QNLogUtils.byte2hex(data));
        Intent intent;
        switch (data[1]) {
            case 1:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
                // The slot index is masked, so the listener gets a value from 0 to 255.
                intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_INDEX", data[2] & 0xFF);
                break;
            case 2:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
                break;
            case 3:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
                break;
            case 4:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
                break;
            case 5:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
                break;
            case 6:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
                break;
            case 7:
                intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");
                // The bytes from offset 2 to the end are read as ASCII. A two-byte frame gives an
                // empty string.
                intent.putExtra("com.dravanex.scale.constant.EXTRA_SN", new String(data, 2, data.length - 2, StandardCharsets.US_ASCII));
                break;
            default:
                // Unknown kinds are dropped without logging beyond the line above and without a
                // broadcast.
                return;
        }
        // Every broadcast carries the scale's MAC, which receivers use to filter by device.
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mScale.getMac());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
