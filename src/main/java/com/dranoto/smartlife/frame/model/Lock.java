package com.dranoto.smartlife.frame.model;

/**
 * A door lock: its id on the lock server, BLE mac, open password, device type, device id and
 * firmware version, and what the last scan saw of it (rssi, advertised name).
 */
public class Lock {
    private String id;
    private String mac;
    private String password;
    private int devType;
    private int devId;
    private int fwVersion;
    /**
     * rssi and ssid have setters only. Inside this class they are read back only through copy.
     */
    private int rssi;
    private String ssid;

    /** Takes over the stored information of another lock. */
    public void copy(Lock other) {
        id = other.id;
        mac = other.mac;
        password = other.password;
        devType = other.devType;
        devId = other.devId;
        fwVersion = other.fwVersion;
        rssi = other.rssi;
        ssid = other.ssid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
