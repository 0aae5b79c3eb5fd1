package com.selmelia.sessionroommodule;

public interface ErrorMsgInterface {

    /**
     * Device errors sit in the 0x100-0x500 ranges, stream errors at 0x10, connection results at
     * 0-5, so one errorCode callback can carry all of them without clashes.
     */
    public final static int MIC_INITIAL_FAIL = 0x100; // Failed to init microphone
    public final static int MIC_READ_FAIL = 0x101; // Failed to read microphone
    public final static int MIC_SAMPLE_RATE_FAIL = 0x102;// Failed to set microphone sample rate
    public final static int CAMERA_INITIAL_FAIL = 0x300; // Failed to init camera
    public final static int AUDIO_INITIAL_FAIL = 0x400; // Failed to init audio
    public final static int CONNECT_TIMEOUT = 0; // Connect time out
    public final static int CONNECT_REJECTED = 1; // Connect rejected
    public final static int CONNECT_CLOSED = 2; // Connect closed
    public final static int CONNECT_FAILED = 3; // Connect failed
    public final static int CONNECT_APP_SHUTDOWN = 4; // Connect app shutdown
    public final static int CONNECT_INVALID_APPLICATION = 5;
    public final static int NETSTREAM_PAUSE_FAIL = 0x10; // failed to pause stream;
    public final static int NETSTREAM_RESUME_FAIL = 0x11; // failed to resume stream;
    /**
     * Codes 0x200-0x203 cover failures to read material, recording and host data.
     */
    public final static int READ_MATERIAL_URL_FAIL = 0x200;
    public final static int READ_RECORDING_FILE_URL_FAIL = 0x201;
    public final static int READ_API_HOST_FAIL = 0x202;
    public final static int READ_RECORDING_WB_EVENT_FAIL = 0x203;
    public final static int INVALID_PARAMS = 0x500;

    /**
     * Error code
     * CONNECT_TIMEOUT 0;
     * CONNECT_REJECT 1;
     * CONNECT_CLOSE 2;
     * CONNECT_FAIL 3;
     * CONNECT_APP_SHUTDOWN 4;
     * CONNECT_INVALID_APPLICATION 5;
     * MIC_INITIAL_FAIL 0x100;
     * CAMERA_INITIAL_FAIL 0x300;
     *
     * @param code
     */
    void errorCode(int code);
}
