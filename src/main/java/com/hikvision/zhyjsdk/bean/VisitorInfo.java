/*
 * Carries a visitor record as plain string and int fields with getters and setters, and makes it
 * Android Parcelable so it can be passed between components. writeToParcel writes the seventeen
 * fields in one fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR hands that constructor to the framework. The same object is what IHttpBussiness takes
 * for registering and cancelling a visitor appointment.
 */
package com.hikvision.zhyjsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitorInfo implements android.os.Parcelable{

    /**
     * Framework entry point for unparcelling: createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of the requested size whose slots are all
     * null.
     */
    public static final Creator<VisitorInfo> CREATOR = new Creator<VisitorInfo>() {
        @Override
        public final VisitorInfo[] newArray(int size) {
            return new VisitorInfo[size];
        }

        @Override
        public final VisitorInfo createFromParcel(Parcel parcel) {
            return new VisitorInfo(parcel);
        }
    };

    /**
     * Field names keep their capitalised spelling; any String left unset stays null, and
     * Parcel.writeString and readString carry null through unchanged.
     */
    private String VisitorID;
    private String VisitorName;
    private String VisitorSex;
    private String PhoneNumber;
    private String CarNumber;
    /**
     * IdentityID, Population and OperateType are primitives, so they are 0 when never set and
     * travel with writeInt rather than writeString.
     */
    private int IdentityID;
    private String IsVip;
    private int Population;
    private String Reason;
    private String StartTime;
    private String EndTime;
    private String VisitorSyscode;
    private  String registerID;
    private String Credentials;
    private String CredentialsType;

    /**
     * orderID and OperateType are the last two values written and read; any new field must go into
     * both writeToParcel and the Parcel constructor at the same position.
     */
    private String orderID;
    private int OperateType;

    public String getVisitorID() {
        return VisitorID;
    }

    public void setVisitorID(String visitorID) {
        VisitorID = visitorID;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String visitorName) {
        VisitorName = visitorName;
    }

    public String getVisitorSex() {
        return VisitorSex;
    }

    public void setVisitorSex(String visitorSex) {
        VisitorSex = visitorSex;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        CarNumber = carNumber;
    }

    public int getIdentityID() {
        return IdentityID;
    }

    public void setIdentityID(int identityID) {
        IdentityID = identityID;
    }

    public String getIsVip() {
        return IsVip;
    }

    public void setIsVip(String isVip) {
        IsVip = isVip;
    }

    public int getPopulation() {
        return Population;
    }

    public void setPopulation(int population) {
        Population = population;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getVisitorSyscode() {
        return VisitorSyscode;
    }

    public void setVisitorSyscode(String visitorSyscode) {
        VisitorSyscode = visitorSyscode;
    }

    public String getRegisterID() {
        return registerID;
    }

    public void setRegisterID(String registerID) {
        this.registerID = registerID;
    }


    public String getCredentials() {
        return Credentials;
    }

    public void setCredentials(String credentials) {
        Credentials = credentials;
    }

    public String getCredentialsType() {
        return CredentialsType;
    }

    public void setCredentialsType(String credentialsType) {
        CredentialsType = credentialsType;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getOperateType() {
        return OperateType;
    }

    public void setOperateType(int operateType) {
        OperateType = operateType;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these calls is the parcel layout: each read in the Parcel constructor must
     * match the type and position here, or later fields come from the wrong offsets, e.g. swapping
     * IdentityID and VisitorSex would read string data as an int. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VisitorID);
        dest.writeString(VisitorName);
        dest.writeString(VisitorSex);
        dest.writeString(PhoneNumber);
        dest.writeString(CarNumber);
        dest.writeInt(IdentityID);
        dest.writeString(IsVip);
        dest.writeInt(Population);
        dest.writeString(Reason);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
        dest.writeString(VisitorSyscode);
        dest.writeString(registerID);
        dest.writeString(Credentials);
        dest.writeString(CredentialsType);
        dest.writeString(orderID);
        dest.writeInt(OperateType);
    }

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel wrote them; there
     * is no version marker, so a parcel written with a different field order is not detected here.
     */
    public VisitorInfo(Parcel parcel) {
        this.VisitorID = parcel.readString();
        this.VisitorName = parcel.readString();
        this.VisitorSex = parcel.readString();
        this.PhoneNumber = parcel.readString();
        this.CarNumber = parcel.readString();
        this.IdentityID = parcel.readInt();
        this.IsVip = parcel.readString();
        this.Population = parcel.readInt();
        this.Reason = parcel.readString();
        this.StartTime = parcel.readString();
        this.EndTime = parcel.readString();
        this.VisitorSyscode = parcel.readString();
        this.registerID = parcel.readString();
        this.Credentials = parcel.readString();
        this.CredentialsType = parcel.readString();
        this.orderID = parcel.readString();
        this.OperateType = parcel.readInt();
    }
}
