/*
 * Process-wide settings for the core package: fixed identifiers and limits, plus mutable static
 * fields. The two server URLs are read from JVM system properties once, when the class is
 * initialized, so properties set later take no effect unless the fields are reassigned.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.BuildType;

public class CoreConstants {

    public static final String SDK_TYPE = "4";
    /**
     * 版本号
     */
    public static final String VERSION = "1.0";

    /**
     * Represents a maximum short value
     */
    public static final int MAX_SHORT_VALUE = 32767;

    /**
     * log等级设置
     */
    public static BuildType logLevel = BuildType.debug;

    public static boolean debugEnabled = true;

    /**
     * Plain non-final statics without synchronization, shared by all code in the process.
     */
    public static int sessionCount = 0;

    public static int errorCount = 0;

    public static String extraInfo = "";

    /**
     * 日志配置下载与日志上传的服务器，系统属性 lanvatia.log.server 可改设
     */
    public static String logServer = System.getProperty("lanvatia.log.server", "http://203.0.113.10");

    /**
     * 汉字转拼音服务，系统属性 lanvatia.pinyin.server 可改设
     */
    public static String pinyinServer = System.getProperty("lanvatia.pinyin.server", "http://api.cloud.example");

    public static final int MAX_RETRY_COUNT = 3;

}
