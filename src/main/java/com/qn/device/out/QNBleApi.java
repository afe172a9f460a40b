package com.qn.device.out;

import internal.sdk.core.util.ModelRegistry;
import internal.sdk.core.util.FileStore;
import internal.sdk.core.util.FileParser;
import internal.sdk.core.util.HttpClient;
import internal.sdk.core.util.WeightFormatter;
import internal.sdk.core.util.DateUtils;
import internal.sdk.core.util.ScaleChecker;
import internal.sdk.core.util.CacheStore;
import internal.sdk.core.util.CoordinateUtil;
import internal.sdk.core.util.AlgorithmMatcher;
import internal.sdk.core.util.AsyncTaskBase;
import internal.sdk.core.config.ConfigHolder;
import internal.sdk.core.config.UnitConverter;
import internal.sdk.core.receiver.BleConnectionReceiver;
import internal.sdk.core.receiver.BluetoothStateReceiver;
import internal.sdk.core.receiver.DeviceDiscoveryReceiver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogListener;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNMethod;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能蓝牙秤 API工具类接口。提供初始化，扫描秤，连接秤，配置wifi，监听秤事件和秤实时数据，断开秤等方法。
 * <p>
 * 单例模式，用法：QNBleApi.getInstance(context);
 * <p>
 * 调用方法：
 * 1.setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) 设置秤扫描监听，扫描到的秤通过QNBleDeviceDiscoveryListener返回
 *
 * 2.startBleDeviceDiscovery(QNResultCallback result)  开始扫描
 *
 * 3.stopBleDeviceDiscovery(QNResultCallback callback); 结束扫描
 *
 * 4.setBleConnectionChangeListener(QNBleConnectionChangeListener listener);设置秤连接状态回调
 *
 * 5.connectDevice(QNBleDevice device, QNUser user, QNResultCallback result)  连接秤
 *
 * 6.setDataListener(QNScaleDataListener dataListener)设置秤数据监听
 *
 * 7.disconnectDevice(QNBleDevice device, QNResultCallback result) 断开秤
 */

public class QNBleApi implements QNUnit {

    /**
     * Scan identifier handed to BleScanService.startScan by startBleDeviceDiscovery, in both the
     * GPS-checking and the no-GPS-check variant of the call.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Application context taken in the constructor; it is used for every receiver registration,
     * file read, BLE check and service start, so the singleton does not keep an Activity alive.
     */
    private Context appContext;

    /**
     * Posts the delayed completion of disconnectByMac and is passed to each
     * DeviceDiscoveryReceiver. Its own handleMessage does nothing beyond looking up the weakly
     * held context, so only posted Runnables do work on it.
     */
    private WeakContextHandler handler;
    /**
     * Package names from the init file's comma-separated list, rebuilt on each decodeFileData.
     * checkAppId treats an empty list as "any package allowed" and otherwise needs an exact entry
     * match.
     */
    private List<String> allowedPackages = new ArrayList<>();
    /**
     * MAC addresses that registerWiFiBleDevice answers with OK straight away; the same list object
     * is handed to WifiRegisterTask together with the callback.
     */
    private List<String> registeredMacs = new ArrayList<>();

    //连接设备
    private QNBleDevice connectedDevice;
    /**
     * Set together with connectedDevice by connectDevice, connectWspDevice and
     * buildProtocolHandler. setDataListener seeds newly created receivers with this pair, so a
     * listener set after connecting still starts with the current device and user.
     */
    private QNUser connectedUser;
    /**
     * App id given to the latest initSdk call. decodeFileData compares it with the file's app id
     * ignoring case, checkAppId compares it exactly with ModelRegistry.appId, and
     * requestFileFromServer uses it as the cache key for the last request time.
     */
    private String appId;
    /**
     * Callback held while InitFileTask runs. loadFile only initializes when it is non-null and
     * onFinish clears it, so each path or URI init needs a fresh initSdk call to report again.
     */
    private QNResultCallback initCallback;

    //初始化结果
    static CheckStatus status = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * Gate for scanning, connecting, disconnecting and building users or devices. Only
     * checkPackageName and checkAppId write it, and checkAppId clears it first, so a failed
     * re-init also locks out an SDK that was ready before.
     */
    static boolean sdkReady;

    //本地缓存工具类
    private CacheStore cacheStore;

    //蓝牙监听
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Created by setBleDeviceDiscoveryListener; startBleDeviceDiscovery needs both this and
     * discoveryListener, and stopBleDeviceDiscovery asks it to stop the scan.
     */
    private DeviceDiscoveryReceiver discoveryReceiver;

    //蓝牙变化监听
    private BluetoothStateReceiver bluetoothStateReceiver;

    /**
     * Created once by registerConnectionReceivers. It carries the connection listener, the current
     * device and the Wi-Fi config that connectDeviceSetWiFi stores and connectDevice reads back
     * for type 140 devices.
     */
    private BleConnectionReceiver connectionReceiver;

    /**
     * Created by setDataListener and removed when that method gets null; while it is null,
     * connectDevice, connectWspDevice and buildProtocolHandler fail with ERROR_MISS_DATA_LISTENER.
     */
    private DataReceiver dataReceiver;
    /**
     * Paired with dataReceiver: both are created, replaced and removed together by
     * setDataListener, and the connect methods check each one separately.
     */
    private ScaleEventReceiver scaleEventReceiver;

    /**
     * Wi-Fi provisioning info built by connectWspDevice when a Wi-Fi config is supplied;
     * connectDevice's type 140 branch builds its own local WSPWiFIInfo and leaves this field
     * alone.
     */
    private WSPWiFIInfo wspWifiInfo;

    /**
     * Lazy holder for the singleton. The lint suppression covers the static reference to a
     * QNBleApi that holds a Context; the constructor only ever stores the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        //ApplicationContext做参数传入
        private static void createInstance(Context appContext) {
            // Only the first call creates the instance; later calls keep the existing one and
            // ignore the context they pass.
            if (instance == null) {
                instance = new QNBleApi(appContext);
            }
        }
    }

    /**
     * 静态单例模式 返回QNBleApi 单例
     *
     * @param context
     * @return
     */
    public static QNBleApi getInstance(Context context) {
        // The application context is taken before creation, so even a first call from an Activity
        // stores no Activity reference.
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    private QNBleApi(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // WeakContextHandler calls Handler's no-argument constructor, which binds to the calling
        // thread's Looper, so the first getInstance call must run on a thread that has one, such
        // as the main thread; disconnect callbacks later run on that thread.
        handler = new WeakContextHandler(appContext.getApplicationContext());

        // Shared key-value cache; requestFileFromServer stores the time of the last accepted
        // server response in it, keyed by app id.
        this.cacheStore = CacheStore.getInstance(appContext.getApplicationContext());

        // Installs a default QNConfig, so getConfig and the config reads in scanning and
        // connecting find one unless something later replaces it with null.
        ConfigHolder.getInstance().setConfig(new QNConfig());
    }

    /**
     * 注册连接接收器和系统蓝牙状态接收器
     */
    private void registerConnectionReceivers() {

        // The service events arrive as local broadcasts. Adapter on/off changes are system
        // broadcasts, so that receiver is registered on the context directly. A receiver already
        // registered, with its listener, stays.
        if (connectionReceiver == null) {
            connectionReceiver = new BleConnectionReceiver();

            IntentFilter connectionFilter = new IntentFilter();
            // Connection state, errors, services discovered, device ready and connect timeout are
            // the events the connection receiver turns into listener calls.
            connectionFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
            connectionFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
            connectionFilter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
            connectionFilter.addAction("com.dravanex.ble.DEVICE_READY");
            connectionFilter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");

            // A local broadcast only reaches receivers inside this process, which is where the
            // scale services send these events.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, connectionFilter);
        }

        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();

            IntentFilter blueToothFilter = new IntentFilter();
            blueToothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Adapter state changes are sent by the system, so this receiver needs the real
            // context. setBleStateListener(null) unregisters and clears it, and a later non-null
            // listener brings it back through this method.
            appContext.registerReceiver(bluetoothStateReceiver, blueToothFilter);
        }

    }

