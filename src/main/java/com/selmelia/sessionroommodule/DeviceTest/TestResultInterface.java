package com.selmelia.sessionroommodule.DeviceTest;

/** What the audio device test reports: the recording or the playback ended, and the input level. */
public interface TestResultInterface {
    void recordFinish();

    void playFinish();

    void audioVolume(int volume);
}
