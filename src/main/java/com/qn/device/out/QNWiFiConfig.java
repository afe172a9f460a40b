package com.qn.device.out;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi a scale joins and the server it sends its data to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * 1-32 bytes.
     */
    public boolean checkSSIDVail() {
        int length = ssid == null ? 0 : ssid.getBytes(StandardCharsets.UTF_8).length;
        return length >= 1 && length <= 32;
    }

    /**
     * Empty (open network), or 8-63 characters.
     */
    public boolean checkPWDVail() {
        return pwd == null || pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    /**
     * An http or https URL with a host.
     */
    public boolean checkServerVail() {
        try {
            URL url = new URL(serveUrl);
            return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
                    && !url.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
