package internal.sdk.core.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the QNConfig last saved.
 */
public class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();
    private volatile QNConfig config;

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
}
