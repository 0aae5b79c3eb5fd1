package com.selmelia.renronex_android.reservation.viewdata;

/**
 * One selectable session type of the booking calendar; equal when the session type is equal.
 */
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
