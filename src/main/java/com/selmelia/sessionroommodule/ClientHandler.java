package com.selmelia.sessionroommodule;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The client object of a room connection: the sounds the room's events play.
 */
public class ClientHandler {
    private final Connection connection;
    private ToneGenerator tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);

    public ClientHandler(Connection connection) {
        this.connection = connection;
    }

    /** Someone in the room clapped hands. */
    public void playClapHands() {
        play(ToneGenerator.TONE_PROP_ACK, 300);
    }

    /** A private message from the room's staff arrived. */
    public void playAdminChatAlert() {
        play(ToneGenerator.TONE_PROP_BEEP2, 200);
    }

    /** The room's staff locked or unlocked the student's page navigation. */
    public void lockPageNavi(boolean lock) {
        if (Connection.listenerObject != null && Connection.listenerObject.remoteControlInterface != null) {
            Connection.listenerObject.remoteControlInterface.onLockPageNavi(lock);
        }
    }

    private synchronized void play(int tone, int ms) {
        if (tones != null) tones.startTone(tone, ms);
    }

    public synchronized void close() {
        if (tones != null) {
            tones.release();
            tones = null;
        }
    }
}
