/*
 * Request outcome holding a success flag, error code and description, several message variants,
 * start time, session type, points used and nested invite info. Gson fills the fields through
 * their @SerializedName keys. The object moves between Android components as a Parcelable:
 * writeToParcel and the Parcel constructor copy all twelve fields, and CREATOR rebuilds instances
 * from a Parcel.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Error code info.
 */
public class ClassResultData implements Parcelable {

    @SerializedName(value = "errorCode")
    private String errorCode;
    /**
     * successCount arrives as a String and is stored that way, not as a number.
     */
    @SerializedName(value = "successCount")
    private String successCount;
    @SerializedName(value = "isSuccess")
    private boolean isSuccess;
    @SerializedName(value = "errorDesc")
    private String errorDesc;
    @SerializedName(value = "startTime")
    private long startTime;
    @SerializedName(value = "sessionType")
    private int sessionType;
    /**
     * The JSON key canShowMGMInviteInfo binds to mgmInviteInfo. Both getter pairs,
     * getMgmInviteInfo and getMGMInviteInfo, and both setters use this single field.
     */
    @SerializedName(value = "canShowMGMInviteInfo")
    private MGMInviteInfo mgmInviteInfo;
    @SerializedName(value = "message")
    private String message;
    @SerializedName(value = "customMsg")
    private String customMsg;
    @SerializedName(value = "customMsgLocal")
    private String customMsgLocal;
    @SerializedName(value = "customMsgEN")
    private String customMsgEN;
    /**
     * usePoints is a float and is parcelled with writeFloat and readFloat.
     */
    @SerializedName(value = "usePoints")
    private float usePoints;

    public MGMInviteInfo getMgmInviteInfo() {
        return mgmInviteInfo;
    }

    public void setMgmInviteInfo(MGMInviteInfo mgmInviteInfo) {
        this.mgmInviteInfo = mgmInviteInfo;
    }

    public String getCustomMsgEN() {
        return customMsgEN;
    }

    public void setCustomMsgEN(String customMsgEN) {
        this.customMsgEN = customMsgEN;
    }

    public float getUsePoints() {
        return usePoints;
    }

    public void setUsePoints(float usePoints) {
        this.usePoints = usePoints;
    }

    public String getCustomMsgLocal() {
        return customMsgLocal;
    }

    public void setCustomMsgLocal(String customMsgLocal) {
        this.customMsgLocal = customMsgLocal;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(String successCount) {
        this.successCount = successCount;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCustomMsg() {
        return customMsgLocal;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public MGMInviteInfo getMGMInviteInfo() {
        return mgmInviteInfo;
    }

    public void setMGMInviteInfo(MGMInviteInfo mgmInviteInfo) {
        this.mgmInviteInfo = mgmInviteInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorCode);
        dest.writeString(this.successCount);
        // The flag travels as a byte, 1 for true and 0 for false. The constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.errorDesc);
        dest.writeLong(this.startTime);
        dest.writeInt(this.sessionType);
        // The nested object is written by its own Parcelable code and may be null. Reading it back
        // needs MGMInviteInfo's class loader.
        dest.writeParcelable(this.mgmInviteInfo, flags);
        dest.writeString(this.message);
        dest.writeString(this.customMsg);
        dest.writeString(this.customMsgLocal);
        dest.writeString(this.customMsgEN);
        dest.writeFloat(this.usePoints);
    }

    /**
     * A public no-argument constructor, which Gson or callers building the object by hand can use.
     */
    public ClassResultData() {
    }

    /**
     * Protected, so code outside the class hierarchy creates instances from a Parcel through
     * CREATOR.
     */
    protected ClassResultData(Parcel in) {
        this.errorCode = in.readString();
        this.successCount = in.readString();
        this.isSuccess = in.readByte() != 0;
        this.errorDesc = in.readString();
        this.startTime = in.readLong();
        this.sessionType = in.readInt();
        this.mgmInviteInfo = in.readParcelable(MGMInviteInfo.class.getClassLoader());
        this.message = in.readString();
        this.customMsg = in.readString();
        this.customMsgLocal = in.readString();
        this.customMsgEN = in.readString();
        this.usePoints = in.readFloat();
    }

    /**
     * Parcelable requires this public static CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray allocates an empty typed array of the given size.
     */
    public static final Parcelable.Creator<ClassResultData> CREATOR = new Parcelable.Creator<ClassResultData>() {
        @Override
        public ClassResultData createFromParcel(Parcel source) {
            return new ClassResultData(source);
        }

        @Override
        public ClassResultData[] newArray(int size) {
            return new ClassResultData[size];
        }
    };
}
