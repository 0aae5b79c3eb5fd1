/*
 * Records analytics in LiteDao's main store and asks TNetwork to upload when a page pauses or the
 * agent is destroyed. init must run first, because every recording path checks the context it
 * sets. Each event or page visit is saved as one TData inside its own TTrackEvent, which carries
 * the user and brand stored by identify, with times shifted by a stored server offset.
 */
package com.ralbevo.track;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ralbevo.track.common.MLSFConstans;
import com.ralbevo.track.dao.LiteDao;
import com.ralbevo.track.flat.data.event.data.MLSFConfig;
import com.ralbevo.track.flat.data.event.data.TData;
import com.ralbevo.track.flat.data.event.data.TEventItem;
import com.ralbevo.track.flat.data.event.data.TSWInfo;
import com.ralbevo.track.flat.data.event.data.TTrackEvent;
import com.ralbevo.track.utils.TLogUtils;
import com.ralbevo.track.utils.TNetwork;
import com.ralbevo.track.utils.TSharedPreferencesUtils;
import com.ralbevo.track.utils.TrackFlatUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own analytics: events and page visits are stored (LiteDao) and uploaded by TNetwork
 * when a page is left.
 */
public class MLSFAgent {
    private static final MLSFAgent INSTANCE = new MLSFAgent();
    private Context context;
    /**
     * A plain HashMap with no locking; entries stay until onDestroy clears them all, and onPause
     * does not remove one.
     */
    private final Map<Activity, TData> pages = new HashMap<>();

    public static MLSFAgent getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MLSFConfig config) {
        this.context = context.getApplicationContext();
        MLSFConstans.MODE_IS_WORK = config.isWork;
        TLogUtils.debug = config.debugMode;
        TSWInfo info = new TSWInfo();
        info.channel = config.channel;
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        try {
            info.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Deleting first leaves exactly one TSWInfo row in the main store after each init.
        LiteDao.delMain(this.context, TSWInfo.class);
        LiteDao.setMain(this.context, Collections.singletonList(info));
        TNetwork.getServerTime(this.context);
    }

    public void identify(Context context, String clientSn, int brandId) {
        TSharedPreferencesUtils.setData(context, "USER_ID", clientSn);
        TSharedPreferencesUtils.setData(context, "BRAND_ID", brandId);
    }

    /**
     * Adds the offset stored under SERVER_TIME_DIFF, or 0 if none is stored; a device clock at
     * 1000 with a stored offset of -200 records 800.
     */
    private long now() {
        return System.currentTimeMillis() + TSharedPreferencesUtils.getData(context, "SERVER_TIME_DIFF", 0L);
    }

    private void save(TData data) {
        TTrackEvent event = new TTrackEvent();
        event.userId = TSharedPreferencesUtils.getData(context, "USER_ID", "");
        // Read with a long default and cast to int; a user never identified is saved with brand 0
        // and an empty userId.
        event.brandId = (int) TSharedPreferencesUtils.getData(context, "BRAND_ID", 0L);
        event.tDatas.add(data);
        TLogUtils.d("", TrackFlatUtils.getClassPrint(data));
        LiteDao.setMain(context, Collections.singletonList(event));
    }

    private void event(TEventItem item) {
        // Events sent before init are dropped, since now() and save both need the context.
        if (context == null) {
            return;
        }
        item.time = now();
        TData data = new TData();
        // A lone event is saved as a visit of zero length whose start and end both equal the event
        // time.
        data.startTime = item.time;
        data.endTime = item.time;
        data.events.add(item);
        save(data);
    }

    public void trackEvent(String eventName, HashMap<String, String> parameters) {
        TEventItem item = new TEventItem();
        item.name = eventName;
        item.params = parameters;
        event(item);
    }

    public void trackEvent(String eventName, String action, long value, String label) {
        TEventItem item = new TEventItem();
        item.name = eventName;
        item.action = action;
        item.value = value;
        item.label = label;
        event(item);
    }

    /** Entering a class room: a recording (playback) or a live class. */
    public void enterSessionRoom(boolean playback, String sessionSn) {
        // Saved as event SessionRoom with action Playback or Enter, value 0 and the session number
        // as label.
        trackEvent("SessionRoom", playback ? "Playback" : "Enter", 0L, sessionSn);
    }

    public void onCreate(Activity activity, String pageName) {
        TData data = new TData();
        data.pageName = pageName;
        pages.put(activity, data);
    }

    public void onResume(Activity activity) {
        TData data = pages.get(activity);
        if (data != null && context != null) {
            data.startTime = now();
        }
    }

    /** Leaving a page records its visit and uploads what is stored. */
    public void onPause(Activity activity) {
        TData data = pages.get(activity);
        if (context == null) {
            return;
        }
        // The same TData is saved on every pause, so a page resumed and paused twice gives two
        // stored visits; the upload runs even when the Activity has no record.
        if (data != null) {
            data.endTime = now();
            save(data);
        }
        TNetwork.postData(context);
    }

    /**
     * Clears every page record, not just one Activity's, then uploads what is stored if init has
     * run.
     */
    public void onDestroy() {
        pages.clear();
        if (context != null) {
            TNetwork.postData(context);
        }
    }
}
