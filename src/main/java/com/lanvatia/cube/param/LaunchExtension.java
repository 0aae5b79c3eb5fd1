/*
 * Holds the audio name for a launch and, when that name is a path, checks it against the file
 * system before accepting it.
 */
package com.lanvatia.cube.param;

import com.lanvatia.cube.crash.InvalidAudioNameException;

import java.io.File;

/**
 * 能力启动扩展参数
 */
public class LaunchExtension {

	/** 音频路径名称 */
    private String audioName;

	/**
	 * 获得音频名称
	 */
    public String getAudioName() {
        return audioName;
    }

    /**
     * 设置音频名称
     * @param audioName    audio name
     */
    public void setAudioName(String audioName) throws InvalidAudioNameException {
        // Null, empty and separator-free names are stored unchecked. A path with a separator must
        // not exist yet, and its missing parent directories are created, so rec/a.wav creates rec
        // if it is absent. Any failed check throws and keeps the old name.
        if (audioName != null && !"".equals(audioName)) {
            if (audioName.contains(File.separator)) {
                File file = new File(audioName);
                if (file.isFile()) {
                    throw new InvalidAudioNameException("audio name already exists!");
                }
                if (file.isDirectory()) {
                    throw new InvalidAudioNameException("audio name is a directory!");
                }
                File parent = file.getParentFile();
                if (!parent.exists() && !parent.mkdirs()) {
                    throw new InvalidAudioNameException("audio path not exists!");
                }
            }
        }

        this.audioName = audioName;
    }
}
