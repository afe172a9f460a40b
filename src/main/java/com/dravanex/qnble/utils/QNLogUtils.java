/*
 * Static wrappers over android.util.Log at debug, info and error levels, plus byte2hex for dumping
 * frames.
 */
package com.dravanex.qnble.utils;

import android.util.Log;

/**
 * SDK logs. logAndWrite and error also go to the app's external log listener.
 */
public class QNLogUtils {
    private static final String TAG = "QNBle";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logAndWrite(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        toExternal(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toExternal(tag, msg);
    }

    /**
     * Internal details (decoded files, server answers): never handed to the app.
     */
    public static void companyLog(String tag, String... msgs) {
        // The parts are joined without separators.
        StringBuilder builder = new StringBuilder();
        for (String msg : msgs) {
            builder.append(msg);
        }
        Log.d(tag, builder.toString());
    }

    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            // A null array gives an empty string.
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits plus a space, and trim drops the last
            // space, so {0x10, -1} gives "10 FF".
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }

    private static void toExternal(String tag, String msg) {
        // The listener is read on every call, so setting or clearing it takes effect from the next
        // log.
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + msg);
        }
    }
}
