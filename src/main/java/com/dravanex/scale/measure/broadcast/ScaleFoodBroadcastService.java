/*
 * Runs food scale scan start and stop requests as JobIntentService work, off the caller's thread.
 * The static helpers enqueue an intent whose action selects the operation. onHandleWork then
 * forwards that operation to the ScaleFoodBroadcastServiceManager singleton, obtained with the
 * application context. A start request also carries a flag for the dual-scale function.
 */
package com.dravanex.scale.measure.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dravanex.qnble.utils.QNLogUtils;

/**
 * 营养秤 广播扫描
 */
public class ScaleFoodBroadcastService extends JobIntentService {
    private final static String TAG                            = ScaleFoodBroadcastService.class.getSimpleName();
    /**
     * The same job ID is used for both requests, as JobIntentService requires for one service
     * class.
     */
    private final static int    JOB_ID                         = 10005;
    private final static String ACTION_FOOD_BROADCAST_START_CONNECT    = "ACTION_FOOD_BROADCAST_START_CONNECT";
    private final static String ACTION_FOOD_BROADCAST_DISCONNECT  = "ACTION_FOOD_BROADCAST_DISCONNECT";
    private final static String EXTRA_USE_DOUBLE_FUNTION = "EXTRA_USE_DOUBLE_FUNTION";
    
    /**
     * 开始食物称扫描
     *
     * @param context
     */
    public static void  startFoodScan(Context context, Boolean isDoubleScale) {
        Intent intent = new Intent(ACTION_FOOD_BROADCAST_START_CONNECT);
        intent.putExtra(EXTRA_USE_DOUBLE_FUNTION, isDoubleScale);
        enqueueWork(context, ScaleFoodBroadcastService.class, JOB_ID, intent);
    }
    
    /**
     * 停止食物称扫描
     *
     * @param context
     */
    public static void stopFoodScan(Context context) {
        Intent intent = new Intent(ACTION_FOOD_BROADCAST_DISCONNECT);
        enqueueWork(context, ScaleFoodBroadcastService.class, JOB_ID, intent);
    }
    
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        QNLogUtils.logAndWrite(TAG, "onHandleWork:" + intent.getAction());
        // Intents with no action are ignored, and unknown actions fall through to the default
        // case.
        if (null == intent.getAction()) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_FOOD_BROADCAST_START_CONNECT:
                // Defaults to false when the extra is missing.
                boolean useDoubleFuntion = intent.getBooleanExtra(EXTRA_USE_DOUBLE_FUNTION, false);
                ScaleFoodBroadcastServiceManager.getInstance(getApplicationContext()).startFoodScan(useDoubleFuntion);
                break;
            
            case ACTION_FOOD_BROADCAST_DISCONNECT:
                ScaleFoodBroadcastServiceManager.getInstance(getApplicationContext()).stopFoodScan();
                break;
            default:
                break;
        }
    }
    
}
