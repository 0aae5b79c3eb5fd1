/*
 * Base for engine parameters: subclasses build the create and launch JSON strings, while this
 * class holds an optional complete JSON override and the online flag, and reads the config and
 * serial number from the CoreService singleton.
 */
package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;

import org.json.JSONException;

/**
 * 引擎创建与启动参数的基类
 */
public abstract class CoreParam {

    /** 自定义的完整 JSON 配置，设置后直接作为参数使用 */
    protected String jsonConfig;
    protected boolean isOnline;
    /**
     * Looked up when the parameter object is constructed, so CoreService must be available by
     * then.
     */
    protected CoreService coreService = CoreService.getInstance();

    public void setJsonConfig(String jsonConfig) {
        this.jsonConfig = jsonConfig;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public AIConfig getConfig() {
        return coreService.getConfig();
    }

    /** 离线模式下的机器序列号 */
    public String getSerialNumber() {
        return coreService.getSerialNumber(null);
    }

    public abstract String getCoreCreateParams() throws JSONException;

    public abstract String getCoreLaunchParams() throws JSONException;
}
