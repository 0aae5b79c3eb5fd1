/*
 * Holds setup values for a tutor meeting: three host strings, a public WEB_AUTH_HOST field with no
 * accessors, and an audio sample rate kept as text in kHz but returned in Hz.
 */
package com.obleno.common.data;

public class TutorMeetInitData {

    //"AUDIO_SAMPLE_RATE" is given in kHz, default uses 16
    private String AUDIO_SAMPLE_RATE;
    private String MATERIAL_HOST;
    private String TUTOR_CONSOLE_APP_HOST;
    private String LOG_HOST;

    /**
     * Converts the kHz text to Hz, so "16" gives 16000 and "44" gives 44000. A null or non-integer
     * value such as "44.1" throws inside the try, and the method falls back to 16000.
     */
    public int getAUDIO_SAMPLE_RATE() {
        try {
            return Integer.valueOf(AUDIO_SAMPLE_RATE)*1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 16000;
        }

    }

    public void setAUDIO_SAMPLE_RATE(String AUDIO_SAMPLE_RATE) {
        this.AUDIO_SAMPLE_RATE = AUDIO_SAMPLE_RATE;
    }

    public String getMATERIAL_HOST() {
        return MATERIAL_HOST;
    }

    public void setMATERIAL_HOST(String MATERIAL_HOST) {
        this.MATERIAL_HOST = MATERIAL_HOST;
    }

    public String getTUTOR_CONSOLE_APP_HOST() {
        return TUTOR_CONSOLE_APP_HOST;
    }

    public void setTUTOR_CONSOLE_APP_HOST(String TUTOR_CONSOLE_APP_HOST) {
        this.TUTOR_CONSOLE_APP_HOST = TUTOR_CONSOLE_APP_HOST;
    }

    public String getLOG_HOST() {
        return LOG_HOST;
    }

    public void setLOG_HOST(String LOG_HOST) {
        this.LOG_HOST = LOG_HOST;
    }

    public String WEB_AUTH_HOST;

}
