package com.ralbevo.track.flat.data.event.data;

/** The app and system the records come from. */
public class TSWInfo extends BaseData {
    public String channel = "";
    public String appVersion = "";
    public String os = "Android";
    public String osVersion = "";
    public String model = "";
}
