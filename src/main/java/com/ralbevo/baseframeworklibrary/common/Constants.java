/*
 * Shared integer codes for device, platform and brand, and the text that marks an undefined
 * JavaScript value.
 */
package com.ralbevo.baseframeworklibrary.common;

/**
 * APP常量类
 */
public class Constants {
    /**
     * 手机端设备
     */
    public static final int DEVICE_PAD = 2;

    /**
     * Android平台
     */
    public static final int PLATFORM_ANDROID = 2;

    /**
     * TJR品牌
     */
    public static final int BRAND_TJR = 3;


    public static final String JS_UNDEFINED = "undefined";

}
