/*
 * Central singleton for the speech SDK, built around one shared Assignment slot. initCore checks
 * arguments, requests runtime permissions, reads the network state and starts the serial-number,
 * log-config and log-upload threads, then hands engine loading to a cached thread pool. Recording,
 * replay and synthesis each build an Assignment and place it in a one-slot queue, so only one runs
 * at a time, then submit a task for it to the same pool. Stop calls and resource queries go to
 * CoreExecutor, and offline engines make recordStart wait briefly for a serial number. Most
 * methods log their caller's class, method, file and line, read from the thread stack trace.
 */
package com.lanvatia.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.mini.CoreImpl;
import com.lanvatia.cube.AssignType;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.android.NetworkReceiver;
import com.lanvatia.cube.crash.IllegalParameterException;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.WordCounter;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.media.AIRecorder;
import com.lanvatia.media.OnRecordStateListener;
import com.lanvatia.media.OnReplayListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 核心服务
 *
 */
public final class CoreService {

    static final int NET_TYPE_MOBILE = 0;
    static final int NET_TYPE_WIFI = 1;

    /**
     * Status value named for success; no method shown here reads it.
     */
    private static final int SUCCESS = 0;

    private static final String TAG = "CoreService";

    /**
     * One-slot hand-off created by getSerialNumber; the registration result, or an empty string on
     * failure, is offered here so recordStart can wait on it for up to 15 s.
     */
    private LinkedBlockingQueue<String> serialQueue;

    /**
     * Context given to the last initSDK call; the application context is kept separately in
     * application.
     */
    private Context context;

    /**
     * Capacity 1 is what limits the service to a single active record, replay or synth assignment:
     * offer fails while one is queued, and the caller then gets error 900000 until pollAssignment
     * frees the slot.
     */
    LinkedBlockingQueue<Assignment> assignmentQueue = new LinkedBlockingQueue<Assignment>(1);

    /**
     * Cached pool that runs engine loading, record, replay and synth tasks and pinyin lookups; the
     * size of the pool puts no limit on work, since the assignment queue already admits only one
     * media task at a time.
     */
    private ExecutorService executor;

    /**
     * Index into Thread.getStackTrace() that picks the frame whose class, method, file and line
     * every log line reports; changing it moves every logged location to a different frame.
     */
    int medStackIndex = 2;

    /**
     * Set in initSDK from the context's application context; registerReceiver, getNetState, the
     * log threads and getSerialNumber (when passed a null context) all rely on it being set first.
     */
    Application application;

    /**
     * Audio file replayed by the single-argument replayStart overload; it is not assigned in this
     * class.
     */
    File defaultAudioFile;

    private AIConfig mConfig;

    /**
     * Recorder attached to every score assignment; setRecorder can swap it, which affects only
     * assignments created afterwards.
     */
    AIRecorder recorder;

    /**
     * Last known connection type, written by initNet and by NetStateListener on connectivity
     * broadcasts, and filled lazily by getNetState.
     */
    private NetworkReceiver.NetworkType netState;
    /**
     * Ensures the connectivity receiver is registered at most once, however many times initCore
     * runs.
     */
    private boolean receiverRegistered;
    private NetworkReceiver networkReceiver;
    private String lastCnWord;

    /**
     * Cached serial number; volatile because SerialRegistrar and caller threads read it, while
     * writes happen inside the synchronized getSerialNumber.
     */
    private volatile String serialNumber;

    /**
     * Executor layer that does the engine-facing work: resource init, stop calls, native resource
     * queries, device id and serial registration.
     */
    CoreExecutor engine;
    CoreImpl miniCore;
    /**
     * When non-null it replaces the device id from engine in getDeviceId, and so also in the
     * uploaded log file names.
     */
    private String deviceIdOverride;

    /**
     * Private so the only instance is the one in InstanceHolder; everything a call needs (pool,
     * recorder, executors) exists before getInstance returns.
     */
    private CoreService() {
        executor = Executors.newCachedThreadPool();
        medStackIndex = 2;
        recorder = new AIRecorder();
        miniCore = new CoreImpl();
        engine = new CoreExecutor();
    }

    /**
     * Holder-class idiom: the JVM initializes InstanceHolder on first use, so the instance is
     * created once and lazily without explicit locking.
     */
    public static CoreService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Writes through to the shared AIConfig instance, so the setting affects every later
     * assignment, not just one.
     */
    public void setImproveScore(boolean isImprove) {
        getConfig().setImproveScore(isImprove);
    }

