/*
 * Holds three public settings with defaults: a channel string, a debug flag and an on/off work
 * flag.
 */
package com.ralbevo.track.flat.data.event.data;

public class MLSFConfig extends BaseData{
    /**
     * 渠道号
     */
    public String channel = "";

    /**
     * debug模式
     */
    public Boolean debugMode = false;

    /**
     * 是否工作
     */
    public Boolean isWork = true;

}
