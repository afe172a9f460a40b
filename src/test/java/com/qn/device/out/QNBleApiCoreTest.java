/*
 * Covers `QNBleApi` outside any device link: SDK init from a path, a URI or content, user
 * building, config saving, weight conversion, notification info, BLE state reporting and the log
 * listener. The `Result` callback records the last code and releases a latch, so asynchronous init
 * paths can be awaited. Content init and `buildUser` are read straight from the callback without
 * waiting. `TestSupport` supplies either a fresh API or one already initialised, and several tests
 * clear `sdkReady` or change the shadow adapter, permissions or BLE feature to reach each branch.
 */
package com.qn.device.out;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dravanex.qnble.scanner.ScanConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QNBleApiCoreTest {
    private static final Date BIRTHDAY = new Date(0);

    /**
     * Holds the code from the latest `onResult`; the code stays -1 if no callback ever arrives.
     */
    private static class Result implements QNResultCallback {
        int code = -1;
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onResult(int code, String msg) {
            this.code = code;
            done.countDown();
        }

        int await() throws Exception {
            // The result of `await` is ignored, so after a 5 s timeout the method still returns
            // whatever `code` holds, which is -1 if nothing was called.
            done.await(5, TimeUnit.SECONDS);
            // Flushes the main looper so work posted along with the callback is finished before
            // the test goes on.
            TestSupport.idle();
            return code;
        }
    }

    private static File file(String text) throws Exception {
        // Written into the application's cache directory as UTF-8, so init reads exactly the given
        // text from a real file.
        File file = File.createTempFile("init", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * The path can be an absolute file or a bare name; the bare name `missing-asset.txt` is
     * refused like a missing file.
     */
    private static int initPath(QNBleApi api, String appId, String path) throws Exception {
        Result result = new Result();
        api.initSdk(appId, path, result);
        return result.await();
    }

    private static int initUri(QNBleApi api, URI uri) throws Exception {
        Result result = new Result();
        api.initSdk(TestSupport.APP_ID, uri, result);
        return result.await();
    }

    private static int initContent(QNBleApi api, String content) {
        Result result = new Result();
        api.initSdk(TestSupport.APP_ID, content, false, result);
        // No waiting here, so this helper only works if content init answers before returning;
        // otherwise it yields -1.
        return result.code;
    }

    @Test
    public void initSdkRefusesEachBadInputAndRegistersReceivers() throws Exception {
        QNBleApi api = TestSupport.newApi();
        Application app = RuntimeEnvironment.getApplication();
        String garbage = file("not an init file\n").getAbsolutePath();

        // A path that does not exist, a name that is not found and a file holding only whitespace
        // all give the same file-URI error.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initPath(api, "app", "/no/such/file"));
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initPath(api, "app", "missing-asset.txt"));
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initPath(api, "app", file(" \n").getAbsolutePath()));
        // A readable file whose text does not parse as init data gives `ERROR_INIT_FILE` rather
        // than the file-URI error.
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initPath(api, "app", garbage));
        // The same unparsable file with a null app id reports the app-id error instead, so the app
        // id takes precedence over bad contents.
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), initPath(api, null, garbage));

        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initUri(api, new File(garbage).toURI()));
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initUri(api, new File("/no/such/file").toURI()));
        // A URN has no file behind it and is refused as an illegal argument, not as a missing
        // file.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), initUri(api, URI.create("urn:init")));

        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), initContent(api, ""));
        // plain JSON is not accepted: only what decrypts is parsed
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initContent(api, "{\"appId\":\"test-app\",\"models\":[]}"));

        // After every refusal the SDK is still not ready, yet the adapter state receiver has been
        // registered anyway.
        assertFalse(QNBleApi.sdkReady);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));

        // With the LE feature removed, even content `x` is refused as unsupported Bluetooth, so
        // the feature check comes before the content is read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getCode(), initContent(api, "x"));
    }

    /**
     * Uses the long `buildUser` overload. The assertion ties a non-null user exactly to an OK
     * code, so a refusal must also return null.
     */
    private static int build(QNBleApi api, String gender, Date birthday, int athleteType, UserShape shape,
                             UserGoal goal, double clothes) {
        Result result = new Result();
        QNUser user = api.buildUser("u1", 170, gender, birthday, athleteType, shape, goal, clothes, 0, 0, result);
        assertEquals(result.code == CheckStatus.OK.getCode(), user != null);
        return result.code;
    }

    @Test
    public void buildUserGivesUserOrEachRefusal() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        Result ok = new Result();
        QNUser user = api.buildUser("u1", 170, "female", BIRTHDAY, ok);
        assertEquals(CheckStatus.OK.getCode(), ok.code);
        assertEquals("u1", user.getUserId());

        UserShape none = UserShape.SHAPE_NONE;
        UserGoal noGoal = UserGoal.GOAL_NONE;
        // Athlete type 1 is accepted together with a shape and a goal that are both set.
        assertEquals(CheckStatus.OK.getCode(), build(api, "male", BIRTHDAY, 1, UserShape.SHAPE_STRONG, UserGoal.GOAL_GAIN_MUSCLE, 0));
        // The gender check is case-sensitive: `Male` is refused where `male` passes.
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), build(api, "Male", BIRTHDAY, 0, none, noGoal, 0));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), build(api, "male", null, 0, none, noGoal, 0));
        // an hour ahead: future even on the same day
        Date soon = new Date(System.currentTimeMillis() + 3600 * 1000);
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), build(api, "male", soon, 0, none, noGoal, 0));
        // Athlete types 0 and 1 pass, while 2 is refused.
        assertEquals(CheckStatus.ERROR_USER_ATHLETE_TYPE.getCode(), build(api, "male", BIRTHDAY, 2, none, noGoal, 0));
        // A shape without a goal and a goal without a shape are each refused, so both must be set
        // or both must be none.
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), build(api, "male", BIRTHDAY, 0, UserShape.SHAPE_SLIM, noGoal, 0));
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), build(api, "male", BIRTHDAY, 0, none, UserGoal.GOAL_LOSE_FAT, 0));
        // A negative clothes weight of -0.5 is refused; 0 passes.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), build(api, "male", BIRTHDAY, 0, none, noGoal, -0.5));

        QNBleApi.sdkReady = false;
        // Arguments that would otherwise pass are refused with the not-initialised code once
        // `sdkReady` is false.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), build(api, "male", BIRTHDAY, 0, none, noGoal, 0));
    }

    @Test
    public void savedConfigIsReturnedAndConnectTimeoutRaised() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        QNConfig config = api.getConfig();
        // The 1500 set here is stored in the scan config as 3000, so a short connect timeout is
        // raised on save.
        config.setConnectOutTime(1500);
        Result result = new Result();
        config.save(result);

        assertEquals(CheckStatus.OK.getCode(), result.code);
        // After `save`, `getConfig` returns the very same object that was edited.
        assertSame(config, api.getConfig());
        assertEquals(3000, ScanConfigManager.getInstance().getConfig().getConnectOutTime());
    }

    @Test
    public void convertWeightWithTargetUnit() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        assertEquals("70.0", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_KG));
        // 70 kg becomes 154.3 lb, 140.0 jin (double the kg value) and 11.0 st, each as a string
        // with one decimal.
        assertEquals("154.3", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_LB));
        assertEquals("140.0", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_JIN));
        assertEquals("11.0", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_ST));
        // units the converter does not know stay in kg
        assertEquals("70.0", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_G));
    }

    @Test
    public void setNotificationInfoReportsStatusBeforeAndOkAfterCheck() throws Exception {
        QNBleApi api = TestSupport.newApi();
        Result before = new Result();
        // `newApi` leaves a refused init behind, and `setNotificationInfo` passes that stored
        // status on instead of OK.
        api.setNotificationInfo("t", "b", before);
        // the status the refused init left
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), before.code);

        api = TestSupport.readyApi();
        Result after = new Result();
        api.setNotificationInfo("t", "b", after);
        assertEquals(CheckStatus.OK.getCode(), after.code);
    }

    @Test
    public void bleStateListenerFollowsAdapterAndPermissions() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        Application app = RuntimeEnvironment.getApplication();
        List<QNBLEState> states = new ArrayList<>();
        // Adapter broadcasts reach the listener through the application-level receiver; each
        // broadcast adds one state.
        api.setBleStateListener(states::add);

        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(on);
        app.sendBroadcast(off);
        TestSupport.idle();
        assertEquals(2, states.size());
        assertEquals(QNBLEState.PoweredOn, states.get(0));
        assertEquals(QNBLEState.PoweredOff, states.get(1));

        // A null listener also unregisters the receiver, so later broadcasts are not counted.
        api.setBleStateListener(null);
        assertFalse(shadowOf(app).hasReceiverForIntent(on));
        app.sendBroadcast(on);
        TestSupport.idle();
        assertEquals(2, states.size());
        // a listener set again after null follows the adapter again
        api.setBleStateListener(states::add);
        app.sendBroadcast(off);
        TestSupport.idle();
        assertEquals(QNBLEState.PoweredOff, states.get(2));

        // With the permission denied, setting a listener reports `Unauthiorized` at once, without
        // any broadcast.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        api.setBleStateListener(states::add);
        assertEquals(QNBLEState.Unauthiorized, states.get(3));
        // Permission is still denied here, yet the missing LE feature yields `Unsupported`, so the
        // feature check wins over the permission check.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.setBleStateListener(states::add);
        assertEquals(QNBLEState.Unsupported, states.get(4));
    }

    @Test
    public void curSystemBleStateGivesEachOrdinal() throws Exception {
        QNBleApi api = TestSupport.readyApi();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        // A disabled adapter maps to `PoweredOff`, while a transitional state such as
        // `STATE_TURNING_ON` maps to `Unknown`.
        shadowOf(adapter).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON);
        assertEquals(QNBLEState.Unknown.ordinal(), api.getCurSystemBleState());
        // Checks are applied in layers: a denied permission overrides the adapter state, and a
        // missing LE feature overrides both.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void logListenerReceivesSdkLogs() throws Exception {
        QNBleApi api = TestSupport.newApi();
        List<String> logs = new ArrayList<>();
        api.setLogListener(logs::add);
        // The API is not initialised here, so `buildUser` is refused, but its name still appears
        // in the logs.
        api.buildUser("u1", 170, "male", BIRTHDAY, new Result());
        assertTrue(logs.toString().contains("buildUser"));
    }
}
