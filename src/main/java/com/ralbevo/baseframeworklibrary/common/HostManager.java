/*
 * A process-wide singleton that resolves the base URL for two API families, mobapi and greenday.
 * It decides using the host environment code, the brand id, an explicit host override and a
 * local-host system property. Callers use getHostApiHost or getApiHost, which fall through to
 * getDefaultApiHost. The order of checks there is: a set local-host property first, then a table
 * keyed on family and environment. For the mobapi family only, a host passed to setHost takes
 * priority over both. State lives in the single instance and is shared by every caller.
 */
package com.ralbevo.baseframeworklibrary.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * Host管理类
 */
public class HostManager {
    private static final String TAG = HostManager.class.getName();
    /**
     * These environment codes are accepted by setHostType. getDefaultApiHost treats HOST_JP the
     * same as HOST_ONLINE.
     */
    public final static int HOST_ONLINE = 1;
    public final static int HOST_MOBRESOURCE = 2;
    public final static int HOST_STAGE = 3;


    public final static int HOST_MOBRESOURCE_TEST = 4;
    public final static int HOST_JP = 5;

    /** System property "http://127.0.0.1:PORT/" that points both hosts at a server on this machine. */
    public static final String LOCAL_HOST_PROPERTY = "renronex.local.host";

    /**
     * Base URLs for the mobapi family. Each one ends in "/", so relative paths can be appended
     * directly.
     */
    public static final String API_HOST_TUTOR_PRODUCTION = "http://mobapi.brand-b.example/mobcommon/webapi/";
    public static final String API_HOST_TUTOR_STAGE = "http://stagemobapi.brand-a.example/mobcommon/webapi/";
    public static final String API_HOST_VIP_PRODUCTION = "http://mobapi.brand-a.example/mobcommon/webapi/";
    public static final String API_HOST_VIP_MOBRESOURCE = "http://premobapi01.brand-b.example/mobcommon/webapi/";
    public static final String API_HOST_VIP_MOBRESOURCE_TEST = "http://premobapi01.brand-b.example/mobcommon_test/webapi/";

    /**
     * Base URLs for the greenday family, chosen when host_base_type is HOST_BASE_GREENDAY_TYPE.
     */
    public static final String API_HOST_GREEN_DAY_PRODUCTION = "http://open.brand-a.example/mobapi/";
    public static final String API_HOST_GREEN_DAY_STAGE_V2 = "http://snstage.brand-a.example/greenDay/mobapi/";
    public static final String API_HOST_GREEN_DAY_MOBRESOURCE = "http://open.brand-a.example:8080/mobapi/";

    /**
     * The lock that getInstance holds so that only one HostManager is ever created.
     */
    protected static final Object object = new Object();
    private static HostManager sInstance = null;

    /**
     * Until setHostType is called, lookups use the HOST_MOBRESOURCE table entries.
     */
    private int host_type = HOST_MOBRESOURCE;

    /**
     * The override set by setHost. It is consulted only for HOST_BASE_MOBAPI_TYPE, and a null or
     * empty value counts as unset.
     */
    private String mobileApiHost = null;

    public static final String HOST_KEY = "HostManager.HOST_KEY";

    /**
     * The family selector passed to the lookup methods: 2 for greenday and 1 for mobapi.
     */
    public final static int HOST_BASE_GREENDAY_TYPE = 2;
    public final static int HOST_BASE_MOBAPI_TYPE = 1;

    /**
     * Stays 0 until setBrandId is called. It only changes the mobapi choice for HOST_ONLINE and
     * HOST_JP.
     */
    private int brandId;

    private HostManager() {
    }

    /** The local host setting without its trailing "/" (then also the TutorMeet host), or null when it is unset. */
    public static String getLocalHost() {
        String local = System.getProperty(LOCAL_HOST_PROPERTY);
        return TextUtils.isEmpty(local) ? null : local.replaceFirst("/+$", "");
    }

    public static HostManager getInstance() {
        // The lock is taken on every call, not only the first, so creation and reads stay ordered
        // across threads.
        synchronized (object) {
            if (sInstance == null) {
                sInstance = new HostManager();
            }
            return sInstance;
        }
    }

