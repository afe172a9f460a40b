/*
 * Manages one BLE connection to a food scale as a process-wide singleton. startConnect records the
 * scale and its address, creates a MeasurePresenter or gives the existing one the new address, and
 * starts the base profile service. Once connected, a fresh QNFoodDecoderImpl is built with this
 * object as its callback. Incoming characteristic values go through onReceiveData to the decoder,
 * which calls back getFoodScaleData, where each reading is sent as a local broadcast. onDestroy
 * clears the connection state and the singleton, so the next getInstance builds a new manager.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.ble.QNFoodDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 营养秤秤端管理者
 */

public class ScaleFoodietManager extends BleProfileServiceManager implements FoodietBleManager.FoodBleCallBack, FoodMeasureBleCallback {
    
    private static final String TAG             = "ScaleFoodManager";
    private static       ScaleFoodietManager    instance;
    private              MeasurePresenter       mPresenter;
    private              QNFoodDecoderImpl      qnFoodDecoder;
    private              FoodietBleManager      foodManager;
    private              BleScale               mScale;
    /**
     * Scan result from the last startConnect call, sent in every data broadcast; the one-argument
     * startConnect sets it to null.
     */
    private              ScanResult scanResult;
    

    /**
     * 初始化蓝牙营养秤管理者
     *
     * @param mContext 上下文
     * @return 蓝牙秤管理者
     */
    public static ScaleFoodietManager getInstance(Context mContext) {
        if (null == instance) {
            instance = new ScaleFoodietManager(mContext);
        }
        return instance;
    }
    
    private ScaleFoodietManager(Context mContext) {
        super(mContext);
    }
    
    @Override
    protected BleManager initializeManager() {
        // Returns the same FoodietBleManager if the base class asks more than once.
        if (null == foodManager) {
            foodManager = new FoodietBleManager(mContext);
        }
        return foodManager;
    }
    
    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // A new decoder per connection, so unit-change tracking starts over each time; it uses the
        // scale stored by startConnect.
        qnFoodDecoder = new QNFoodDecoderImpl(mScale, null, this);
    }
    
    @Override
    public void onMeasureStateChange(int newState) {
        QNLogUtils.log(TAG, "onMeasureStateChange--newState:" + newState);
        // State changes arriving while not connected, including after onDestroy, do not reach the
        // presenter.
        if (!mConnected) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(newState);
        }
    }
    
    /**
     * Body-scale callbacks are left empty, because the food scale reports through
     * getFoodScaleData.
     */
    @Override
    public void onGetRealTimeWeight(double allWeight, double leftWeight) {
    }
    
    @Override
    public void onGetData(ScaleMeasuredBean scaleMeasuredBean) {
    }
    
    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> list) {
        
    }
    
    
    /**
     * 连接营养秤
     *
     * @param scale 营养秤
     */
    public void startConnect(BleScale scale) {
        scanResult = null;
        QNLogUtils.logAndWrite(TAG, "startConnect没有传递scanResult对象");
        // A null scale disconnects the current BLE manager, or tears everything down if none was
        // created, and no connection is started.
        if (null == scale) {
            if (foodManager == null) {
                onDestroy();
            } else {
                foodManager.disconnect();
            }
            
            QNLogUtils.logAndWrite(TAG, "blescale 为空");
            return;
        }
        mScale = scale;
        mDeviceAddress = mScale.getMac();
        QNLogUtils.logAndWrite(TAG, "连接传入的秤端信息：" + scale.toString());
        // The presenter is kept across connects and only given the new address.
        if (null == mPresenter) {
            mPresenter = new MeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        // Starts the base service's connection to the scale's MAC address.
        super.onStart(mDeviceAddress);
    }
    
    
    /**
     * Same steps as the one-argument overload, but keeps the given scan result for later
     * broadcasts.
     */
    public void startConnect(BleScale scale, ScanResult scanResult) {
        this.scanResult = scanResult;
        if (null == scale) {
            if (foodManager == null) {
                onDestroy();
            } else {
                foodManager.disconnect();
            }
            
            QNLogUtils.logAndWrite(TAG, "blescale 为空");
            return;
        }
        mScale = scale;
        mDeviceAddress = mScale.getMac();
        QNLogUtils.logAndWrite(TAG, "连接传入的秤端信息：" + scale.toString());
        if (null == mPresenter) {
            mPresenter = new MeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        super.onStart(mDeviceAddress);
    }
    
    /**
     * 断开链接
     */
    public void stopConnect() {
        onDestroy();
    }
    
    @Override
    public void onDestroy() {
        // The presenter gets state 0 before it is dropped, and the singleton is cleared last, so a
        // later getInstance makes a new manager.
        mConnected = false;
        if (null != mPresenter) {
            mPresenter.onMeasureStateChange(0);
        }
        mDeviceAddress = null;
        mPresenter = null;
        qnFoodDecoder = null;
        super.onDestroy();
        instance = null;
    }
    
    
    /**
     * 营养秤实时测量数据
     *
     * @param isPeel      是否去皮
     * @param isNegative  是否负重
     * @param isOverload  是否超重
     * @param weight      体重
     * @param scaleVersion 秤的版本
     * @param isSteady    体重数据是否稳定
     * @param scanResult 未使用，广播中发送的是连接时传入的扫描结果
     */
    @Override
    public void getFoodScaleData(boolean isPeel, boolean isNegative, boolean isOverload, double weight, int scaleVersion, boolean isSteady,ScanResult scanResult, double weightRadio) {
        // Each reading becomes one local broadcast that receivers read by these extra keys; the
        // address is the one from the last startConnect.
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL", isPeel);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE", isNegative);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD", isOverload);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", weight);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE_VERSION", scaleVersion);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_STEADY", isSteady);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCAN_RESULT_DATA", this.scanResult);
        // The factor is 1 or about 0.1, so receivers can tell the resolution of the weight.
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHTRADIO", weightRadio);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    @Override
    public void onScanScale(ScanResult scanResults) {
        //秤模块不需要处理该回调
    }
    
    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {return;}
        final byte[] datas = characteristic.getValue();
        // Empty values are dropped, and so are packets that arrive before a connection has built a
        // decoder.
        if (null == datas || datas.length == 0) {return;}
        if (null == qnFoodDecoder) {return;}
        QNLogUtils.logAndWrite(TAG, "收到秤数据:" + QNLogUtils.byte2hex(datas));
        qnFoodDecoder.decodeData(characteristic.getUuid(), characteristic.getValue());
    }

    @Override
    public void writBleData(byte[] data) {
        // Writes are dropped without notice if no BLE manager has been created yet.
        if (null != foodManager) {
            foodManager.writeScaleData(data);
        }
    }
    
    
}
