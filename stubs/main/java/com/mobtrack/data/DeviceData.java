// Stand-in for the MobTrack SDK's device record (not served).
package com.mobtrack.data;

public class DeviceData {
    public String deviceId;
}
