/*
 * Carries eleven String fields describing a call, from deviceSN and callID to the room, building,
 * unit and floor numbers, devIndex and unitType. Values go in through setters and out through
 * getters. writeToParcel, the Parcel constructor and CREATOR let an instance travel as a
 * Parcelable. A shared instance from getInstance sits beside the public constructors, so callers
 * may use one global object or separate copies.
 */
package com.hikvision.zhyjsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to a Parcel and read back in the same order.
 */
public final class ZHYJCallInfo implements Parcelable {
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object, so a
     * value set through it is seen by every other caller. Objects made with new or from a Parcel
     * are independent of it.
     */
    private static final ZHYJCallInfo ourInstance = new ZHYJCallInfo();

    public static ZHYJCallInfo getInstance() {
        return ourInstance;
    }

    public ZHYJCallInfo() {
    }

    /**
     * All fields start null and nothing here checks their format; unitType is not limited to the
     * UnitType constants.
     */
    private String deviceSN;
    private String time;
    private String messageType;
    private String callID;
    private String roomNum;
    private String periodNumber;
    private String buildingNumber;
    private String unitNumber;
    private String floorNumber;
    private String devIndex;
    private String unitType;

    public final String getDeviceSN() {
        return deviceSN;
    }

    public final void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public final String getCallID() {
        return callID;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final String getRoomNum() {
        return roomNum;
    }

    public final void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public final String getPeriodNumber() {
        return periodNumber;
    }

    public final void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }

    public final String getBuildingNumber() {
        return buildingNumber;
    }

    public final void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public final String getUnitNumber() {
        return unitNumber;
    }

    public final void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public final String getFloorNumber() {
        return floorNumber;
    }

    public final void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public final String getDevIndex() {
        return devIndex;
    }

    public final void setDevIndex(String devIndex) {
        this.devIndex = devIndex;
    }

    public final String getUnitType() {
        return unitType;
    }

    public final void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * 打包 这个方法的排列顺序需要与生成对象时保持一致
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null and readString then returns null, so unset fields survive the
        // round trip. Adding a field needs a write here and a read at the same position in the
        // Parcel constructor; otherwise every later field shifts by one.
        parcel.writeString(deviceSN);
        parcel.writeString(time);
        parcel.writeString(messageType);
        parcel.writeString(callID);
        parcel.writeString(roomNum);
        parcel.writeString(periodNumber);
        parcel.writeString(buildingNumber);
        parcel.writeString(unitNumber);
        parcel.writeString(floorNumber);
        parcel.writeString(devIndex);
        parcel.writeString(unitType);
    }

    /**
     * 解包 读取顺序应与 writeToParcel 写入的顺序一致。
     */
    public ZHYJCallInfo(Parcel parcel) {
        // Reads by position only, since the Parcel holds no field names; reading time before
        // deviceSN would silently swap the two values.
        deviceSN = parcel.readString();
        time = parcel.readString();
        messageType = parcel.readString();
        callID = parcel.readString();
        roomNum = parcel.readString();
        periodNumber = parcel.readString();
        buildingNumber = parcel.readString();
        unitNumber = parcel.readString();
        floorNumber = parcel.readString();
        devIndex = parcel.readString();
        unitType = parcel.readString();
    }

    /**
     * 内容描述接口，基本不用管
     */
    public final int describeContents() {
        // Zero says the parcel holds no special objects such as file descriptors, which is true
        // while every field is a String.
        return 0;
    }

    // 实例化静态内部对象CREATOR实现接口Parcelable.Creator
    public static final Parcelable.Creator<ZHYJCallInfo> CREATOR = new Parcelable.Creator<ZHYJCallInfo>() {
        /**
         * 将Parcel对象反序列化为ZHYJCallInfo
         */
        public final ZHYJCallInfo createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which consumes exactly eleven strings.
            return new ZHYJCallInfo(parcel);
        }

        /**
         * 创建指定长度的原始对象数组
         */
        public final ZHYJCallInfo[] newArray(int size) {
            // Every slot of the returned array starts as null.
            return new ZHYJCallInfo[size];
        }
    };

}
