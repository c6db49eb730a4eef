package com.tutk.P2PCam264.cgi;

/**
 * One wifi_ap entry of the camera's CGI Wi-Fi list. The connection string is sent back as the
 * start of the dowireless.cgi query when the camera is told to join the network.
 */
public final class ApEntry {
    private String essid;
    private String connectionString;

    public String getSsid() {
        return essid;
    }

    public String getConnectionString() {
        return connectionString;
    }

    void setEssid(String essid) {
        this.essid = essid;
    }

    void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }
}