    /**
     * A null recorder is skipped quietly. recordStart calls this on every launch, so passing null
     * there replaces any listener set before.
     */
    public void setOnRecordStateListener(OnRecordStateListener l) {
        if (recorder != null) {
            recorder.setOnRecordStateListener(l);
        }
    }

    /**
     * 获取上一个中文词
     * @return
     */
    public String getLastCnWord() {
        return this.lastCnWord;
    }

    /**
     * 设置上一个中文词
     * @param word
     */
    public void setLastCnWord(String word) {
        this.lastCnWord = word;
    }

    /**
     * Logs the calling frame and the assignment, then offers without blocking. It returns false
     * right away when another assignment still fills the single slot.
     */
    private boolean offerAssignment(Assignment assignment) {
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + assignment + " offered.");
        CubeLogger.info(null, sb.toString());
        return assignmentQueue.offer(assignment);
    }

    /**
     * Frees the single assignment slot so the next record, replay or synth call can be offered.
     * The polled value is only logged and may be null when the queue is already empty.
     */
    final void pollAssignment() {
        Assignment a = assignmentQueue.poll();

        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + a + " polled.");
        CubeLogger.info(null, sb.toString());
    }

    /**
     * Returns the running or pending assignment without removing it, or null when the slot is
     * free.
     */
    public Assignment peekAssignment() {
        return assignmentQueue.peek();
    }

    /**
     * Active network types other than Wi-Fi and mobile leave netState unchanged; no active network
     * sets UNKNOWN.
     */
    private void initNet(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                setNetState(NetworkReceiver.NetworkType.WIFI);
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                setNetState(NetworkReceiver.NetworkType.MOBILE);
            }
        } else {
            setNetState(NetworkReceiver.NetworkType.UNKNOWN);
        }
    }

    /**
     * Order matters: application must be set before registerReceiver, which does nothing while it
     * is null, and before the log threads, which resolve their directories from it.
     */
    private void initSDK(Context context, boolean needRegSerialNum) {
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        application = (Application) context.getApplicationContext();
        this.context = context;
        registerReceiver(context);
        // Stores the absolute path of the log file in the shared constants, computed from the
        // application context.
        CoreConstants.extraInfo = FileHelper.getLogFile(application).getAbsolutePath();
        // Serial registration runs on its own thread so initCore does not block on it;
        // needRegSerialNum is true only for offline engines.
        new Thread(new SerialRegistrar(this, needRegSerialNum)).start();
        // Log config download and stale-log upload each run on their own thread, with no ordering
        // between them or with the serial thread.
        new LogConfigLoader().start();
        new LogUploader().start();
    }

    /**
     * Thin delegate; resource setup lives in CoreExecutor and runs synchronously on the caller's
     * thread, before the engine load task is submitted.
     */
    private void initRes(Context context, CoreCreateParam createParam) {
        engine.initRes(context, createParam);
    }

    /**
     * @param context
     * @param createParam
     */
    private void checkPermission(Context context, CoreCreateParam createParam) {
        // Runtime permissions only exist from API 23. Requests are made only when context is an
        // Activity, and the method does not wait for the user's answer, so loading continues
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Online engines need only RECORD_AUDIO (request code 0); offline ones also need
            // READ_PHONE_STATE, and only the denied ones are requested together under request code
            // 1.
            if (createParam.isOnline()) {
                int audioPermission = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (PackageManager.PERMISSION_DENIED == audioPermission && context instanceof Activity) {
                    ((Activity) context).requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
                }
            } else {
                List<String> permissionList = new ArrayList<String>();
                int audioPermission = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (PackageManager.PERMISSION_DENIED == audioPermission)
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                int phoneStatePermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                if (PackageManager.PERMISSION_DENIED == phoneStatePermission)
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                if (!permissionList.isEmpty() && context instanceof Activity) {
                    ((Activity) context).requestPermissions(
                            (String[])permissionList.toArray(new String[permissionList.size()]), 1
                    );
                }
            }
        }
    }

    /**
     * Entry point for setup: throws on a null context, param or listener, runs permissions,
     * network, SDK threads and resource init on the caller, then returns as soon as the engine
     * load is submitted.
     */
    public void initCore(Context context, CoreCreateParam createParam, OnCreateProcessListener createProcessListener) {
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        // Each assert throws IllegalParameterException carrying the given error message, so
        // nothing after it runs for a null argument.
        assertEmptyParameters(context, ErrorCode.getErrorMsg(912010, 2));
        assertEmptyParameters(createParam, ErrorCode.getErrorMsg(912011, 2));
        assertEmptyParameters(createProcessListener, ErrorCode.getErrorMsg(912012, 2));

        checkPermission(context, createParam);
        initNet(context);
        // Only offline engines ask the serial thread to register a serial number.
        initSDK(context, !createParam.isOnline());

        initRes(context, createParam);

        lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" load engine task submitted.");
        CubeLogger.info(null, sb.toString());

        // Loading runs on the pool; the caller location captured above is passed along so the task
        // logs against the original caller.
        executor.submit(new EngineLoadTask(this, context, createParam, createProcessListener, className, methodName, fileName));
    }

    /**
     * Timeout 0 makes the full overload derive the recording timeout from the reference text.
     */
    public void recordStart(Context context, Engine engine, CoreLaunchParam launchParam,
                            OnLaunchProcessListener launchProcessListener) {
        recordStart(context, engine, 0, launchParam, launchProcessListener, (OnRecordStateListener)null, null);
    }

    /**
     * 开始录音
     *
     * @param context
     * @param engine
     * @param launchParam
     * @param launchProcessListener
     */
    public void recordStart(Context context, Engine engine, CoreLaunchParam launchParam,
            OnLaunchProcessListener launchProcessListener, LaunchExtension launchExtension) {
        recordStart(context, engine, 0, launchParam, launchProcessListener, (OnRecordStateListener)null, launchExtension);
    }

    /**
     *
     * @param context
     * @param engine
     * @param launchParam
     * @param launchProcessListener
     * @param l
     */
    public void recordStart(Context context, Engine engine, CoreLaunchParam launchParam,
                            OnLaunchProcessListener launchProcessListener, OnRecordStateListener l) {
        recordStart(context, engine, 0, launchParam, launchProcessListener, l, null);
    }

    /**
     * 开始录音
     *
     * @param context
     * @param engine
     * @param timeoutMills 录音超时时长
     * @param launchParam
     * @param l
     */
    public void recordStart(Context context, Engine engine, long timeoutMills,
                            CoreLaunchParam launchParam, OnLaunchProcessListener l) {
        recordStart(context, engine, timeoutMills,  launchParam, l, (OnRecordStateListener)null, null);
    }

    /**
     * 开始录音
     *
     * @param context
     * @param engine
     * @param timeoutMills 录音超时时长
     * @param launchParam
     * @param l
     * @param l2
     */
    public void recordStart(Context context, Engine engine, long timeoutMills,
                            CoreLaunchParam launchParam, OnLaunchProcessListener l, OnRecordStateListener l2) {
        recordStart(context, engine, timeoutMills, launchParam, l, l2, null);
    }

    /**
     * 开始录音
     *
     * @param context
     * @param engine
     * @param timeoutMills 录音超时时长
     * @param launchParam
     * @param l
     * @param l2
     */
    public void recordStart(Context context, Engine engine, long timeoutMills,
                            CoreLaunchParam launchParam, OnLaunchProcessListener l, OnRecordStateListener l2, LaunchExtension launchExtension) {
        // Full recordStart: validates, waits for a serial number when offline, derives the
        // timeout, then claims the single assignment slot and submits a RecordTask. Every failure
        // is reported through l.onError rather than thrown, apart from the null-argument checks.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        assertEmptyParameters(context, ErrorCode.getErrorMsg(922010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(922011, 2));
        assertEmptyParameters(launchParam, ErrorCode.getErrorMsg(922012, 2));
        assertEmptyParameters(l, ErrorCode.getErrorMsg(922013, 2));
        // Called unconditionally, so a null l2 is passed on to the recorder as well.
        this.setOnRecordStateListener(l2);
        // 强制同步
        if (!engine.isOnline() && getSerialNumber(context) == null && serialQueue != null) {
            try {
                serialQueue.poll(15000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // An invalid engine is reported as 922014 through the listener and no assignment is
        // created.
        if (!engine.isValid()) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" engine invalid, record cannot start.");
            CubeLogger.info(null, sb.toString());
            l.onError(922014, ErrorCode.getErrorMsg(922014, 2));
            return;
        }

        String refText = launchParam.getRefText();
        // Timeout rule: an explicit non-zero timeoutMills is used as is; for 0, no refText means
        // no limit (Long.MAX_VALUE), else 2000 ms plus 600 ms per counted word, e.g. 3 words gives
        // 2000 + 1800 = 3800 ms.
        long defaultTimeout = 2 * 1000;
        if (timeoutMills == 0) {
            if (refText == null) {
                defaultTimeout = Long.MAX_VALUE;
            } else {
                defaultTimeout += WordCounter.countWords(refText) * 600L;
            }
        } else {
            defaultTimeout = timeoutMills;
        }
        // 录音即将开始
        l.onBeforeLaunch(defaultTimeout);

        // Score assignment carrying the engine, launch parameters, creation time and the timeout
        // derived above.
        final Assignment assignment = new Assignment(AssignType.score, engine, launchParam, new Date(), defaultTimeout);
        assignment.setOnLaunchProcessListener(l);
        assignment.setRecorder(recorder);

        Log.d(TAG, "create assignment " + assignment);
        // Success claims the only slot, so no other record, replay or synth can start until the
        // slot is polled.
        if (offerAssignment(assignment)) {
            Log.d(TAG, "submit assignment " + assignment);

            // Prepared on the caller's thread before the task is submitted, so the task starts
            // with a prepared assignment.
            assignment.prepare();
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append("record assignment task submitted, assignment is " + assignment);
            CubeLogger.info(null, sb.toString());
            executor.submit(new RecordTask(this, assignment, engine, className, methodName, fileName, context, launchParam, l, launchExtension));
        } else {
            Log.e(TAG, "record assignment offer failed");
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" assignment offer failed, record cannot start.");
            CubeLogger.warn(null, sb.toString());
            l.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            assignment.finish();
            assignmentQueue.remove(assignment);
        }
    }

    /**
     * 停止录音
     *
     * @param engine
     * @return
     */
    public int recordStop(Engine engine) {
        // Delegates to CoreExecutor and passes its result back unchanged; -1 is only logged as a
        // failure here.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());
        int result = this.engine.recordStop(engine);
        if (-1 == result) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" record stop failed, engine is " + engine);
            CubeLogger.warn(null, sb.toString());
            Log.e(TAG, "record stop failed");
        }
        return result;
    }

    /**
     * 开始播放。
     *
     * @param l
     */
    public void replayStart(Context context, OnReplayListener l) {
        // Replays defaultAudioFile; when it is null the File overload throws the 940011 parameter
        // exception.
        replayStart(context, this.defaultAudioFile, l);
    }

    /**
     * 开始播放。
     *
     * @param recordId 表示要重播的录音文件。
     * @param l
     */
    public void replayStart(Context context, String recordId, OnReplayListener l) {
        // Builds <dir>/<recordId>.mp3, e.g. recordId "abc" gives "abc.mp3". Dir comes from config,
        // else the app files dir plus "record". A null or empty id, or a missing directory,
        // returns without calling the listener.
        File file = null;
        if (recordId != null && !"".equals(recordId)) {
            String dir = getConfig().getRecordFilePath();
            String fileName = recordId + ".mp3";
            if (dir == null) {
                dir = FileHelper.getFilesDir(context) + File.separator + "record";
            }

            if (dir != null && !"".equals(dir)) {
                File parent = new File(dir);
                if (parent != null && parent.exists()) {
                    file = new File(parent, fileName);
                    replayStart(context, file, l);
                }
            }
        }
    }

    /**
     * 开始播放。
     *
     * @param l
     */
    public void replayStart(Context context, File audioFile, OnReplayListener l) {
        // Checks arguments and that the file exists (940013 through the listener otherwise), then
        // claims the single slot with a play assignment and submits a ReplayTask.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        assertEmptyParameters(context, ErrorCode.getErrorMsg(940010, 2));
        assertEmptyParameters(audioFile, ErrorCode.getErrorMsg(940011, 2));
        assertEmptyParameters(l, ErrorCode.getErrorMsg(940012, 2));
        // 录音文件不存在
        if (!audioFile.exists()) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" replay assignment audio file not exist! replay cannot start.");
            CubeLogger.warn(null, sb.toString());
            l.onError(940013, ErrorCode.getErrorMsg(940013, 2));
            return;
        }

        // Play assignments get no time limit.
        final Assignment assignment = new Assignment(AssignType.play, new Date(), Long.MAX_VALUE);
        assignment.setOnReplayListener(l);

        Log.d(TAG, "create replay assignment " +  assignment);
        if (offerAssignment(assignment)) {

            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" replay assignment task submitted.");
            CubeLogger.info(null, sb.toString());
            executor.submit(new ReplayTask(this, assignment, className, methodName, fileName, context, audioFile, l));
        } else {
            Log.e(TAG, "replay assignment offer failed");
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" replay assignment offer failed, replay cannot start.");
            CubeLogger.error(null, sb.toString());
            l.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            assignment.finishPlayback();
        }
    }

    /**
     * 停止播放。
     *
     * @return
     */
    public int replayStop() {
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        // Same contract as recordStop: CoreExecutor's result is returned, and -1 is only logged.
        int result = this.engine.replayStop();
        if (-1 == result) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" replay stop failed.");
            CubeLogger.warn(null, sb.toString());
        }
        return result;
    }

    /**
     * 语音合成
     */
    public void synthStart(Context context, Engine engine, CoreLaunchParam launchParam, OnSyntheProcessListener l) {
        // Mirrors recordStart without a timeout or serial wait: validates, rejects an invalid
        // engine with 932014, then claims the single slot and submits a SynthAssignmentRunnable.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        assertEmptyParameters(context, ErrorCode.getErrorMsg(932010, 2));
        assertEmptyParameters(engine, ErrorCode.getErrorMsg(932011, 2));
        assertEmptyParameters(launchParam, ErrorCode.getErrorMsg(932012, 2));
        assertEmptyParameters(l, ErrorCode.getErrorMsg(932013, 2));

        if (!engine.isValid()) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" " + " engine invalid, syn cannot start.");
            CubeLogger.error(null, sb.toString());
            l.onError(932014, ErrorCode.getErrorMsg(932014, 2));
            return;
        }

        // Synth assignments are built without a timeout argument.
        final Assignment assignment = new Assignment(AssignType.syn, engine, launchParam, new Date());
        assignment.setOnSyntheProcessListener(l);

        Log.d(TAG, "create synth assignment " + assignment);
        if (offerAssignment(assignment)) {
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" " + " syn assignment task submitted.");
            CubeLogger.info(null, sb.toString());
            executor.submit(new SynthAssignmentRunnable(this, assignment, className, methodName, fileName, context, engine, launchParam, l));
        } else {
            Log.e(TAG, "synth assignment offer failed");
            lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" " + " synth assignment offer failed, syn cannot start.");
            CubeLogger.error(null, sb.toString());
            l.onError(900000, ErrorCode.getErrorMsg(900000, 2));
            assignment.finish();
        }
    }

    /**
     * 停止语音合成
     *
     * @return
     */
    public int synthStop(Engine engine) {
        // Logs the call and returns CoreExecutor's result unchanged.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        return this.engine.synthStop(engine);
    }

    /**
     * 获取本地资源列表
     *
     * @return
     * @throws Exception
     */
    public List<NativeResource> getNativeEntityList() throws Exception {
        // Logs and delegates; any exception from CoreExecutor reaches the caller unchanged.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        return this.engine.getNativeEntityList();
    }

    /**
     * 获取本地资源实体
     *
     * @param nativeResource
     * @return 本地资源实体
     * @throws Exception
     */
    public NativeResource getNativeEntity(NativeResource nativeResource, OnNativeDownloadListener l) throws Exception {
        // Delegates to CoreExecutor, which uses the listener for download progress; exceptions
        // reach the caller.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        return this.engine.getNativeEntity(nativeResource, l);
    }

    /**
     * 获取语音评测sdk版本号
     *
     * @return
     */
    public String getSdkVersion() {
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        // Joins the native version with a fixed suffix, e.g. native "2.0" gives "2.0#1.0.4". A
        // null native version is formatted as the text "null".
        return String.format("%s#%s.%s", getCommonSDKVersion(), "1.0", "4");
    }

    /**
     * 获取机器序列号(如果没有注册，则启动注册流程)
     * @param context
     * @return 成功返回序列号，失败返回null
     */
    public synchronized String getSerialNumber(Context context) {
        // Synchronized so only one thread at a time checks the file or registers. Order: in-memory
        // cache, then the "serial_number" file in the files dir, then registration through
        // CoreExecutor. Returns null only when all of them fail.
        int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
        sb.append(" " + methodName + " invokes.");
        CubeLogger.trace(null, sb.toString());

        // A null context falls back to the application stored by initSDK.
        context = context == null ? this.application : context;
        if (serialNumber != null) {
            return serialNumber;
        }
        // 先检测本地序列号文件是否存在
        File file = null;
        try {
            // A NullPointerException here is caught and leaves file null, which skips the file
            // branch below.
            file = new File(FileHelper.getFilesDir(context), "serial_number");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            try {
                // A read failure is ignored and leaves serialNumber as it was (null at this
                // point), which is then returned.
                serialNumber = FileHelper.readFileAsString(file);
            } catch (IOException e) {}
            return serialNumber;
        }

        // The hand-off queue is created once and cleared on every later registration, so a stale
        // result is never read as the new one.
        if (serialQueue == null)
            serialQueue = new LinkedBlockingQueue<String>(1);
        else
            serialQueue.clear();

        Log.i(TAG, "register serialNumber begin " + serialQueue.peek());
        serialNumber = registerSerialNumber(context);
        Log.d(TAG, "register serialNumber end " + serialNumber);
        try {
            // Publishes the outcome to anyone waiting in recordStart; an empty string stands for
            // failure because the queue takes no nulls. Only a non-null result is saved to the
            // file, so a failed attempt is retried on the next call.
            serialQueue.offer(serialNumber == null ? "" : serialNumber, 1000, TimeUnit.MILLISECONDS);
            if (serialNumber != null) {
                FileHelper.writeFileAsString(file, serialNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * 获取汉字的拼音
     *
     * @param cnWord 中文汉字
     * @return 拼音，失败返回null
     */
    public String getChinesePhonetic(String cnWord) {
        // Null or empty input returns null without touching the pool.
        String result = null;
        if (cnWord == null || "".equals(cnWord))
            return result;

        // Runs the lookup on the pool but blocks the caller on get() with no timeout; any
        // exception, interrupt included, gives null.
        Future<String> future = executor.submit(new PinyinFetchCallable(this, cnWord));
        try {
            result = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册序列号
     *
     * @param context
     * @return 返回序列号，失败返回null
     */
    private String registerSerialNumber(Context context) {
        return engine.registerSerialNumber(context);
    }

    /**
     * Registered on the application context, not ctx. The flag keeps repeated initCore calls from
     * adding duplicate receivers.
     */
    private void registerReceiver(Context ctx) {
        if (!receiverRegistered && application != null) {
            networkReceiver = new NetworkReceiver();
            networkReceiver.setNetStateListener(new NetStateListener(this));
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Runs from finalize; it does not check receiverRegistered, and does nothing while application
     * is null.
     */
    private void unregisterReceiver() {
        if (application != null) {
            application.unregisterReceiver(networkReceiver);
            networkReceiver.abortBroadcast();
        }
    }

    /**
     * Package-private so NetStateListener can push connectivity changes.
     */
    final void setNetState(NetworkReceiver.NetworkType type) {
        this.netState = type;
    }

    /**
     * Computed lazily when nothing has been stored yet: UNKNOWN when there is no application or no
     * active network. Active types other than Wi-Fi and mobile leave netState null, so null is
     * returned and the lookup repeats on the next call.
     */
    public NetworkReceiver.NetworkType getNetState() {
        if (netState == null) {
            if (application == null) {
                return NetworkReceiver.NetworkType.UNKNOWN;
            }
            final ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                return NetworkReceiver.NetworkType.UNKNOWN;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netState = NetworkReceiver.NetworkType.WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netState = NetworkReceiver.NetworkType.MOBILE;
            }
        }
        return netState;
    }

    /**
     * Lazily caches AIConfig.getInstance() on first use; later calls return the same reference.
     */
    public AIConfig getConfig() {
        if (mConfig == null) {
            mConfig = AIConfig.getInstance();
        }
        return mConfig;
    }

    public AIRecorder getRecorder() {
        return recorder;
    }

    public void setRecorder(AIRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * 获取设备唯一编码
     *
     * @param ctx
     * @return
     */
    final String getDeviceId(Context ctx) {
        // Used for the device segment of uploaded log names.
        return this.deviceIdOverride != null ? this.deviceIdOverride : engine.getDeviceId(ctx);
    }

    /**
     * The native call fills a 512-byte buffer with JSON. The text is trimmed and its "version"
     * field returned; any parse problem or missing key yields null.
     */
    private String getCommonSDKVersion() {
        String version = null;
        byte[] ver = new byte[512];
        int verlen = ver.length;
        AIEngineProxy.aiengineOpt(null, AIEngineProxy.AIENGINE_OPT_GET_VERSION, ver, verlen);
        String json = new String(ver).trim();
        if (json != null) {
            try {
                JSONObject jObj = new JSONObject(json);
                version = jObj.getString("version");
            } catch (Exception e) {
            }
        }
        return version;
    }

    /**
     * 断言空参数
     *
     * @param obj 目标参数
     * @param msg 错误信息
     */
    private void assertEmptyParameters(Object obj, ErrorCode.ErrorMsg msg) throws IllegalArgumentException {
        // Throws for null and for an empty String only; any other object, empty collections
        // included, passes.
        if (obj == null || "".equals(obj)) {
            IllegalParameterException e = new IllegalParameterException(msg.toString(), msg);
            // Logged before throwing, so the error log names the calling frame even if the caller
            // catches the exception.
            int lineNum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
            String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
            String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

            StringBuilder sb = new StringBuilder();
            sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNum + ")");
            sb.append(" " + msg.getDescription());
            CubeLogger.error(null, sb.toString());
            throw e;
        }
    }

    /**
     * Cloning and Java serialization are both refused so no second instance can appear.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        CloneNotSupportedException e = new CloneNotSupportedException();
        CubeLogger.error(e, "" + e.getMessage());
        throw e;
    }

    private final void writeObject(java.io.ObjectOutputStream out) throws java.io.NotSerializableException {
        throw new java.io.NotSerializableException("This object cannot be serialized");
    }

    private final void readObject(java.io.ObjectInputStream in) throws java.io.NotSerializableException {
        throw new java.io.NotSerializableException("This object cannot be deserialized");
    }

    /**
     * Unregisters the connectivity receiver once the singleton is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        unregisterReceiver();
    }

    /**
     * Sweeps the yyyyMMdd-named log directories: those at least 7 days old are deleted; those
     * older than one day are uploaded and then deleted, but only when debugEnabled is set. Younger
     * directories, the current day's included, are left alone.
     */
    private class LogUploader extends Thread {
        @Override
        public void run() {
            File logFileDir = FileHelper.getLogFileDir(application);
            final String[] logParentDirList = logFileDir.list();
            if (logParentDirList != null) {
                for (int i = 0; i < logParentDirList.length; i++) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    try {
                        // A directory whose name does not parse as yyyyMMdd throws ParseException;
                        // it is logged and skipped, and the loop goes on.
                        Date parsedDate = dateFormat.parse(logParentDirList[i]);
                        long timediff = System.currentTimeMillis() - parsedDate.getTime();
                        InputStream uploadStream = null;
                        // 7 * 24 * 3600 * 1000L = 604,800,000 ms; the L suffix makes the product a
                        // long.
                        if (timediff >= 7 * 24 * 3600 * 1000L) {
                            // 处理过期日志文件（一周之前）
                            File parentFile = new File(logFileDir, logParentDirList[i]);
                            if (parentFile.isDirectory()) {
                                File[] logfileList = parentFile.listFiles();
                                for (File file : logfileList) {
                                    file.delete();
                                }
                            }
                            parentFile.delete();
                        } else if (timediff > 24 * 3600 * 1000) {
                            // 处理隔天日志文件（不上传当天日志）
                            Log.d(TAG, "隔天的日志文件：" + logParentDirList[i]);
                            if (CoreConstants.debugEnabled) {
                                try {
                                    File parentFile = new File(logFileDir, logParentDirList[i]);
                                    File logFile = null;
                                    if (parentFile != null && parentFile.isDirectory()) {
                                        // The file to upload is the one named after its directory,
                                        // e.g. <dir>/<dir>.log.
                                        String logFileName = logParentDirList[i] + ".log";
                                        logFile = new File(parentFile, logFileName);
                                    }
                                    if (logFile != null) {
                                        uploadStream = new FileInputStream(logFile);
                                        Log.d(TAG, "日志文件：" + logFile.getAbsolutePath() + " " + uploadStream.available());
                                    } else {
                                        uploadStream = null;
                                        parentFile.delete();
                                    }

                                    String appKey = getConfig().getAppKey();
                                    String deviceId = getDeviceId(application);
                                    // Object name is appKey-<dir>-android-deviceId.log, PUT under
                                    // logServer/sdk-log/appKey/<dir>/.
                                    String objName = appKey + "-" + logParentDirList[i] + "-" + "android" + "-" + deviceId + ".log";
                                    String urlStr = CoreConstants.logServer + "/sdk-log/" + appKey + "/" + logParentDirList[i] + "/" + objName;
                                    URL url = new URL(urlStr);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                                    conn.setRequestMethod("PUT");
                                    conn.setRequestProperty("Content-Type", "text/plain");
                                    conn.setDoOutput(true);
                                    OutputStream outputStream = conn.getOutputStream();
                                    byte[] buf = new byte[1024];
                                    int n = 0;
                                    while ((n = uploadStream.read(buf)) != -1) {
                                        outputStream.write(buf, 0, n);
                                        outputStream.flush();
                                    }

                                    // The local directory is emptied and removed as soon as the
                                    // body has been written, before the server response is read,
                                    // so the logs are gone whatever status comes back.
                                    File[] uploadedLogs = parentFile.listFiles();
                                    for (File f : uploadedLogs) {
                                        f.delete();
                                    }
                                    parentFile.delete();

                                    // 读取上传结果
                                    InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF8");
                                    BufferedReader br = new BufferedReader(isr);
                                    String linetext = "";
                                    StringBuilder sb = new StringBuilder();
                                    while ((linetext = br.readLine()) != null) {
                                        sb.append(linetext);
                                    }

                                    outputStream.close();
                                    conn.disconnect();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class LogConfigLoader extends Thread {

        /**
         * Case-insensitive map: info 1, debug 2, warn 3, error 4, fatal 5; any other text, null
         * included, gives 0. E.g. "WARN" gives 3.
         */
        public int parseLevel(String levelTxt) {
            int level = 0;
            if ("info".equalsIgnoreCase(levelTxt)) {
                level = 1;
            } else if ("debug".equalsIgnoreCase(levelTxt)) {
                level = 2;
            } else if ("warn".equalsIgnoreCase(levelTxt)) {
                level = 3;
            } else if ("error".equalsIgnoreCase(levelTxt)) {
                level = 4;
            } else if ("fatal".equalsIgnoreCase(levelTxt)) {
                level = 5;
            }
            return level;
        }

        @Override
        public void run() {

            // Target file is resolved per app key; it is overwritten only when the download
            // succeeds.
            File configFile = FileHelper.getConfigFile(application, getConfig().getAppKey());
            try {
                String urlStr = CoreConstants.logServer + "/conf/YOUR_APP_KEY/config.xml";
                URL url = new URL(urlStr);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                // 10000 ms connect timeout. A failed download is ignored, and parsing then falls
                // back to any config file kept from an earlier run.
                httpUrlConnection.setConnectTimeout(10000);
                httpUrlConnection.setRequestMethod("GET");
                FileHelper.copyInputStreamToFile(httpUrlConnection.getInputStream(), configFile);
            } catch (Exception e) {
            }
            if (configFile.exists()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // 下载的配置文件不允许 DOCTYPE 与外部实体
                try {
                    // Turning off DOCTYPE and entity expansion keeps the parser from loading
                    // outside content named in the downloaded file. A parser without the feature
                    // throws here, and the error is ignored.
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                }
                dbFactory.setExpandEntityReferences(false);
                try {
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    InputStream istrm = new FileInputStream(configFile);
                    Document doc = dBuilder.parse(istrm);
                    // Only the first <log> element is read. If there is none, item(0) is null and
                    // the catch below leaves all settings unchanged.
                    NodeList childNodes = doc.getElementsByTagName("log").item(0).getChildNodes();
                    Log.d(TAG, "logChildNodes->" + childNodes.getLength());
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node itemNode = childNodes.item(i);
                        String name = itemNode.getNodeName();
                        String textContent = itemNode.getTextContent();
                        Log.i(TAG, "name->" + name + " textContent->" + textContent);
                        // Settings are written straight into the static CoreConstants fields, so
                        // every later reader sees them, LogUploader's debugEnabled check included.
                        if ("enable".equalsIgnoreCase(name)) {
                            // Exactly "true", in any case, enables debug; any other text disables
                            // it.
                            CoreConstants.debugEnabled = "true".equalsIgnoreCase(textContent);
                        } else if ("level".equalsIgnoreCase(name)) {
                            NodeList subChildNodes = itemNode.getChildNodes();
                            for (int j = 0; j < subChildNodes.getLength(); j++) {
                                Node subItemNode = subChildNodes.item(j);
                                String subName = subItemNode.getNodeName();
                                String subTextContent = subItemNode.getTextContent();
                                // The from and to level names pass through parseLevel; unknown
                                // names store 0.
                                if ("from".equalsIgnoreCase(subName)) {
                                    CoreConstants.sessionCount = parseLevel(subTextContent);
                                } else if ("to".equalsIgnoreCase(subName)) {
                                    CoreConstants.errorCount = parseLevel(subTextContent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loaded only when getInstance first touches it, which defers building the singleton until
     * then.
     */
    private static class InstanceHolder {

        private static CoreService instance = new CoreService();
    }
}
