/*
 * Requires both the QN scale check and a model id registered in ModelRegistry, so before any init
 * file is applied no scan result passes.
 */
package internal.sdk.core.util;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * 秤是否被初始化文件支持：型号 id 已注册
 */
public class ScaleChecker {

    public static boolean isSupported(ScanResult scanResult) {
        return ScaleBleUtils.isQNScale(scanResult) && ModelRegistry.isRegistered(ScaleBleUtils.getModelId(scanResult));
    }
}
