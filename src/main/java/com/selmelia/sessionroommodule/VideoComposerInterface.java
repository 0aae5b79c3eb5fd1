/*
 * Callbacks for a VideoComposer owner; didFinishVideoComposing receives the upload outcome and the
 * response text.
 */
package com.selmelia.sessionroommodule;

public interface VideoComposerInterface {
    void didFinishVideoComposing(boolean is_ok, String data);
    void onVideoComposerReady();
    void onVideoComposerUnready();
    void onVideoComposerInterrupted(long duration);
}
