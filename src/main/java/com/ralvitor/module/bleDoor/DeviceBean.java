/*
 * Holds one door's ten fields and exposes getters for all of them. Only serial, MAC, type and eKey
 * have setters, so this class's own code never assigns the other six fields. Those six stay null
 * or zero unless the object is filled by other means.
 */
package com.ralvitor.module.bleDoor;

/** A door that JavaScript handed to initDoor; its fields are those of the door library's model. */
public class DeviceBean {
    private String devSn;
    private String devMac;
    private int devType;
    private String eKey;
    private String endDate;
    private int openType;
    private int privilege;
    private String startDate;
    private int useCount;
    private int verified;

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * The accessors keep the field's lowercase e, as geteKey and seteKey. Under the JavaBeans
     * naming rule, accessors named this way map to a property called eKey.
     */
    public String geteKey() {
        return eKey;
    }

    public void seteKey(String eKey) {
        this.eKey = eKey;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getOpenType() {
        return openType;
    }

    public int getPrivilege() {
        return privilege;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getUseCount() {
        return useCount;
    }

    public int getVerified() {
        return verified;
    }
}