    public void setHostType(int host_type) {
        this.host_type = host_type;
        Log.i(TAG, "host_type:" + host_type);
    }

    public int getHostType() {
        return host_type;
    }

    private String getDefaultApiHost(int host_type, int host_base_type) {

        String host = null;
        String local = getLocalHost();
        if (local != null) {
            return local + (host_base_type == HOST_BASE_GREENDAY_TYPE ? "/mobapi/" : "/mobcommon/webapi/");
        }
        switch (host_base_type) {
            case HOST_BASE_MOBAPI_TYPE:
                switch (host_type) {
                    case HOST_STAGE:
                        host = API_HOST_TUTOR_STAGE;
                        break;
                    case HOST_ONLINE:
                    case HOST_JP:
                        // For the mobapi family in production, the TJR brand (3) gets the tutor
                        // host and every other brand id, including an unset 0, gets the VIP host.
                        if (brandId == Constants.BRAND_TJR) {
                            host = API_HOST_TUTOR_PRODUCTION;
                        } else {
                            host = API_HOST_VIP_PRODUCTION;
                        }
                        break;
                    case HOST_MOBRESOURCE:
                        host = API_HOST_VIP_MOBRESOURCE;
                        break;
                    case  HOST_MOBRESOURCE_TEST:
                        host = API_HOST_VIP_MOBRESOURCE_TEST;
                        break;
                    // An unrecognised host type leaves host null.
                    default:
                        break;
                }
                break;
            case HOST_BASE_GREENDAY_TYPE:
                switch (host_type) {
                    case HOST_STAGE:
                        host = API_HOST_GREEN_DAY_STAGE_V2;
                        break;
                    case HOST_ONLINE:
                    case HOST_JP:
                        host = API_HOST_GREEN_DAY_PRODUCTION;
                        break;
                    case HOST_MOBRESOURCE:
                        host = API_HOST_GREEN_DAY_MOBRESOURCE;
                        break;
                    case HOST_MOBRESOURCE_TEST:
                        // For the greenday family, HOST_MOBRESOURCE_TEST resolves to the same
                        // production URL as HOST_ONLINE.
                        host = API_HOST_GREEN_DAY_PRODUCTION;
                        break;
                    default:
                        break;
                }
                break;
            // An unknown family code also returns null.
            default:
                break;
        }
        Log.i(TAG, host);
        return host;
    }

    /**
     * Returns getApiHost's result. If that result is null or empty, it repeats the default-table
     * lookup with the current host type.
     */
    public String getHostApiHost(int host_base_type) {
        String host = getApiHost(host_base_type);
        if(TextUtils.isEmpty(host)){
            host = getDefaultApiHost(host_type, host_base_type);
        }
        return host;
    }


    /**
     * A null or empty host removes the override, because getApiHost tests it with
     * TextUtils.isEmpty.
     */
    public void setHost(String host) {
        Log.i(TAG, "host:" + host);
        this.mobileApiHost = host;
    }

    /**
     * 获取Host地址
     */
    public String getApiHost(int host_base_type) {
        Log.i(TAG, "host_type:" + host_type);
        String host = null;
        switch (host_base_type) {
            case HOST_BASE_MOBAPI_TYPE:
                // An explicit host from setHost wins over both the local property and the table.
                // This applies only to this family.
                if (!TextUtils.isEmpty(mobileApiHost)) {
                    host = mobileApiHost;
                } else if (!TextUtils.isEmpty(mobileApiHost)) {
                    host = mobileApiHost;
                } else {
                    host = getDefaultApiHost(host_type, host_base_type);
                }
                break;
            case HOST_BASE_GREENDAY_TYPE:
                // The greenday family never uses the setHost override.
                host = getDefaultApiHost(host_type, host_base_type);
                break;
            default:
                host = getDefaultApiHost(host_type, host_base_type);
                break;
        }
        return host;
    }

    /**
     * The brand id is read on each lookup, so changing it changes later mobapi results for
     * HOST_ONLINE and HOST_JP. It has no effect while the local-host property is set.
     */
    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
}
