/*
 * Drives the timing of one recorded stream during playback. The stream's callbacks queue time
 * codes and cue-point events, and a thread started in the constructor wakes about once a second to
 * take the next time code. On the presenter stream, that tick also keeps every other recorded
 * stream in step with the presenter by pausing, resuming or seeking them. It also replays queued
 * whiteboard events whose time code has been reached. Both queues are shared between the callback
 * thread and the timer and are locked on themselves, while static flags in PlaybackConnection
 * coordinate seeking and whiteboard recovery.
 */
package com.selmelia.sessionroommodule.Playback;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

import java.util.LinkedList;

public class PlaybackNetStream {
    public PlaybackConnection.RecordNetStream recordNetStream;
    public PlaybackConnection playbackConnection;
    /**
     * This is the timer loop condition; clearing it ends the thread at its next check, including
     * while it waits in the pause loop.
     */
    public boolean isPlaying = true;
    /**
     * Set by the presenter stream's timer when it pauses or resumes this player; this stream's own
     * timer waits while it is true.
     */
    public boolean isPause = false;
    /**
     * Stays -1 until a time code has been taken from the queue; the presenter's timer reads it on
     * other streams to compare against its own.
     */
    public int curTimeCode = -1;
    /**
     * Holds the last time code received by onTimeCodeEvent and is read only by the debug log.
     */
    private int queuedTimeCode = -1;
    /**
     * Holds cue-point events in arrival order, each stamped with the time code current when it
     * arrived.
     */
    public LinkedList<PlayingSessionEvent> sessionEvents = new LinkedList<PlayingSessionEvent>();
    public LinkedList<Integer> timeCodeEvents = new LinkedList<Integer>();
    public Thread timer;

    /**
     * Base position for relative seeks, in the units passed to seek; -1 means unset. The presenter
     * resets it to -1 on every other stream after a jump.
     */
    public double prevSeekPos = -1;

    public PlaybackNetStream(PlaybackConnection.RecordNetStream recordNetStream, PlaybackConnection playbackConnection) {
        this.recordNetStream = recordNetStream;
        this.playbackConnection = playbackConnection;
        // The thread runs from construction onward and ends only when isPlaying is cleared.
        timer = new Thread(new TimerThread(),"PlaybackNetStream Timer");
        timer.start();
    }

    public void getStreamLengthFromSrvr(String clip, int FMCmd)   {
        if (Connection.DEBUG) Log.d("sessionroommodule","getStreamLengthFromSrvr");
    }

    public void getPlayHeadCounterFromSrvr(int FMCmd)   {
        if (Connection.DEBUG) Log.d("sessionroommodule","getPlayHeadCounterFromSrvr");
    }

    public void onTimeCoordInfo(Object o){
    }

    public void onTimeCodeEvent(Object o){
        if (recordNetStream.isSeeking){
            if (Connection.DEBUG) Log.d("sessionroommodule","[onTimeCodeEvent] "+recordNetStream.publishName+", isSeeking skip: "+o);
        }else{
            // Time codes that arrive while the stream is seeking are dropped rather than queued;
            // the value must be an Integer or the cast throws.
            queuedTimeCode = (Integer) o;
            synchronized (timeCodeEvents) { timeCodeEvents.add((Integer) o); }
        }
    }

    public void onCuePointEvent(Object o){
        Object cuePoint = o;
        if (!recordNetStream.isSeeking){
            if (Connection.DEBUG) Log.d("sessionroommodule", "onCuePointEvent: " + cuePoint.toString() + " curTimeCode " + curTimeCode);

            // A "1-" prefix is added before splitting on "-" with limit 3, so a cue "a-b-c" gives
            // {"1","a","b-c"}; the same string split on "|" gives the contents. Each event is
            // stamped with curTimeCode at arrival, not with a code carried by the cue.
            String cuepoint = "1-" + cuePoint.toString();
            String[] cuepoints = cuepoint.split("-", 3);
            String[] contents = cuepoint.split("\\|");
            PlaybackConnection.SessionEvent sessionEvent = new PlaybackConnection.SessionEvent(cuepoints, contents);
            synchronized (sessionEvents) { sessionEvents.add(new PlayingSessionEvent(curTimeCode, sessionEvent)); }
        }
    }

    public void _RtmpSampleAccess(boolean video, boolean audio){

    }

