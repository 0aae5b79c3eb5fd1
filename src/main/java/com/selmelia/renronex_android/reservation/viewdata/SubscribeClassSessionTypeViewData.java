package com.selmelia.renronex_android.reservation.viewdata;

/** A class type the user can book, with its shown name; two are equal when their type is. */
public class SubscribeClassSessionTypeViewData {
    private final int sessionType;
    private final String sessionTypeName;

    public SubscribeClassSessionTypeViewData(int sessionType, String sessionTypeName) {
        this.sessionType = sessionType;
        this.sessionTypeName = sessionTypeName;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getSessionTypeName() {
        return sessionTypeName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubscribeClassSessionTypeViewData && ((SubscribeClassSessionTypeViewData) o).sessionType == sessionType;
    }

    @Override
    public int hashCode() {
        return sessionType;
    }
}
