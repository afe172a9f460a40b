/*
 * Holds the one external log listener that QNLogUtils reads on every forwarded log. Until one is
 * set, logs go to Logcat only, and volatile makes a new listener visible across threads.
 */
package com.dravanex.qnble.utils;

public class QNExternalLogManager {
    private static final QNExternalLogManager instance = new QNExternalLogManager();
    private volatile QNExternalLogListener qnExternalLogListener;

    private QNExternalLogManager() {
    }

    public static QNExternalLogManager getInstance() {
        return instance;
    }

    public QNExternalLogListener getQnExternalLogListener() {
        return qnExternalLogListener;
    }

    public void setQnExternalLogListener(QNExternalLogListener qnExternalLogListener) {
        this.qnExternalLogListener = qnExternalLogListener;
    }
}
