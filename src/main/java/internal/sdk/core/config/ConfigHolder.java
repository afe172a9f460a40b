package internal.sdk.core.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the QNConfig last saved, and the text of the connection services' notification.
 */
public class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();
    private volatile QNConfig config;
    private volatile String notificationTitle;
    private volatile String notificationBody;

    private ConfigHolder() {
    }

    public static ConfigHolder getInstance() {
        return instance;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }

    public QNConfig getConfig() {
        return config;
    }

    /**
     * From QNBleApi.setNotificationInfo; no title: the services show none.
     */
    public void setNotificationInfo(String title, String body) {
        this.notificationTitle = title;
        this.notificationBody = body;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationBody() {
        return notificationBody;
    }
}