    public class TimerThread implements Runnable{
        public void run(){
            while(isPlaying) {
                try{
                    // Each tick sleeps one second, then waits in 100 ms steps while paused. At
                    // most one queued time code is consumed per tick, so a backlog drains at one
                    // code per second.
                    Thread.sleep(1000);
                    while (isPause && isPlaying){
                        Thread.sleep(100);
                    }

                    // Stays -1 when no time code was queued this tick.
                    int timeCode = -1;
                    if(timeCodeEvents.size()>0){
                        synchronized (timeCodeEvents) { timeCode = timeCodeEvents.poll(); }
                        if (recordNetStream.netStream!=null && Connection.DEBUG) Log.d("sessionroommodule","[onTimeCodeEvent] "+recordNetStream.publishName+", "+timeCode+", queuedTimeCode: "+queuedTimeCode+", playing streamTime: "+((PlaybackReceiver)recordNetStream.netStream.getVideo()).getDisplayTime()+", queued streamTime: "+((PlaybackReceiver)recordNetStream.netStream.getVideo()).audioTimestamp);
                        if(recordNetStream.isPresenter) {
                            // A jump of more than one from the previous code, or an active seek,
                            // discards both queues because they belong to the old position. It
                            // also makes other players derive a fresh seek position. Starting from
                            // -1, any first code of 1 or more counts as a jump.
                            if (Math.abs(curTimeCode - timeCode) > 1 || recordNetStream.isSeeking) {
                                synchronized (timeCodeEvents) { timeCodeEvents.clear(); }
                                synchronized (sessionEvents) { sessionEvents.clear(); }

                                for (int i = 0; i < PlaybackConnection.recordNetStreams.size(); i++) {
                                    PlaybackConnection.RecordNetStream recordNetStream = PlaybackConnection.recordNetStreams.get(i);
                                    if (!recordNetStream.isPresenter) recordNetStream.playbackNetStream.prevSeekPos = -1;
                                }
                            }
                            curTimeCode = timeCode;

                            // The stream listener sets doRecoverWb after a presenter seek
                            // finishes; the whiteboard is rebuilt once for the new code and the
                            // flag is cleared.
                            if (PlaybackConnection.doRecoverWb) {
                                playbackConnection.recoverWb(timeCode);
                                PlaybackConnection.doRecoverWb = false;
                            }
                            // Other streams are compared with this presenter code; a player within
                            // one second of it plays on, one further ahead (up to +10) is paused so
                            // the presenter can catch up, and any other is sought.
                            int presenterTimeCode = curTimeCode;

                            for (int i = 0; i < PlaybackConnection.recordNetStreams.size(); i++) {
                                PlaybackConnection.RecordNetStream recordNetStream = PlaybackConnection.recordNetStreams.get(i);
                                if (!recordNetStream.isPresenter) {
                                    int userTimeCode = recordNetStream.playbackNetStream.curTimeCode;
                                    double userPrevSeekPos = recordNetStream.playbackNetStream.prevSeekPos;
                                    double userSeekPos;

                                    // A player at -1 has taken no time code yet, so it is only
                                    // resumed, never sought. With the presenter at 50, players at
                                    // 49 to 51 resume, 52 to 60 pause, and any other code is
                                    // sought.
                                    if (userTimeCode == -1) {
                                        if (recordNetStream.playbackNetStream.isPause) {
                                            if (Connection.DEBUG)
                                                Log.d("sessionroommodule", String.format("[onTimeCodeEvent] resume player (%s), player timeCode (%d), presenter timeCode (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode));
                                            ((PlaybackReceiver) recordNetStream.netStream.getVideo()).resume();
                                            recordNetStream.netStream.resume();
                                            recordNetStream.playbackNetStream.isPause = false;
                                        }
                                    }else if (userTimeCode >= presenterTimeCode-1 && userTimeCode <= presenterTimeCode+1) {
                                        if (recordNetStream.playbackNetStream.isPause) {
                                            if (Connection.DEBUG)
                                                Log.d("sessionroommodule", String.format("[onTimeCodeEvent] resume player (%s), player timeCode (%d), presenter timeCode (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode));
                                            ((PlaybackReceiver) recordNetStream.netStream.getVideo()).resume();
                                            recordNetStream.netStream.resume();
                                            recordNetStream.playbackNetStream.isPause = false;
                                        }
                                    }else if (userTimeCode > presenterTimeCode && userTimeCode <= presenterTimeCode + 10) {
                                        if (!recordNetStream.playbackNetStream.isPause) {
                                            if (Connection.DEBUG)
                                                Log.d("sessionroommodule", String.format("[onTimeCodeEvent] pause player (%s), player timeCode (%d), presenter timeCode (%d), prevSeekPos (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode, (long) prevSeekPos));
                                            recordNetStream.netStream.pause();
                                            recordNetStream.playbackNetStream.isPause = true;
                                        }
                                    } else {
                                        // user player is out of sync: seek relative to prevSeekPos when it is set
                                        if (userPrevSeekPos != -1) {
                                            if (userTimeCode < presenterTimeCode) {
                                                // user timeCode is behind, fast forward
                                                userSeekPos = userPrevSeekPos + (presenterTimeCode - userTimeCode + 1) * 1000;
                                            } else {
                                                // user timeCode is too far ahead, seek backward
                                                userSeekPos = userPrevSeekPos - (userTimeCode - presenterTimeCode + 1) * 1000;
                                            }
                                            if (userSeekPos > 0)
                                                if (Connection.DEBUG)
                                                    Log.d("sessionroommodule", String.format("[onTimeCodeEvent] seek player (%s), player timeCode (%d), presenter timeCode (%d), to player position (%d) according to prevSeekPos (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode, (long) userSeekPos, (long) userPrevSeekPos));

                                        }else {
                                            // no prevSeekPos, derive the position from the enter/leave times
                                            long timeStamp = PlaybackConnection.playbackInitTime + timeCode * 1000;
                                            userSeekPos = getAccumulatedDurationAheadOfTimestamp(timeStamp, recordNetStream);

                                            if (userSeekPos > 0)
                                                if (Connection.DEBUG)
                                                    Log.d("sessionroommodule", String.format("[onTimeCodeEvent] seek player (%s), player timeCode (%d), presenter timeCode (%d), to player position (%d) according to timestamp (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode, (long) userSeekPos, timeStamp));

                                        }
                                        // A non-positive target, such as a backward seek past the
                                        // start or a player not yet present, gives no seek, and
                                        // the player is paused instead. A paused player is resumed
                                        // before it seeks.
                                        if (userSeekPos > 0) {
                                            if (recordNetStream.playbackNetStream.isPause) {
                                                ((PlaybackReceiver) recordNetStream.netStream.getVideo()).resume();
                                                recordNetStream.netStream.resume();
                                                recordNetStream.playbackNetStream.isPause = false;
                                            }
                                            recordNetStream.seek(userSeekPos);
                                        } else if (recordNetStream.playbackNetStream.isPause == false) {
                                            // no usable seek position, pause the player
                                            if (Connection.DEBUG)
                                                Log.d("sessionroommodule", String.format("[onTimeCodeEvent] pause player (%s), player timeCode (%d), presenter timeCode (%d), prevSeekPos (%d)", recordNetStream.publishName, userTimeCode, presenterTimeCode, (long) prevSeekPos));
                                            recordNetStream.netStream.pause();
                                            recordNetStream.playbackNetStream.isPause = true;
                                        }
                                    }
                                }

                            }
                        }else{
                            // Non-presenter streams only record their code; every sync decision is
                            // made by the presenter's thread.
                            curTimeCode = timeCode;
                        }
                    }

                    // Dispatches events in arrival order while the head's stamp is at or below the
                    // current code. An event stamped later stops the drain even if events queued
                    // after it are stamped earlier.
                    if (recordNetStream.isPresenter && timeCode != -1) {
                        PlayingSessionEvent next;
                        while ((next = pollSessionEvent(timeCode)) != null){
                            playbackConnection.wb_msg_handling(next.sessionEvent);
                        }
                    }else if (recordNetStream.isPresenter && playbackConnection.isLobbySession){
                        // lobby session: dequeue all pending events
                        PlayingSessionEvent next;
                        while ((next = pollSessionEvent(Integer.MAX_VALUE)) != null){
                            playbackConnection.wb_msg_handling(next.sessionEvent);
                        }
                    }

                }catch (Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * Peek and remove happen under one lock, so a concurrent clear cannot empty the queue between
     * them. Returns null when the queue is empty or the head is stamped after maxTimeCode.
     */
    private PlayingSessionEvent pollSessionEvent(int maxTimeCode) {
        synchronized (sessionEvents) {
            PlayingSessionEvent next = sessionEvents.peek();
            return (next != null && next.timeCode <= maxTimeCode) ? sessionEvents.remove() : null;
        }
    }

    /**
     * Pairs a whiteboard event with the curTimeCode in effect when its cue point arrived.
     */
    public static class PlayingSessionEvent{
        PlaybackConnection.SessionEvent sessionEvent;
        int timeCode;

        public PlayingSessionEvent(int timeCode, PlaybackConnection.SessionEvent sessionEvent){
            this.timeCode = timeCode;
            this.sessionEvent = sessionEvent;
        }
    }

    /**
     * Sums the time the given stream was present before timeStamp from its enter/leave entries,
     * where [0] is the time and [1] is 1 for enter or 0 for leave. The scan follows list order and
     * stops at the first entry later than timeStamp. A second enter before a leave and a leave
     * with no open enter are ignored, and an open enter counts up to timeStamp. Example: enter
     * 1000, leave 4000, enter 6000 and timeStamp 7000 give 3000 + 1000 = 4000.
     */
    public long getAccumulatedDurationAheadOfTimestamp(long timeStamp, PlaybackConnection.RecordNetStream recordNetStream){
        // The null check is on this instance's stream, while the scan reads the stream passed in.
        if (this.recordNetStream == null) return 0;
        long duration = 0;
        long enterTime = 0;

        for (int i=0; i<recordNetStream.enterLeaveTime.size(); i++) {
            if (recordNetStream.enterLeaveTime.get(i)[0] > timeStamp) {
                break;
            } else if (recordNetStream.enterLeaveTime.get(i)[1] == 1 && enterTime == 0){
                enterTime = recordNetStream.enterLeaveTime.get(i)[0];
            } else if (recordNetStream.enterLeaveTime.get(i)[1] == 0 && enterTime != 0){
                duration += (recordNetStream.enterLeaveTime.get(i)[0] - enterTime);
                enterTime = 0;
            }

        }
        if (enterTime != 0){
            duration += (timeStamp - enterTime);
        }
        return duration;
    }
}
