/*
 * Round-trips two Parcelable beans through an Android Parcel under Robolectric. Each test sets
 * every field, writes the object, rewinds, rebuilds it with the class's CREATOR and compares all
 * fields joined into one string. A field that is read in a different order than it was written, or
 * left out, therefore shows up as a mismatch at its position.
 */
package com.hikvision.zhyjsdk.bean;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.hikvision.zhyjsdk.ZHYJCallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * setDataPosition(0) rewinds after writing; without it the CREATOR would start reading at the
     * end of the data.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void callInfoKeepsEveryField() {
        ZHYJCallInfo info = new ZHYJCallInfo();
        info.setDeviceSN("D1");
        info.setTime("t");
        info.setMessageType("10062");
        info.setCallID("c9");
        info.setRoomNum("101");
        info.setPeriodNumber("1");
        info.setBuildingNumber("2");
        info.setUnitNumber("3");
        info.setFloorNumber("4");
        info.setDevIndex("5");
        info.setUnitType("6");
        ZHYJCallInfo copy = ZHYJCallInfo.CREATOR.createFromParcel(written(info));
        // Joining the eleven getters with spaces compares every field in one assertion, and a
        // failure shows which position moved.
        assertEquals("D1 t 10062 c9 101 1 2 3 4 5 6", String.join(" ", copy.getDeviceSN(), copy.getTime(),
                copy.getMessageType(), copy.getCallID(), copy.getRoomNum(), copy.getPeriodNumber(),
                copy.getBuildingNumber(), copy.getUnitNumber(), copy.getFloorNumber(), copy.getDevIndex(),
                copy.getUnitType()));
    }

    @Test
    public void visitorInfoRoundTrip() {
        // VisitorInfo is built from a freshly obtained, empty Parcel and then filled only through
        // its setters.
        VisitorInfo info = new VisitorInfo(Parcel.obtain());
        info.setVisitorID("v1");
        info.setVisitorName("Li");
        info.setVisitorSex("1");
        info.setPhoneNumber("13812345678");
        info.setCarNumber("A1");
        info.setIdentityID(3);
        info.setIsVip("0");
        info.setPopulation(2);
        info.setReason("visit");
        info.setStartTime("s");
        info.setEndTime("e");
        info.setVisitorSyscode("sys");
        info.setRegisterID("r");
        info.setCredentials("id");
        info.setCredentialsType("111");
        info.setOrderID("o");
        info.setOperateType(4);
        VisitorInfo copy = VisitorInfo.CREATOR.createFromParcel(written(info));
        // identityID, population and operateType are ints, so "" + turns them into strings that
        // can be joined with the rest.
        assertEquals("v1 Li 1 13812345678 A1 3 0 2 visit s e sys r id 111 o 4", String.join(" ",
                copy.getVisitorID(), copy.getVisitorName(), copy.getVisitorSex(), copy.getPhoneNumber(),
                copy.getCarNumber(), "" + copy.getIdentityID(), copy.getIsVip(), "" + copy.getPopulation(),
                copy.getReason(), copy.getStartTime(), copy.getEndTime(), copy.getVisitorSyscode(),
                copy.getRegisterID(), copy.getCredentials(), copy.getCredentialsType(), copy.getOrderID(),
                "" + copy.getOperateType()));
    }
}
