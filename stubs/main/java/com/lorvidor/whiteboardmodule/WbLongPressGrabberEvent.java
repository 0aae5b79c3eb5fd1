// Stand-in for the TutorMeet+ whiteboard SDK's long-press grabber events (the SDK can't be had here).
package com.lorvidor.whiteboardmodule;

public interface WbLongPressGrabberEvent {
    void onGrabberStart();

    void onGrabberStop();
}
