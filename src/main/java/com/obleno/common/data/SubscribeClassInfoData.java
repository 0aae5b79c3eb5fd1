/*
 * Holds one subscribed class session, filled from JSON by Gson through the serialized names, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: points, start, end, type, status, then the nested
 * class detail. isEqualData decides whether two sessions are the same. It matches on start time
 * and session type, and uses the detail's lobby number only when both sides carry a detail.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubscribeClassInfoData implements Parcelable {

    @SerializedName("usePoints")
    private double usePoints;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("sessionType")
    private int sessionType;
    @SerializedName("sessionStatus")
    private int sessionStatus;
    @SerializedName("classDetail")
    private SubscribeClassDetailData classDetail;

    public SubscribeClassInfoData() {

    }

    /**
     * Reads must follow the same order and types as writeToParcel. Any change to one method must
     * be made to the other, or values land in the wrong fields and the nested parcelable is
     * misread.
     */
    protected SubscribeClassInfoData(Parcel in) {
        this.usePoints = in.readDouble();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.sessionType = in.readInt();
        this.sessionStatus = in.readInt();
        // The class loader lets the nested parcelable be rebuilt. A null detail written by
        // writeParcelable comes back as null.
        this.classDetail = in.readParcelable(SubscribeClassDetailData.class.getClassLoader());
    }

    public static final Creator<SubscribeClassInfoData> CREATOR = new Creator<SubscribeClassInfoData>() {
        @Override
        public SubscribeClassInfoData createFromParcel(Parcel in) {
            return new SubscribeClassInfoData(in);
        }

        @Override
        public SubscribeClassInfoData[] newArray(int size) {
            return new SubscribeClassInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(usePoints);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(sessionType);
        dest.writeInt(sessionStatus);
        dest.writeParcelable(classDetail, flags);
    }

    public double getUsePoints() {
        return usePoints;
    }

    public void setUsePoints(double usePoints) {
        this.usePoints = usePoints;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public SubscribeClassDetailData getClassDetail() {
        return classDetail;
    }

    public void setClassDetail(SubscribeClassDetailData classDetail) {
        this.classDetail = classDetail;
    }

    /**
     * Both arguments are dereferenced, so neither may be null. Example: both have startTime 1000
     * and sessionType 2. If either detail is null the result is true. If both details exist with
     * lobby numbers 5 and 6, the result is false.
     */
    public static boolean isEqualData(SubscribeClassInfoData data1, SubscribeClassInfoData data2) {
        boolean result = false;

        if (data1.getStartTime() == data2.getStartTime() &&
                data1.getSessionType() == data2.getSessionType()) {

            // A missing detail on either side counts as a match, so the result then rests only on
            // start time and session type.
            if (data1.getClassDetail() == null || data2.getClassDetail() == null) {
                result = true;
            } else if (data1.getClassDetail().getLobbySn() == data2.getClassDetail().getLobbySn()) {
                result = true;
            } else {
                result = false;
            }

        } else {
            result = false;
        }

        return result;
    }
}
