/*
 * Registers a Wi-Fi scale with a server as an AsyncTaskBase job. loadFile sends the request and
 * extracts the code from the reply, and onFinish turns that code into a status. The status is
 * stored in the static QNBleApi.status, shared with the rest of the API, and then reported through
 * the callback.
 */
package com.qn.device.out;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONObject;

import java.util.List;

import internal.sdk.core.util.AsyncTaskBase;
import internal.sdk.core.util.HttpClient;

/**
 * Registers a Wi-Fi scale with the server: execute(appId, mac, modelId).
 * Code "20000" adds the mac to the registered list and reports OK; anything else ERROR_REGISTER_DEVICE.
 */
public class WifiRegisterTask extends AsyncTaskBase<String> {

    private static final String TAG = "WifiRegisterTask";
    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    public WifiRegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onStart(QNBleApi api) {
        QNLogUtils.log(TAG, "注册wifi秤开始");
    }

    @Override
    protected String loadFile(QNBleApi api, String... params) {
        // The mac is kept in a field because onFinish receives only the code; params must hold at
        // least three values.
        mac = params[1];
        try {
            return new JSONObject(HttpClient.register(params[0], params[1], params[2])).getString("code");
        } catch (Exception e) {
            QNLogUtils.logAndWrite(TAG, "注册请求异常：" + e);
            // A failed request or a reply without a code ends as null, which onFinish treats like
            // any other non-success code.
            return null;
        }
    }

    @Override
    protected void onFinish(QNBleApi api, String code) {
        QNLogUtils.logAndWrite(TAG, "注册结果：" + code);
        if ("20000".equals(code)) {
            // The shared list is changed in place, so every holder of it sees the new mac.
            registeredMacs.add(mac);
            QNBleApi.status = CheckStatus.OK;
        } else {
            QNBleApi.status = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.status.getCode(), QNBleApi.status.getMsg());
    }
}
