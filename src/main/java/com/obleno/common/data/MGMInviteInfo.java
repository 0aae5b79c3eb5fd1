/*
 * Holds an invite banner setting: whether it can be shown, its display window and a link. It is
 * Parcelable for passing through Android Parcels and also Serializable. writeToParcel and the
 * Parcel constructor must stay in the same field order.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MGMInviteInfo implements Parcelable, Serializable {

    private boolean canShow;
    private long showStartTime;
    private long showEndTime;
    private String showLink;

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public long getShowStartTime() {
        return showStartTime;
    }

    public void setShowStartTime(long showStartTime) {
        this.showStartTime = showStartTime;
    }

    public long getShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(long showEndTime) {
        this.showEndTime = showEndTime;
    }

    public String getShowLink() {
        return showLink;
    }

    public void setShowLink(String showLink) {
        this.showLink = showLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer used here, so canShow is written as byte 1 or 0 and read
        // back as true for any non-zero byte.
        dest.writeByte(this.canShow ? (byte) 1 : (byte) 0);
        // Order is fixed: byte, start long, end long, link string; the reading constructor below
        // consumes exactly this sequence, so reordering either side corrupts every later field.
        dest.writeLong(this.showStartTime);
        dest.writeLong(this.showEndTime);
        dest.writeString(this.showLink);
    }

    public MGMInviteInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; it is only reached through
     * CREATOR.
     */
    protected MGMInviteInfo(Parcel in) {
        this.canShow = in.readByte() != 0;
        this.showStartTime = in.readLong();
        this.showEndTime = in.readLong();
        this.showLink = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, and
     * newArray gives it typed arrays.
     */
    public static final Parcelable.Creator<MGMInviteInfo> CREATOR = new Parcelable.Creator<MGMInviteInfo>() {
        @Override
        public MGMInviteInfo createFromParcel(Parcel source) {
            return new MGMInviteInfo(source);
        }

        @Override
        public MGMInviteInfo[] newArray(int size) {
            return new MGMInviteInfo[size];
        }
    };
}
