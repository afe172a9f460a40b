/*
 * Receives each log that QNLogUtils forwards, formatted as "tag: message".
 */
package com.dravanex.qnble.utils;

public interface QNExternalLogListener {
    int maxFileSave();

    void onExternalLog(String log);
}
