// Stand-in for mobtrack's device record (com.mobtrack.data).
package com.mobtrack.data;

public class DeviceData {
    public String deviceId;
}