    /**
     * 注册实时数据接收器
     */
    private void registerDataReceivers() {
        // Registers whatever dataReceiver currently holds, so setDataListener must assign the new
        // receiver first. The connection-state action is included so the data receiver also sees
        // connects and disconnects.
        IntentFilter scaleDataFilter = new IntentFilter();
        scaleDataFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        scaleDataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        scaleDataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        scaleDataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        scaleDataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataReceiver, scaleDataFilter);
    }

    /**
     * 注册秤事件接收器
     */
    private void registerScaleReceivers() {

        // Same pattern for the scale-event receiver: user register, delete and visit results, user
        // sync completion and the bow-scale location and serial number events, plus connection
        // state.
        IntentFilter scaleFilter = new IntentFilter();

        scaleFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");

        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleEventReceiver, scaleFilter);
    }

    /**
     * 在后台读取初始化文件
     */
    private static class InitFileTask extends AsyncTaskBase<Void> {

        /**
         * The task keeps the QNBleApi passed here and hands it to each hook, so loadFile works on
         * that instance's appId and initCallback.
         */
        public InitFileTask(QNBleApi object) {
            super(object);
        }

        @Override
        protected void onStart(QNBleApi object) {

        }

        @Override
        protected Void loadFile(QNBleApi object, String... paths) {
            // initSdk always calls execute with exactly one path, so only the first argument is
            // read.
            String path = paths[0];
            // Both a non-empty path and a pending callback are required; otherwise only a log line
            // is written and the caller's callback is not called from here.
            if (!TextUtils.isEmpty(path) && object.initCallback != null) {
                // networkRequest is false because this file comes from the caller; decodeFileData
                // may then go on to the server when the file's server type asks for it.
                object.initFromFile(paths[0], false, object.initCallback);
            } else {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + path);
            }
            return null;
        }

        @Override
        protected void onFinish(QNBleApi object, Void aVoid) {
            // Clearing the callback after the load means the same callback object is not reused by
            // a later task.
            object.initCallback = null;
        }
    }

    /**
     * Validates the path, reads the file, strips line breaks and outer whitespace, then passes the
     * text to decodeFileData. Each failure sets ERROR_FIRST_DATA_FILE_URI and reports it;
     * networkRequest is true only when the file is the locally cached server copy.
     */
    private void initFromFile(@NonNull String filePath, boolean networkRequest, QNResultCallback result) {

        if (!FileStore.isValidFile(appContext, filePath)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "initSdk--初始化文件地址错误,firstDataFilePath:" + filePath);
            status = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        String firstFileData = FileStore.readFile(appContext, filePath);
        // The regex removes every newline so that a file wrapped over several lines decrypts as
        // one string; for example "AB\nCD\n" becomes "ABCD", and trim then drops leading and
        // trailing whitespace.
        firstFileData = firstFileData.replaceAll("\\n", "");
        firstFileData = firstFileData.trim();
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "initSdk--初始化文件读取数据:" + firstFileData + "；isLocal：" + networkRequest);
        if (firstFileData == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "initSdk--初始化文件地址错误");
            status = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }
        // A file holding only whitespace or newlines ends up empty here and is rejected with the
        // same URI error.
        if (firstFileData.isEmpty()) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "initSdk--初始化文件读取数据异常,数据为空");
            status = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }
        decodeFileData(firstFileData, networkRequest, result);
    }

    /**
     * Decrypts the text into JSON, parses it into FileData, checks app id and package, applies it
     * to ModelRegistry and then decides between the offline check and the online refresh. netReq
     * is true when the text came from the server cache.
     */
    private void decodeFileData(String firstFileData, boolean netReq, QNResultCallback result) {
        String dataJson = EncryptUtils.decrypt(firstFileData);
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.4.2", "decodeFileData：" + dataJson);
        //解析首包数据
        FileData fileData = FileParser.parse(dataJson);
        // A decrypt or parse failure leaves no FileData and ends init with ERROR_INIT_FILE.
        if (fileData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "decodeFileData--解析出来的数据异常：" + dataJson);
            status = CheckStatus.ERROR_INIT_FILE;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.4.2", "decodeFileData--fileData：" + fileData);

        // For a server copy, nothing is applied when the registry is already newer than the file
        // or belongs to another app id; checkPackageName then validates against what ModelRegistry
        // already holds. Example: lastUpdateTime 2000 and file time 1500 keep the registry
        // unchanged.
        if (netReq && (ModelRegistry.lastUpdateTime > fileData.getUpdateTimeStamp() || !ModelRegistry.appId.equals(fileData.getAppId()))) {

            checkPackageName(result);
            return;
        }
        // The caller's app id must match the file's, ignoring case; "ABC" and "abc" both pass.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        // This first package test uses String.contains on the raw comma-separated text; checkAppId
        // later does the exact per-entry comparison against allowedPackages.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
            status = CheckStatus.ERROR_PACKAGE_NAME;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        // Applying the file makes its app id the one checkAppId compares against.
        ModelRegistry.apply(fileData);

        // Online init runs only for server type 0 and only when this file did not itself come from
        // the server; the server path calls back with netReq true and so always lands in the else
        // branch, which stops the recursion.
        boolean netInit = fileData.getServerType() == 0 && !netReq;

        // The list is split on commas with no trimming, so "a,b" gives ["a", "b"]; with no list,
        // allowedPackages stays empty and checkAppId accepts any package.
        allowedPackages.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            allowedPackages.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }

        if (netInit) {
            QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
            // The local file's result is reported here first and requestFileFromServer may then
            // report again after the refresh, so result can be invoked more than once during one
            // online init.
            checkPackageName(result);
            requestFileFromServer(appId, result);
        } else {
            checkPackageName(result);
            QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Recomputes status through checkAppId; on OK it installs a default scan config and marks the
     * SDK ready, otherwise it marks it not ready. In both cases the result is reported when a
     * callback was given.
     */
    private void checkPackageName(QNResultCallback result) {
        checkAppId(appId);
        if (status.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkReady = true;
            if (result != null) {
                result.onResult(status.getCode(), status.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "包名校验成功");
        } else {
            sdkReady = false;
            if (result != null) {
                result.onResult(status.getCode(), status.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "包名校验失败：" + status.getMsg());
        }
    }

    /**
     * 联网请求
     *
     * @param appId
     * @param result
     */
    private void requestFileFromServer(final String appId, QNResultCallback result) {

        // Throttles server requests with the time stored in cacheStore under the app id; the
        // default of 0 makes the first request always go to the server.
        long currentTimeStamp = System.currentTimeMillis();
        long sdkTimeStamp = cacheStore.getLong(appId, 0l);

        // 30分钟内请求过则直接读取本地文件
        if (currentTimeStamp - sdkTimeStamp < (30 * 60 * 1000)) {

            String firstDataFilePath = FileStore.getLocalFilePath(appContext);
            initFromFile(firstDataFilePath, true, result);

        } else {

            String url = null;

            try {

                // The fetched response body is kept in url and later written to the local file
                // unchanged, so the cache holds the encrypted form and each reuse decrypts it
                // again.
                url = HttpClient.fetch(appId);
                String encryResult = url;
                String decryResult = EncryptUtils.decrypt(encryResult);
                QNLogUtils.companyLog("QNBleApi-qnsdkX-2.4.2", "请求结果:", decryResult);

                JSONObject jsonObject = new JSONObject(decryResult);
                // getString throws JSONException when the decrypted text has no code field; the
                // catch below then falls back to the cached file.
                String code = jsonObject.getString("code");

                // This code ends init with ERROR_INVALIDATE_APP_ID and does not use any cached
                // file.
                if (code.equalsIgnoreCase("50000")) {

                    status = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    result.onResult(status.getCode(), status.getMsg());
                    return;

                } else if (code.equalsIgnoreCase("20001")) {

                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "请求服务器数据时，服务器提示频繁");

                    // This code is turned into an exception so the catch block falls back to the
                    // cached file, or to the package check.
                    throw new Exception("请求服务器数据时，服务器提示频繁");

                } else {

                    // The request time is stored only for responses that were accepted, so an
                    // error or throttle response lets the next init try the server again.
                    cacheStore.putLong(appId, System.currentTimeMillis());
                }

                if (FileStore.writeLocalFile(appContext, url)) {

                    // The written file goes back through initFromFile with networkRequest true,
                    // where decodeFileData compares its update time and app id with the registry.
                    initFromFile(FileStore.getLocalFilePath(appContext), true, result);

                } else {

                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                }

            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "请求异常" + e.getLocalizedMessage());

                // Any failure falls back to an earlier cached server file if one exists; without
                // one, checkPackageName decides using whatever ModelRegistry already holds from
                // the local file.
                if (FileStore.hasLocalFile(appContext)) {
                    initFromFile(FileStore.getLocalFilePath(appContext), true, result);

                } else {

                    QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                    checkPackageName(result);
                }

            }
        }

    }

    /**
     * Clears sdkReady first, then needs the app id to equal ModelRegistry.appId exactly, which is
     * case-sensitive unlike the file check. Example: allowed [com.a, com.b] and package com.b give
     * OK; package com.c gives ERROR_PACKAGE_NAME.
     */
    private void checkAppId(String id) {
        sdkReady = false;
        String cacheApp = ModelRegistry.appId;
        if (id == null || !id.equals(cacheApp)) {
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }

        if (allowedPackages.isEmpty()) {
            status = CheckStatus.OK;
            return;
        }

        String packageName = appContext.getPackageName();

        boolean passed = false;

        // The loop runs to the end even after a match; the outcome is the same, since passed is
        // never reset.
        for (String packageNameStr : allowedPackages) {

            if (packageNameStr.equals(packageName)) {
                passed = true;
            }
        }

        if (passed) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_PACKAGE_NAME;
        }
    }

    private static class WeakContextHandler extends Handler {
        /**
         * Context
         */
        private final WeakReference<Context> ref;

        public WeakContextHandler(Context context) {
            ref = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The context is only looked up; no message type is handled, so sendMessage calls on
            // this handler have no effect.
            Context context = ref.get();
            if (context == null) {
                return;
            }
        }
    }

    /**
     * 通过初始化文件路径初始化SDK
     *
     * @param appId                      appId
     * @param firstDataFilePathInAssets  初始化文件路径
     * @param qnResultCallback           回调结果
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePathInAssets, @NonNull QNResultCallback qnResultCallback) {

        // The annotations do not stop a null at runtime; a null callback is only logged, since
        // there is nothing to report to.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--callback为null");
            return;
        }

        // Checks run in this order: callback, app id, file path, BLE support. The app id is stored
        // only after all of them pass.
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--appId为null");
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (firstDataFilePathInAssets == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--firstDataFile为null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            status = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;

        try {

            this.initCallback = qnResultCallback;
            // InitFileTask loads the file through the AsyncTaskBase hooks; the result is reported
            // later through initCallback, not before this method returns.
            new InitFileTask(this).execute(firstDataFilePathInAssets);

        } catch (Exception e) {

            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "读取文件数据异常：" + e.toString());
            // Only an exception thrown while starting the task lands here; failures inside the
            // load are reported by initFromFile.
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());

        }

        // Runs after a successful start or a start exception, but not after the early returns
        // above; the null guards inside make repeated calls harmless.
        registerConnectionReceivers();
    }

    /**
     * 通过初始化文件URI初始化SDK
     *
     * @param appId            appId
     * @param uri              文件的URI
     * @param qnResultCallback 回调结果
     */
    public void initSdk(@NonNull String appId, @NonNull URI uri, @NonNull QNResultCallback qnResultCallback) {

        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--callback为null");
            return;
        }

        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--appId为null");
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (uri == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--uri为null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            status = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;

        try {

            // new File(URI) throws IllegalArgumentException for a URI that is not an absolute
            // file: URI, which the catch below reports as ERROR_ILLEGAL_ARGUMENT.
            String filePath = new File(uri).getAbsolutePath();
            this.initCallback = qnResultCallback;
            new InitFileTask(this).execute(filePath);

        } catch (Exception e) {

            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "uri异常：" + e.toString());
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());

        }

        registerConnectionReceivers();
    }

    /**
     * 通过初始化文件内容初始化SDK
     *
     * @param appId             appId
     * @param fileData          初始化文件内容
     * @param netRequest        未使用
     * @param qnResultCallback  回调结果
     */
    public void initSdk(String appId, String fileData, boolean netRequest, QNResultCallback qnResultCallback) {

        // Decodes the given content on the calling thread and reports before returning. Unlike
        // decodeFileData, this path never contacts the server and does not rebuild
        // allowedPackages, so checkAppId uses the list an earlier init left.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--callback为null");
            return;
        }

        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--appId为null");
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(fileData)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "initSdk--fileContent为null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            status = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;
        this.initCallback = qnResultCallback;

        // Same normalization as initFromFile: newlines removed, then outer whitespace trimmed,
        // before decryption.
        String firstFileData = fileData.replaceAll("\\n", "");
        firstFileData = firstFileData.trim();
        String dataJson = EncryptUtils.decrypt(firstFileData);

        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "decodeFileData：" + dataJson);
        //解析首包数据
        FileData fileData1 = FileParser.parse(dataJson);
        if (fileData1 == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "decodeFileData--解析出来的数据异常：" + dataJson);
            status = CheckStatus.ERROR_INIT_FILE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // Case-insensitive app id match, as in decodeFileData.
        if (!this.appId.equalsIgnoreCase(fileData1.getAppId())) {
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "decodeFileData--APPID异常：" + fileData1.getAppId());
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // Same raw substring test on the package list as decodeFileData.
        if (!TextUtils.isEmpty(fileData1.getPackageNameArray()) && !fileData1.getPackageNameArray().contains(appContext.getPackageName())) {
            status = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "decodeFileData--包名异常：");
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // The content is applied unconditionally once it passes; no update-time comparison is made
        // here.
        ModelRegistry.apply(fileData1);

        // Sets sdkReady and reports the final status through the callback.
        checkPackageName(qnResultCallback);

        // Registered only on success here, unlike the file variants, which register after starting
        // the task.
        registerConnectionReceivers();

    }


    /**
     * 开始扫描秤
     *
     * @param qnResultCallback 回调结果
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback qnResultCallback) {

        // Gates, in order: callback present, SDK ready, discovery listener set, then the BLE and
        // permission checks in checkBle.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "startBleDeviceDiscovery--callback为null");
            return;
        }

        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "startBleDeviceDiscovery还未初始化就调用了此方法");
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // setBleDeviceDiscoveryListener must have run with a non-null listener; without its
        // receiver, discovered devices would have nowhere to go.
        if (discoveryListener == null || discoveryReceiver == null) {
            status = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        // checkBle has already reported its failure through the callback, so only a log line is
        // added here.
        boolean checked = checkBle(qnResultCallback);
        if (!checked) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // notCheckGPS selects the startScan variant with the extra true argument; enhanced
        // broadcast starts advertising before the scan.
        boolean notCheckGps = false;
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config != null) {
            notCheckGps = config.isNotCheckGPS();

            if (config.isEnhanceBleBroadcast()) {
                advertiseEnhanced(config);
            }
        }

        if (notCheckGps) {
            BleScanService.startScan(appContext, SCAN_ID, true);
        } else {
            BleScanService.startScan(appContext, SCAN_ID);
        }
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK means the scan service was asked to start; devices and scan failures arrive later
        // through the discovery receiver.
        status = CheckStatus.OK;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置广播发送
     *
     * @param qnConfig
     */
    private void advertiseEnhanced(QNConfig qnConfig) {
        // BLE advertising needs Lollipop (API 21) or later; older systems skip it silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "发送增强广播");
            // Both advertise callbacks are empty, so success or failure of the advertising is not
            // reported to anyone.
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(qnConfig.getUnit()));
        }
    }

    /**
     * Stops advertising that advertiseEnhanced started; a fresh callback with empty bodies is
     * supplied only because getInstance takes one.
     */
    private void stopAdvertise() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager qnAdvertiseManager = QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            });
            qnAdvertiseManager.stop(appContext);
        }
    }

    /**
     * 检查Ble状态和定位权限
     *
     * @param callback
     * @return
     */
    private boolean checkBle(@NonNull QNResultCallback callback) {

        // Checks in order: BLE support, adapter enabled, then location permission unless the
        // config disables GPS checks. On failure the callback is already invoked and false is
        // returned, so callers must not report again.
        if (!BleUtils.isSupportBLE(appContext)) {
            status = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "checkBle--不支持蓝牙BLE");
            return false;
        }

        if (!BleUtils.isEnable(appContext)) {
            status = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "checkBle--没有开启蓝牙");
            return false;
        }

        QNConfig config = ConfigHolder.getInstance().getConfig();
        boolean notCheckGps = false;
        if (config != null) {
            notCheckGps = config.isNotCheckGPS();
        }

        if (!notCheckGps) {

            // Location permission is needed for BLE scans unless notCheckGPS is set; missing
            // permission ends with ERROR_LOCATION_PERMISSION.
            if (!BleUtils.hasLocationPermission(appContext)) {

                status = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(status.getCode(), status.getMsg());

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "checkBle--没有定位权限");
                return false;
            }

            // Location services switched off only produce a warning; the method still returns
            // true.
            if (!BleUtils.isLocationOpen(appContext)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }

        return true;

    }

    /**
     * 设置蓝牙秤扫描监听
     *
     * @param discoveryListener QNBleDeviceDiscoveryListener
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener discoveryListener) {

        // A null listener stops the current scan and unregisters the receiver. discoveryListener
        // keeps its old value, but startBleDeviceDiscovery still refuses to run because
        // discoveryReceiver is now null.
        if (discoveryListener == null) {
            if (this.discoveryReceiver != null) {
                this.discoveryReceiver.stopScan();
                // Unregistering errors are logged and not propagated, so clearing the listener
                // always completes.
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }

        // When a listener is replaced, the old receiver is unregistered without stopScan, so a
        // scan already running carries on and reports to the new receiver.
        if (this.discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.discoveryListener = discoveryListener;
        // The receiver gets the listener, the handler and the context and handles four actions:
        // device found, scan started, scan stopped and scan failed.
        this.discoveryReceiver = new DeviceDiscoveryReceiver(discoveryListener, handler, appContext);
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction("action_device_appear");
        discoveryFilter.addAction("action_start_scan");
        discoveryFilter.addAction("action_stop_scan");
        discoveryFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, discoveryFilter);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * 停止扫描秤
     */
    public void stopBleDeviceDiscovery(QNResultCallback qnResultCallback) {

        // Advertising started by an enhanced-broadcast scan is stopped first, whether or not a
        // device is connected.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }

        // While a connected device is set, the scan service is not stopped here. For types 124,
        // 121, 120 and 123 the listener gets onStopScan and the callback gets the current status;
        // for other types the method returns without calling the callback.
        if (connectedDevice != null) {

            if (connectedDevice != null && discoveryListener != null &&
                    (connectedDevice.getDeviceType() == 124 || connectedDevice.getDeviceType() == 121 ||
                            connectedDevice.getDeviceType() == 120 || connectedDevice.getDeviceType() == 123)) {

                discoveryListener.onStopScan();
                if (qnResultCallback != null) {
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                }
            }

            return;
        }

        // Without a connected device the receiver stops the scan; a missing receiver only skips
        // this step.
        if (discoveryReceiver != null) {

            discoveryReceiver.stopScan();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "stopBleDeviceDiscovery--停止蓝牙扫描");

        }

        if (qnResultCallback != null) {

            // The callback reports the static status as left by the previous operation, not a
            // fresh OK.
            qnResultCallback.onResult(status.getCode(), status.getMsg());

        } else {

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "stopBleDeviceDiscovery--callback==null");

        }
    }

    /**
     * 连接设备，需要先扫描，在扫描监听中获得 QNBleDevice
     *
     * @param bleDevice        QNBleDevice
     * @param qnUser           QNUser
     * @param qnResultCallback qnResultCallback
     */
    public void connectDevice(@NonNull QNBleDevice bleDevice, QNUser qnUser, @NonNull QNResultCallback qnResultCallback) {

        // Gates, in order: callback, SDK ready, device with a MAC, data and scale-event receivers,
        // BLE checks, gender conversion and algorithm match. After these the type decides which
        // service starts.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--callback==null");
            return;
        }

        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice还未初始化就调用了此方法");
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--" + status.getMsg());
            return;
        }

        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--device==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;

        }

        // A missing user is replaced by a default one: fixed id, height 170, male, birthday 30
        // years before now, athlete mode off, no shape or goal, clothes weight 0, index 0, secret
        // 0.
        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--qnUser==null,构建默认user");
            //构建默认的用户信息
            QNUser defaultUser = new QNUser();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            qnUser = defaultUser.build("123456789", 170, "male", calendar.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "构建用户:" + qnUser);
        }

        // setDataListener must have run, because results arrive only through these receivers.
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--mDataEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "connectDevice--mScaleEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        boolean checked = checkBle(qnResultCallback);

        if (!checked) {
            return;
        }

        // toBleUser returns null when the user's gender cannot be converted; that ends the connect
        // with ERROR_USER_GENDER.
        BleUser user = qnUser.toBleUser(qnUser);
        if (user == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            status = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // The device and user are recorded and pushed to every receiver before the service starts,
        // so the first broadcasts are attributed to this device and user.
        this.connectedDevice = bleDevice;
        this.connectedUser = qnUser;

        if (connectionReceiver != null) {
            connectionReceiver.setDevice(this.connectedDevice);
        }

        if (dataReceiver != null) {
            dataReceiver.setDevice(bleDevice);
            dataReceiver.setUser(qnUser);
        }

        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(bleDevice);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig config = ConfigHolder.getInstance().getConfig();
        // Without a config the unit code 0 is used; the converted unit is stored in the global
        // ScaleConfigManager, where the services read it.
        int unit = UnitConverter.toScaleUnit(config == null ? 0 : config.getUnit());
        BleScaleConfig bleScaleConfig = new BleScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        BleScale scale = new BleScale();
        // Shape and goal pick the algorithm. An error match aborts; "no match" and
        // ATHLETIC_FREQUENCY fall back to the device's default algorithm.
        int algId = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algId == QNMethod.ERROR_MATCH_METHOD) {
            status = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--匹配算法失败:" + status.getMsg());
            return;
        }

        if (algId == QNMethod.NONE_MATCH_METHOD || algId == QNMethod.ATHLETIC_FREQUENCY) {
            algId = bleDevice.getDefaultAlgorithm();
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--使用算法:" + algId);

        scale.setAlgorithm(algId);
        scale.setMac(bleDevice.getMac());
        scale.setModelId(bleDevice.getModeId());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--秤类型:" + bleDevice.getDeviceType());
        // Category is chosen by the first matching case: type 120 gives 121 or 120 depending on
        // isBroadcastType121, then the 124 flag, Wi-Fi 130, eight electrodes 127, else 100. A
        // device with both Wi-Fi and eight electrodes therefore gets 130.
        if (bleDevice.getDeviceType() == 120) {
            if (bleDevice.isBroadcastType121()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (bleDevice.isBroadcastType124()) {
            scale.setScaleCategory(124);
        } else if (bleDevice.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else if (bleDevice.isBleEightElectro()) {
            scale.setScaleCategory(127);
        } else {
            scale.setScaleCategory(100);
        }

        // Broadcast scales, type 120 or flagged 124, go to the broadcast service; enhanced
        // advertising may start, and the shared config's duration is set to 0 before starting.
        if (bleDevice.getDeviceType() == 120 || bleDevice.isBroadcastType124()) {
            boolean notCheckGps = false;
            config = ConfigHolder.getInstance().getConfig();
            if (config != null) {
                notCheckGps = config.isNotCheckGPS();

                if (config.isEnhanceBleBroadcast()) {
                    advertiseEnhanced(config);
                }
                config.setDuration(0);
            }
            ScaleBroadcastService.start(appContext, scale, user, notCheckGps);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (bleDevice.getDeviceType() == 140) {
            if (connectionReceiver != null) {
                QNWiFiConfig wiFiConfig = connectionReceiver.getWiFiConfig();
                if (wiFiConfig != null) {
                    QNWspConfig wspConfig = new QNWspConfig();
                    //写入配网信息
                    WSPWiFIInfo wspWifiInfo = new WSPWiFIInfo();
                    wspWifiInfo.setWifiName(wiFiConfig.getSsid());
                    wspWifiInfo.setWifiPassword(wiFiConfig.getPwd());
                    wspWifiInfo.setServerUrl(wiFiConfig.getServeUrl());
                    wspWifiInfo.setFotaUrl(wspConfig.getOtaUrl());
                    wspWifiInfo.setEncryptionKey(wspConfig.getEncryption());
                    scale.setWspWiFIInfo(wspWifiInfo);
                }
            }
            scale.setScaleCategory(131);
            scale.setResistanceDisrupt(true);

            // The algorithm id is converted to the WSP encoding using the athlete type; the user
            // joins as a visitor and asks for a user info sync.
            user.setAlgorithm(AlgorithmMatcher.toWspAlgorithm(user.getAthleteType(), algId));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);

            ScaleWspBleService.start(this.appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (bleDevice.isBlockedScale()) {
            try {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--乐福秤连接服务不存在");
            }
        } else if (bleDevice.getDeviceType() == 160) {
            // Type 160 devices use the height scale service with the same scale and user objects.
            HeightScaleBleService.start(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--开启身高一体机连接服务");
        } else {
            // Every other device, including the categories 100, 127 and 130 chosen above, uses the
            // general scale service.
            ScaleBleService.start(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--开启蓝牙体脂秤连接服务");
        }

        // OK here only means a service was started; the connection outcome arrives through the
        // connection listener.
        status = CheckStatus.OK;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接wsp设备，需要先扫描，在扫描监听中获取到 QNBleDevice
     * <p>
     * 1.未设置用户信息，直接配网，QNWspConfig参数deleteUsers填入需要删除的用户index
     * <p>
     * 2.新建用户，设置QNWspConfig参数regist为true
     * <p>
     * 3.设置已有用户，设置QNWspConfig参数curUser，并且设置isChange为true
     * <p>
     * 4.使用访客模式，设置QNWspConfig参数isVisitor为true
     *
     * @param qnBleDevice QNBleDevice
     * @param wspConfig   QNWspConfig
     * @param result      QNResultCallback
     */
    public void connectWspDevice(QNBleDevice qnBleDevice, QNWspConfig wspConfig, QNResultCallback result) {

        // Gates, in order: callback, SDK ready, device with a MAC, config present, device type
        // 140, change/register exclusivity, receivers, BLE checks; then bow coordinates, user
        // index or secret and Wi-Fi fields are validated.
        if (result == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--device==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (wspConfig == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "QNWspConfig--config==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        // Only type 140 is accepted; status is not updated on this rejection, the error code is
        // reported directly.
        if (qnBleDevice.getDeviceType() != 140) {
            result.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        // For a non-visitor, isChange and isRegist cannot both be true; visitor mode skips this
        // check.
        if (!wspConfig.isVisitor()) {

            if (wspConfig.isChange() && wspConfig.isRegist()) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
        }

        if (this.dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--mDataEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--mScaleEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        boolean checked = checkBle(result);

        if (!checked) {
            return;
        }

        BleUser user;
        QNUser qnUser;
        // Without a current user, a placeholder with index -1, key -1 and today's birthday is
        // used, and a QNUser built from it supplies shape and goal for algorithm matching.
        if (wspConfig.getCurUser() == null) {
            user = new BleUser();
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());
            qnUser = new QNUser();

            qnUser.fromBleUser(user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            // With a current user, both forms come from that QNUser; unlike connectDevice, a null
            // from toBleUser is not checked here.
            user = wspConfig.getCurUser().toBleUser(wspConfig.getCurUser());
            qnUser = wspConfig.getCurUser();
        }

        // Bow scales need both coordinates: if either is missing it is only logged and the connect
        // continues; if both are present they must pass CoordinateUtil.isValid and are then
        // normalized and written back into the caller's config.
        if (qnBleDevice.supportsBow()) {
            String longitude = wspConfig.getLongitude();
            String latitude = wspConfig.getLatitude();

            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else {
                if (CoordinateUtil.isValid(longitude) && CoordinateUtil.isValid(latitude)) {

                    wspConfig.setLongitude(CoordinateUtil.format(longitude));
                    wspConfig.setLatitude(CoordinateUtil.format(latitude));

                } else {

                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    result.onResult(status.getCode(), status.getMsg());
                    return;
                }
            }


        }

        // As in connectDevice, the device and user are recorded and pushed to the receivers before
        // the remaining checks and the service start.
        this.connectedDevice = qnBleDevice;
        this.connectedUser = qnUser;

        if (connectionReceiver != null) {
            connectionReceiver.setDevice(this.connectedDevice);
        }

        if (dataReceiver != null) {
            dataReceiver.setDevice(qnBleDevice);
            dataReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnBleDevice);
            scaleEventReceiver.setUser(qnUser);
        }

        // Same unit handling as connectDevice: code 0 when no config exists, converted and stored
        // globally.
        QNConfig bleConfig = ConfigHolder.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(bleConfig == null ? 0 : bleConfig.getUnit());
        BleScaleConfig bleScaleConfig = new BleScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        BleScale scale = new BleScale();
        // Same algorithm selection as connectDevice, including the fallback to the device default.
        int algId = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algId == QNMethod.ERROR_MATCH_METHOD) {
            status = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--匹配算法失败:" + status.getMsg());
            return;
        }
        if (algId == QNMethod.NONE_MATCH_METHOD || algId == QNMethod.ATHLETIC_FREQUENCY) {
            algId = qnBleDevice.getDefaultAlgorithm();
        }

        scale.setAlgorithm(algId);
        scale.setMac(qnBleDevice.getMac());
        scale.setModelId(qnBleDevice.getModeId());
        // 阻抗是否断裂
        scale.setResistanceDisrupt(true);

        // Bow support, coordinates, serial-number reading, delayed screen-off, eight-electrode and
        // device-info support are copied onto the scale for the WSP service.
        scale.setSupportBow(qnBleDevice.supportsBow());
        scale.setLongitude(wspConfig.getLongitude());
        scale.setLatitude(wspConfig.getLatitude());
        scale.setReadSN(wspConfig.isReadSN());
        scale.setDelayScreenOff(wspConfig.isDelayScreenOff());
        scale.setSupportWSPEight(qnBleDevice.isSupportEightElectrodes());
        scale.setSupportWSPReadDeviceInfo(qnBleDevice.isSupportReadDeviceInfo());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--秤类型:" + qnBleDevice.getDeviceType());
        scale.setScaleCategory(131);

        // The chosen algorithm is converted to the WSP encoding using the user's athlete type.
        user.setAlgorithm(AlgorithmMatcher.toWspAlgorithm(user.getAthleteType(), algId));


        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--使用算法:" + algId + ", 转化后的wsp算法：" + user.getAlgorithm());

        /// 删除用户
        if (!wspConfig.getDeleteUsers().isEmpty()) {

            List<VisitUser> users = new ArrayList<>();
            for (Integer userIndex : wspConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(userIndex);
                users.add(visitUser);
            }
            /// 设置删除用户列表
            WspUserDeleteConfig.getInstance().setDeleteUser(users);
        }

        // User modes: a visitor joins with a sync; registering sets index -1 and needs a secret
        // from 1 to 9999, so 0 or 10000 is rejected; an existing user needs an index from 1 to 8
        // and is synced only when isChange is set.
        if (wspConfig.getCurUser() != null) {
            if (wspConfig.isVisitor()) {

                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);

            } else {

                if (wspConfig.isRegist()) {

                    user.setUserIndex(-1);

                    if (wspConfig.getCurUser().getSecret() < 1 || wspConfig.getCurUser().getSecret() > 9999) {

                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--传入的用户secret错误：" + wspConfig.getCurUser().getSecret());
                        result.onResult(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), CheckStatus.ERROR_WSP_USER_SECRET.getMsg());

                        return;
                    }

                } else {

                    // The visitor flag tested here comes from toBleUser, not from the config,
                    // which was already handled above.
                    if (!user.isVisitorMode()) {
                        if (wspConfig.getCurUser().getIndex() < 1 || wspConfig.getCurUser().getIndex() > 8) {

                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--QNWspConfig中传入的用户index错误：" + wspConfig.getCurUser().getIndex());
                            result.onResult(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), CheckStatus.ERROR_WSP_USER_INDEX.getMsg());

                            return;
                        }

                        if (wspConfig.isChange()) {
                            user.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        // With a Wi-Fi config, SSID, server URL, OTA URL and encryption key must be non-empty and
        // the key exactly 16 characters, so a 15-character key is rejected; the password is not
        // checked.
        if (wspConfig.getWifiConfig() != null) {

            if (TextUtils.isEmpty(wspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-wifi 配置名称为null");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());

                return;
            }

            if (TextUtils.isEmpty(wspConfig.getWifiConfig().getServeUrl())) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-dataUrl 为空");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());

                return;
            }

            if (TextUtils.isEmpty(wspConfig.getOtaUrl())) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-otaUrl 为空");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());

                return;
            }

            if (TextUtils.isEmpty(wspConfig.getEncryption())) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-encryption 为空");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());

                return;
            }


            if (wspConfig.getEncryption().length() != 16) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                result.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            // The validated info is kept in the wspWifiInfo field and attached to the scale.
            wspWifiInfo = new WSPWiFIInfo();
            wspWifiInfo.setEncryptionKey(wspConfig.getEncryption());
            wspWifiInfo.setFotaUrl(wspConfig.getOtaUrl());
            wspWifiInfo.setServerUrl(wspConfig.getWifiConfig().getServeUrl());
            wspWifiInfo.setWifiPassword(wspConfig.getWifiConfig().getPwd());
            wspWifiInfo.setWifiName(wspConfig.getWifiConfig().getSsid());

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-设置的WiFi信息为：" + wspConfig.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wspWifiInfo);
        } else {
            // Without a Wi-Fi config the scale explicitly carries no provisioning info.
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectWspDevice-配网信息为空");
        }

        // As in connectDevice, OK means the WSP service was started; results follow through the
        // receivers.
        ScaleWspBleService.start(this.appContext, scale, user);
        status = CheckStatus.OK;
        result.onResult(status.getCode(), status.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 断开设备
     *
     * @param bleDevice QNBleDevice
     * @param result    QNResultCallback
     */
    public void disconnectDevice(@NonNull QNBleDevice bleDevice, @NonNull QNResultCallback result) {

        // Validates callback, readiness and device, then hands the device's MAC to
        // disconnectByMac.
        if (result == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--未初始化就调用了此方法");
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (bleDevice == null) {
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--设置断开的设备为Null");
            return;
        }

        disconnectByMac(bleDevice.getMac(), result);
    }

    /**
     * 断开设备 ,通过mac字符串
     *
     * @param mac    设备 mac字符串
     * @param result QNResultCallback
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback result) {

        // MAC variant of disconnect: same gates, with an empty or null MAC rejected as an illegal
        // argument.
        if (result == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--callback==null");
            return;
        }

        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }

        if (TextUtils.isEmpty(mac)) {
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, result);

    }

    /**
     * mac 地址断开设备
     *
     * @param mac    mac地址
     * @param result QNResultCallback
     */
    private void disconnectByMac(String mac, QNResultCallback result) {

        // With no device recorded there is nothing to stop, and OK is reported straight away.
        if (this.connectedDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--还没有设置连接设备就调用断开连接");
            status = CheckStatus.OK;
            result.onResult(status.getCode(), status.getMsg());
            return;
        }

        // String.equals is case-sensitive, so "aa:bb:..." does not match a recorded "AA:BB:..."
        // and gets ERROR_ILLEGAL_ARGUMENT.
        if (!mac.equals(this.connectedDevice.getMac())) {
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice--设置断开的设备不是当前连接的设备");
            return;
        }

        // The service is stopped by type: 120 the broadcast service, 140 the WSP service, 160 the
        // height service. Any other type stops both the general and the broadcast service, which
        // covers devices flagged 124 that connectDevice sent to the broadcast service.
        if (this.connectedDevice.getDeviceType() == 120) {
            ScaleBroadcastService.stop(appContext);
        } else if (this.connectedDevice.getDeviceType() == 140) {
            ScaleWspBleService.stop(appContext);
        } else if (this.connectedDevice.getDeviceType() == 160) {
            HeightScaleBleService.stop(appContext);
        } else {
            ScaleBleService.stop(appContext);
            ScaleBroadcastService.stop(appContext);
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "disconnectDevice方法调用");
        // After 200 ms on the handler's thread, the recorded device is cleared and OK is reported;
        // until then connectedDevice still holds the old device.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedDevice = null;
                status = CheckStatus.OK;
                result.onResult(status.getCode(), status.getMsg());
            }
        }, 200);
    }

    /**
     * 设置设备连接状态监听
     *
     * @param changeListener QNBleConnectionChangeListener
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener changeListener) {

        // Needs BLE support, a ready SDK and a non-null listener; a null listener is only logged
        // and does not remove one that was set before.
        if (!BleUtils.isSupportBLE(appContext)) {

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }

        if (changeListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleConnectionChangeListener--listener==null");
            return;
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleConnectionChangeListener--设置连接状态监听");

        // The receiver exists only after an init or state-listener call; it also gets the current
        // device, so an already running connection reports to the new listener.
        if (connectionReceiver != null) {
            connectionReceiver.setConnectionChangeListener(changeListener);
            connectionReceiver.setDevice(this.connectedDevice);
        }
    }


    /**
     * 设置系统蓝牙状态监听
     *
     * @param listener QNBleStateListener
     */
    public void setBleStateListener(QNBleStateListener listener) {

        // Unsupported BLE or a missing BLUETOOTH permission is reported to the listener at once,
        // and no receiver is attached for it.
        if (!BleUtils.isSupportBLE(appContext)) {

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasPermission(appContext, Manifest.permission.BLUETOOTH)) {

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        // A null listener unregisters and drops the system receiver, so adapter changes are no
        // longer received until another listener is set.
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setBleStateListener--listener==null");
            if (this.bluetoothStateReceiver != null) {
                appContext.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        //设置蓝牙状态改变的回调
        if (this.bluetoothStateReceiver == null) {
            registerConnectionReceivers();
        }
        this.bluetoothStateReceiver.setStateListener(listener);
    }

    /**
     * 初始化秤数据接收器 ，需要在连接设备之前调用
     *
     * @param dataListener QNScaleDataListener
     */
    public void setDataListener(QNScaleDataListener dataListener) {

        // Does not require the SDK to be ready; it only needs BLE support.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        // A null listener removes both receivers, after which the connect methods fail with
        // ERROR_MISS_DATA_LISTENER.
        if (dataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setDataListener--listener==null");

            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
            if (scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
                scaleEventReceiver = null;
            }

            return;
        }

        //设置数据接收器
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "setDataListener--设置蓝牙数据监听");

        // Both receivers share one listener and start with the currently connected device and
        // user, which may be null. The receivers of an earlier listener are unregistered first.
        if (dataReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
        }
        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
        }
        // The data receiver must be assigned before registerDataReceivers, which registers
        // whatever the field holds.
        dataReceiver = new DataReceiver(connectedDevice, connectedUser, dataListener);
        registerDataReceivers();

        //设置秤事件接受器
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "setDataListener--设置秤事件监听");

        // The event receiver shares the same listener and is likewise assigned before it is
        // registered.
        scaleEventReceiver = new ScaleEventReceiver(connectedDevice, connectedUser, dataListener);
        registerScaleReceivers();
    }


    /**
     * 获取 QNConfig
     *
     * @return QNConfig
     */
    public QNConfig getConfig() {
        // Returns the shared config object, so changes made to it affect later scans and connects;
        // a fallback instance created here is not stored in ConfigHolder.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * 数据转换为对应所需要的单位
     *
     * @param weight     数值
     * @param targetUnit 目标单位
     * @return String
     */
    public String convertWeightWithTargetUnit(double weight, int targetUnit) {
        // The API unit constant is first converted to the scale's unit encoding, then
        // WeightFormatter produces the display string.
        targetUnit = UnitConverter.toScaleUnit(targetUnit);
        return WeightFormatter.format(weight, targetUnit);
    }

    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull QNResultCallback qnResultCallback) {

        // Fills athlete type 0, no shape or goal, clothes weight 0, index 0 and secret 0, then
        // delegates to the full validating overload.
        return buildUser(userId, height, gender, birthday,
                0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE,
                0, 0, 0, qnResultCallback);
    }


    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param athleteType      是否启用运动员模式 0 不启用 , 1 启用
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull QNResultCallback qnResultCallback) {


        // Same defaults as the simplest overload but keeps the caller's athlete type.
        return buildUser(userId, height, gender, birthday,
                athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE,
                0, 0, 0, qnResultCallback);
    }


    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param shape            体型
     * @param goal             运动目的
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback qnResultCallback) {


        // Keeps shape and goal; athlete type, clothes weight, index and secret default to 0.
        return buildUser(userId, height, gender, birthday,
                0, shape, goal, 0, 0, 0, qnResultCallback);
    }

    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param athleteType      是否启用运动员模式 0 不启用 , 1 启用
     * @param shape            体型
     * @param goal             运动目的
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback qnResultCallback) {

        // Keeps athlete type, shape and goal; clothes weight, index and secret default to 0.
        return buildUser(userId, height, gender, birthday,
                athleteType, shape, goal, 0, 0, 0, qnResultCallback);
    }

    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param athleteType      是否启用运动员模式 0 不启用 , 1 启用
     * @param shape            体型
     * @param goal             运动目的
     * @param clothesWeight    衣物
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            @NonNull QNResultCallback qnResultCallback) {


        // Adds clothes weight; index and secret default to 0.
        return buildUser(userId, height, gender, birthday,
                athleteType, shape, goal, clothesWeight, 0, 0, qnResultCallback);
    }

    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param athleteType      是否启用运动员模式 0 不启用 , 1 启用
     * @param shape            体型
     * @param goal             运动目的
     * @param clothesWeight    衣物
     * @param index            用户序号
     * @param secret           用户密匙
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            @NonNull QNResultCallback qnResultCallback) {

        // Adds index and secret; the indicator config stays null.
        return buildUser(userId, height, gender, birthday, athleteType,
                shape, goal, clothesWeight, index, secret, null, qnResultCallback);
    }

    /**
     * 构建用户
     *
     * @param userId           用户id
     * @param height           身高
     * @param gender           性别 male / female
     * @param birthday         生日
     * @param athleteType      是否启用运动员模式 0 不启用 , 1 启用
     * @param shape            体型
     * @param goal             运动目的
     * @param clothesWeight    衣物
     * @param index            用户序号
     * @param secret           用户密匙
     * @param indicateConfig   QNIndicateConfig
     * @param qnResultCallback 回调结果
     * @return QNUser
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            QNIndicateConfig indicateConfig,
                            @NonNull QNResultCallback qnResultCallback) {

        // Each check sets status, reports through the callback and returns null. Order: callback,
        // SDK ready, shape, goal, gender, user id, birthday, age, athlete type, algorithm match,
        // clothes weight, index, secret; height is not checked.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--还未初始化SDK就调用了此方法");
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (shape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--userShape==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (goal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--userGoal==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        // Gender must be exactly "male" or "female"; the comparison is case-sensitive, so "Male"
        // is rejected.
        if (gender == null || (!gender.equals("male")) && (!gender.equals("female"))) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--设置gender异常;gender:" + gender);
            status = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        if (userId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--userId==null");
            status = CheckStatus.ERROR_USER_ID_EMPTY;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        if (birthday == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--birthDay==null");
            status = CheckStatus.ERROR_USER_BIRTHDAY;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        // A negative age from DateUtils, as for a birthday in the future, is rejected.
        if (DateUtils.getAge(birthday) < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthday));
            status = CheckStatus.ERROR_USER_BIRTHDAY;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        if (!(athleteType == 0 || athleteType == 1)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--模式设置参数异常");
            status = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        // The match is only used to reject invalid shape and goal pairs; the connect methods
        // compute the algorithm again.
        int algId = AlgorithmMatcher.match(shape, goal);
        if (algId == QNMethod.ERROR_MATCH_METHOD) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--算法匹配失败:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            status = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--clothesWeight小于0:" + clothesWeight);
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (index < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--index:" + index);
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildUser--secret:" + secret);
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        QNUser qnUser = new QNUser().build(userId, height, gender, birthday, athleteType, shape, goal, clothesWeight, index, secret, indicateConfig);
        QNLogUtils.log("QNBleApi-qnsdkX-2.4.2", "构建用户:" + qnUser);
        // Success is reported with OK but the static status field is left unchanged.
        qnResultCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        return qnUser;
    }

    /**
     * 由扫描到的广播数据构建蓝牙设备
     *
     * @param bleDevice BluetoothDevice
     * @param rssi      rssi
     * @param scanData  scanData
     * @param result    回调结果
     * @return QNBleDevice
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bleDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback result) {

        // Needs a callback and a ready SDK; on success the device is returned and the callback is
        // not called, only failures are reported.
        if (result == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildDevice--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildDevice--还未初始化就调用了此方法");
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            return null;
        }

        if (bleDevice != null && scanData != null) {

            // fromScanData returns null when the advertisement cannot be parsed into a device.
            QNBleDevice qnBleDevice = new QNBleDevice().fromScanData(bleDevice, rssi, scanData);

            if (qnBleDevice == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildDevice--广播数据异常");
                status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                result.onResult(status.getCode(), status.getMsg());
                return null;
            }
            return qnBleDevice;
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildDevice--参数为null");
        status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
        result.onResult(status.getCode(), status.getMsg());

        return null;
    }

    /**
     * 构建flutter蓝牙设备
     *
     * @param mac     mac
     * @param modelId modelId
     * @return QNBleDevice
     */

    public QNBleDevice buildFlutterDevice(String mac, String modelId) {
        // Builds a device from a MAC and model id only, with no readiness check and no callback.
        return new QNBleDevice().fromMacAndModel(mac, modelId);
    }

    /**
     * 由扫描到的广播数据构建蓝牙广播设备
     *
     * @param bleDevice BluetoothDevice
     * @param rssi      rssi
     * @param scanData  scanData
     * @param result    回调结果
     * @return QNBleBroadcastDevice
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bleDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback result) {
        // The callback is used without a null check. The raw advertisement is parsed into a
        // ScanResult and must come from a recognized scale that ScaleChecker supports; only models
        // 120 and 121 are accepted as broadcast devices.
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildDevice--还未初始化就调用了此方法");
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            return null;
        }
        final ScanRecord scanRecord = ScanRecord.parseFromBytes(scanData);
        final ScanResult scanResult = new ScanResult(bleDevice, scanRecord, rssi);
        int model = ScaleBleUtils.checkScaleType(scanResult);
        if (ScaleBleUtils.isQNScale(scanResult) && ScaleChecker.isSupported(scanResult)) {

            if (model == 121 || model == 120) {
                QNBleBroadcastDevice device = new QNBleBroadcastDevice();
                device.buildData(appContext, scanResult);
                status = CheckStatus.OK;
                result.onResult(status.getCode(), status.getMsg());
                return device;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildBroadcastDevice--不是广播秤");
                status = CheckStatus.ERROR_DEVICE_TYPE;
                result.onResult(status.getCode(), status.getMsg());
                return null;
            }
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildBroadcastDevice--参数异常");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }

    /**
     * Same parsing and checks as buildBroadcastDevice, but only model 123 is accepted as a kitchen
     * scale; other recognized models get ERROR_DEVICE_TYPE.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bleDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback result) {
        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        final ScanRecord scanRecord = ScanRecord.parseFromBytes(scanData);
        final ScanResult scanResult = new ScanResult(bleDevice, scanRecord, rssi);
        int model = ScaleBleUtils.checkScaleType(scanResult);
        if (ScaleBleUtils.isQNScale(scanResult) && ScaleChecker.isSupported(scanResult)) {

            if (model == 123) {
                QNBleKitchenDevice device = new QNBleKitchenDevice();
                device.buildData(scanResult);
                status = CheckStatus.OK;
                result.onResult(status.getCode(), status.getMsg());
                return device;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildKitchenDevice--不是厨房秤");
                status = CheckStatus.ERROR_DEVICE_TYPE;
                result.onResult(status.getCode(), status.getMsg());
                return null;
            }
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildKitchenDevice--参数异常");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }

    /**
     * 注册wifi秤
     *
     * @param bleDevice
     * @param result
     */

    public void registerWiFiBleDevice(@NonNull QNBleDevice bleDevice, @NonNull QNResultCallback result) {
        // No readiness check is made. Type 140 is rejected first, then anything that is not a
        // Wi-Fi capable type 100 device.
        if (bleDevice.getDeviceType() == 140) {
            result.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDeviceSetWiFi--设备异常，该方法不支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        if (bleDevice.getDeviceType() != 100 || !bleDevice.isSupportWifi()) {
            result.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "registerWiFiBleDevice--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        // A MAC already in the list is answered with OK without another registration request.
        if (registeredMacs.size() > 0) {
            if (registeredMacs.contains(bleDevice.getMac())) {
                status = CheckStatus.OK;
                result.onResult(status.getCode(), status.getMsg());
                return;
            }
        }

        try {
            WifiRegisterTask task = new WifiRegisterTask(this, result, registeredMacs);
            // The task gets the app id, the MAC and the model id; its outcome is reported through
            // the callback handed to it.
            task.execute(appId, bleDevice.getMac(), bleDevice.getModeId());
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "registerWiFiBleDevice--注册请求异常：" + e.toString());

            // Only an exception thrown while starting the task lands here and is reported as
            // ERROR_REGISTER_DEVICE.
            status = CheckStatus.ERROR_REGISTER_DEVICE;
            result.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * 连接秤并设置wifi
     *
     * @param device
     * @param user
     * @param config
     * @param result
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser user, QNWiFiConfig config, QNResultCallback result) {
        // For type 140 the server URL is validated first; then Wi-Fi support, password and SSID
        // are checked for every device.
        if (device.getDeviceType() == 140) {
            if (!config.checkServerVail()) {
                result.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + config.getServeUrl());
                return;
            }
        }
        if (!device.isSupportWifi()) {
            result.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        if (!config.checkPWDVail() || !config.checkSSIDVail()) {
            result.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            return;
        }
        // connectionReceiver is dereferenced directly, so initSdk must have run; connectDevice's
        // type 140 branch reads this stored config back.
        this.connectionReceiver.setWiFiConfig(config);
        this.connectDevice(device, user, result);
    }

    /**
     * 日志
     *
     * @param logListener
     */
    public void setLogListener(final QNLogListener logListener) {
        // A null logListener still installs the wrapper, which then drops every log line.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                // Keeps at most one log file, as the value returned to QNExternalLogManager.
                return 1;
            }

            @Override
            public void onExternalLog(String log) {
                if (logListener != null) {
                    logListener.onLog(log);
                }
            }
        });
    }

    /**
     * 构建自定义协议处理器 QNBleProtocolHandler
     *
     * @param device           {@link QNBleDevice 蓝牙设备}
     * @param user             {@link QNUser 用户信息}
     * @param protocolDelegate {@link QNBleProtocolDelegate 协议代理}
     * @param qnResultCallback 操作状态回调
     * @return QNBleProtocolHandler
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device,
                                                     QNUser user,
                                                     QNBleProtocolDelegate protocolDelegate,
                                                     @NonNull QNResultCallback qnResultCallback) {
        // Same gates and algorithm selection as connectDevice except the BLE checks; no service is
        // started. The caller drives the protocol through the returned handler, while data still
        // reaches the caller's data listener through the receivers.
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler---------------");

        if (!sdkReady) {
            status = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--device==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (user == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--user==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (protocolDelegate == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--delegate==null");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (this.dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--mDataEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (this.scaleEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--mScaleEventReceiver==null");
            status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        BleUser bleUser = user.toBleUser(user);
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--qnUser中的性别设置异常");
            status = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        // The device and user are recorded and given to the data and event receivers, but not to
        // connectionReceiver.
        this.connectedDevice = device;
        this.connectedUser = user;

        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(user);
        }
        QNConfig bleConfig = ConfigHolder.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(bleConfig == null ? 0 : bleConfig.getUnit());
        BleScaleConfig bleScaleConfig = new BleScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        BleScale scale = new BleScale();
        int algId = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (algId == QNMethod.ERROR_MATCH_METHOD) {
            status = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "buildProtocolHandler--匹配算法失败:" + status.getMsg());
            return null;
        }
        if (algId == QNMethod.NONE_MATCH_METHOD || algId == QNMethod.ATHLETIC_FREQUENCY) {
            algId = device.getDefaultAlgorithm();
        }
        scale.setAlgorithm(algId);
        scale.setMac(device.getMac());

        // Category is 130 for Wi-Fi capable devices and 100 otherwise; the broadcast, WSP and
        // height categories are not used here.
        if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        scale.setModelId(device.getModeId());
        status = CheckStatus.OK;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
        // The handler gets the scale settings, the converted user, the device, the delegate and
        // the application context.
        return new QNBleProtocolHandler(scale, bleUser, device, protocolDelegate, appContext);
    }

    /**
     * 设置通知信息
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String body, @NonNull QNResultCallback result) {
        if (result == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setNotificationInfo--callback==null");
            return;
        }
        // When the SDK is not ready, the callback reports the current static status, whatever the
        // last operation left there.
        if (!sdkReady) {
            result.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "setNotificationInfo--" + status.getMsg());
            return;
        }

        // Title and body are stored in ConfigHolder for later use by the SDK's services.
        ConfigHolder.getInstance().setNotificationInfo(title, body);
        status = CheckStatus.OK;
        result.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 校验hmac中的数据，一致时生成测量数据
     *
     * @param user
     * @param modeId
     * @param weight
     * @param resistance50
     * @param resistance500
     * @param heartRate
     * @param hmac
     * @param measureTime
     * @return
     */
    public QNScaleData generateScaleData(
            @NonNull QNUser user,
            String modeId,
            double weight,
            int resistance50,
            int resistance500,
            int heartRate,
            String hmac,
            Date measureTime) {

        // Decrypts hmac into JSON and requires model id, weight, measure time, both impedances and
        // heart rate to match the arguments; only then is scale data built, otherwise null is
        // returned.
        QNScaleStoreData storeData = new QNScaleStoreData();

        String dataJson = EncryptUtils.decrypt(hmac);

        QNLogUtils.error("dataJson=", dataJson);
        if (dataJson == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "hmac 不合法，无法进行解析");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataJson);

            // A missing JSON field throws JSONException, which the catch below turns into null.
            String hmacModelId = jsonObject.getString("model_id");
            Double hmacWeight = jsonObject.getDouble("weight");
            Object hmacMeasureTime = jsonObject.get("measure_time");
            int hmacResistance50 = jsonObject.getInt("resistance_50");
            int hmacResistance500 = jsonObject.getInt("resistance_500");
            int hmacHeartRate = jsonObject.getInt("heart_rate");

            // The boxed Double is unboxed for this comparison, so the two weights must be exactly
            // equal as doubles.
            if (hmacWeight != weight) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "体重不一致,weight=" + weight + ",hWeight=" + hmacWeight);
                return null;
            }

            String stamp;

            // A string measure_time is compared with measureTime formatted as "yyyy-MM-dd
            // HH:mm:ss" in the default time zone; any other type is compared with whole seconds,
            // so 12,345,678 ms gives "12345".
            if (hmacMeasureTime instanceof String) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                stamp = sdf.format(measureTime);
            } else {
                stamp = String.valueOf(measureTime.getTime() / 1000);
            }

            if (!String.valueOf(hmacMeasureTime).equalsIgnoreCase(stamp)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "上传时间不一致,measureTime=" + stamp + ",hMeaureTime=" + hmacMeasureTime);
                return null;
            }

            // The model id must be non-empty and equal the argument exactly.
            if (TextUtils.isEmpty(hmacModelId) || !hmacModelId.equals(modeId)) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hmacModelId + "modeId： " + modeId);
                return null;
            }

            if (hmacHeartRate != heartRate) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hmacHeartRate);
                return null;
            }

            // Both impedances are ints, so a difference above 0.5 means any difference at all; 500
            // against 501 is rejected.
            if (Math.abs(resistance50 - hmacResistance50) > 0.5 || Math.abs(resistance500 - hmacResistance500) > 0.5) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hmacResistance50);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hmacResistance500);
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.4.2", "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }

        // The attached device is built from the model id only, with no MAC.
        QNBleDevice device = new QNBleDevice().fromMacAndModel(null, modeId);

        storeData.setUser(user);
        storeData.setWeight(weight);

        // Both values are rebuilt from the two measured impedances and rounded half up. The double
        // is passed through String.valueOf first, so BigDecimal rounds the printed value, not the
        // binary one. Example: resistance50 = 501 and resistance500 = 400 give 3 * 400 - 1.5 * 501
        // = 448.5, which rounds to 449.
        int trueResistance50 = new BigDecimal(String.valueOf(3 * resistance500 - 1.5 * resistance50)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        storeData.setResistance50(trueResistance50);

        // Same example: 1.5 * 501 - 400 = 351.5, which rounds to 352. With resistance50 = 500 and
        // resistance500 = 400 the two results are 450 and 350.
        int trueResistance500 = new BigDecimal(String.valueOf(1.5 * resistance50 - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        storeData.setResistance500(trueResistance500);

        // The heart rate is passed through unchanged, after matching the hmac value above.
        storeData.setHeartRate(heartRate);
        storeData.attachDevice(device);
        // Builds the final QNScaleData from the user, weight, recomputed impedances, heart rate
        // and device.
        return storeData.generateScaleData();
    }


    /**
     * 获取当前系统蓝牙状态
     */
    public int getCurSystemBleState() {

        // Returns the ordinal of a QNBLEState after these checks in order: BLE support, BLUETOOTH
        // permission, adapter enabled, adapter off. An adapter in STATE_TURNING_ON or
        // STATE_TURNING_OFF falls through to Unknown.
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasPermission(appContext, Manifest.permission.BLUETOOTH)) {
            return QNBLEState.Unauthiorized.ordinal();
        }

        if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
            return QNBLEState.PoweredOn.ordinal();
        }

        if (BleUtils.getBluetoothAdapter(appContext).getState() == BluetoothAdapter.STATE_OFF) {
            return QNBLEState.PoweredOff.ordinal();
        }

        return QNBLEState.Unknown.ordinal();
    }
}
