/*
 * Holds process-wide SDK settings in one instance created when the class loads; callers reach it
 * through getInstance because the constructor is private. Each setting has a getter and a setter,
 * and most also have a with-method that calls the setter and returns the same instance, so calls
 * chain, e.g. getInstance().withAppKey(k).withDebugEnable(true). The constructor applies its
 * defaults through the setters: a relaxation factor of 1.0 and mp3 audio. improveScore starts true
 * from its initializer. clone and both serialization hooks throw, so the instance cannot be copied
 * those ways.
 */
package com.lanvatia;

import com.lanvatia.media.AudioFormat;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class AIConfig {
    static final String TAG = "AIConfig";
    /**
     * Built during class initialization, so the constructor's defaults are already in place before
     * any caller gets the instance.
     */
    private static AIConfig aiConfig = new AIConfig();
    private AudioFormat audioFormat;
    private boolean debugEnable;
    private String logPath;
    private String vadRes;
    private String appKey;
    private String secretKey;
    private String provisionFile;
    private String userId;
    private String recordFilePath;
    private String downloadFilePath;


    /**
     * Clamps the factor into the range 0.5 to 2.0 before storing it: 3.0 is stored as 2.0, 0.2 as
     * 0.5, and 1.3 is kept as is.
     */
    public void setRelaxationFactor(float relaxationFactor) {
        if (relaxationFactor < 0.5f) {
            relaxationFactor = 0.5f;
        }

        if (relaxationFactor > 2.0f) {
            relaxationFactor = 2.0f;
        }
        this.relaxationFactor = relaxationFactor;
    }
    public float getRelaxationFactor() {
        return relaxationFactor;
    }
    private float relaxationFactor;




    private String resDirectory;

    public void setImproveScore(boolean improveScore) {
        this.improveScore = improveScore;
    }
    public boolean getImproveScroe() {
        return improveScore;
    }
    /**
     * Defaults to true; setImproveScore, which withImproveScroe also calls, is the only writer.
     */
    private boolean improveScore = true;
    /**
     * Uses the setters rather than the fields, so the default factor goes through the same clamp,
     * and the format through the same null check, as later calls.
     */
    private AIConfig() {
        
        setRelaxationFactor(1.0f);
        setAudioFormat(AudioFormat.mp3);
    }

    public static AIConfig getInstance() {
        return AIConfig.aiConfig;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public void setDebugEnable(boolean debug) {
        debugEnable = debug;
    }

    public AIConfig withDebugEnable(boolean debug) {
        setDebugEnable(debug);
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String path) {
        logPath = path;
    }

    public AIConfig withLogPath(String path) {
        setLogPath(path);
        return this;
    }

    public String getVadRes() {
        return vadRes;
    }

    public void setVadRes(String vadRes) {
        this.vadRes = vadRes;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public AIConfig withAppKey(String appKey) {
        setAppKey(appKey);
        return this;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public AIConfig withSecretKey(String secretKey) {
        setSecretKey(secretKey);
        return this;
    }

    public String getProvisionFile() {
        return provisionFile;
    }

    public void setProvisionFile(String provisionFile) {
        this.provisionFile = provisionFile;
    }

    public AIConfig withProvisionFile(String provisionFile) {
        setProvisionFile(provisionFile);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AIConfig withUserId(String userId) {
        setUserId(userId);
        return this;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public AIConfig withRecordFilePath(String path) {
        setRecordFilePath(path);
        return this;
    }

    public boolean isAudioFormatMp3() {
        return AudioFormat.mp3 == getAudioFormat();
    }

    public boolean isAudioFormatWav() {
        return AudioFormat.wav == getAudioFormat();
    }

    /**
     * Maps the effective format to a file suffix: mp3 gives ".mp3", wav gives ".wav", and any
     * other format gives ".pcm". getAudioFormat never returns null, so the result is always one of
     * these three strings.
     */
    public String getAudioSuffix() {
        return getAudioFormat() == AudioFormat.mp3 ? ".mp3" : (getAudioFormat() == AudioFormat.wav ? ".wav"
                : ".pcm");
    }

    /**
     * Falls back to mp3 when no format is stored, so isAudioFormatMp3, isAudioFormatWav and
     * getAudioSuffix always compare against a real value.
     */
    public AudioFormat getAudioFormat() {
        return audioFormat == null ? AudioFormat.mp3 : audioFormat;
    }

    /**
     * A null argument is ignored and the earlier format stays, so passing null cannot clear the
     * setting.
     */
    public void setAudioFormat(AudioFormat audioFormat) {
        if (audioFormat != null) {
            this.audioFormat = audioFormat;
        }
    }

    public AIConfig withAudioFormat(AudioFormat audioFormat) {
        setAudioFormat(audioFormat);
        return this;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public AIConfig withDownloadFilePath(String downloadFilePath) {
        setDownloadFilePath(downloadFilePath);
        return this;
    }

    public void setResdirectory(String resdirectory) {
        this.resDirectory = resdirectory;
    }
    public String getResDirectory() {
        return resDirectory;
    }
    public AIConfig withResDirectory() {
        setResdirectory(resDirectory);
        return this;
    }
    public AIConfig withImproveScroe(boolean improveScroe) {
        setImproveScore(improveScroe);
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * Throwing here keeps the object returned by getInstance from being duplicated through clone.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Both serialization hooks throw, so writing or reading this object through Java object
     * streams ends in NotSerializableException.
     */
    private final void writeObject(ObjectOutputStream output) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be serialized");
    }

    private final void readObject(ObjectInputStream input) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }

}
