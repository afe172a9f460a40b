package com.qn.device.out;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravanex.qnble.scanner.BleScanService;
import com.qn.device.bean.FileData;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import internal.sdk.core.config.ConfigHolder;
import internal.sdk.core.util.ModelRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a test behind the licence check: initSdk is called and refused (no init file passes it here),
 * then sdkReady is set and a plain FileData is applied to ModelRegistry.
 */
public final class TestSupport {
    public static final String APP_ID = "test-app";

    private TestSupport() {
    }

    public static FileData.ModelsBean model(String modelId, int method, boolean addedShow, Integer... showItems) {
        FileData.ModelsBean model = new FileData.ModelsBean();
        model.setModelId(modelId);
        model.setMethod(method);
        model.setAddedShow(addedShow);
        model.setShowItems(Arrays.asList(showItems));
        return model;
    }

    /** "0001": method 4, items 3-18 and the added items; "0002": method 3, items 3-15 only. */
    public static FileData.ModelsBean[] defaultModels() {
        return new FileData.ModelsBean[]{
                model("0001", 4, true, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18),
                model("0002", 3, false, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)};
    }

    /** Bluetooth LE present and on, its permissions and location granted. */
    public static Application bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return app;
    }

    /** A QNBleApi for this test's application, refused by initSdk, as no test makes an init file. */
    public static QNBleApi newApi() throws Exception {
        Field instance = Class.forName("com.qn.device.out.QNBleApi$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // no scan left running by an earlier test
        Field scanIds = BleScanService.class.getDeclaredField("scanIds");
        scanIds.setAccessible(true);
        ((Set<?>) scanIds.get(null)).clear();
        QNBleApi.sdkReady = false;
        ConfigHolder.getInstance().setNotificationInfo(null, null);
        QNBleApi api = QNBleApi.getInstance(bluetoothReady());
        final CountDownLatch refused = new CountDownLatch(1);
        api.initSdk(APP_ID, "/no/init/file", (code, msg) -> refused.countDown());
        refused.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    /** newApi, then behind the licence check with the given models (defaultModels when none). */
    public static QNBleApi readyApi(FileData.ModelsBean... models) throws Exception {
        QNBleApi api = newApi();
        FileData fileData = new FileData();
        fileData.setAppId(APP_ID);
        fileData.setModels(Arrays.asList(models.length == 0 ? defaultModels() : models));
        ModelRegistry.apply(fileData);
        QNBleApi.sdkReady = true;
        return api;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
