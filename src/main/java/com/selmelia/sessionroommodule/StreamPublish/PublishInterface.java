package com.selmelia.sessionroommodule.StreamPublish;

/**
 * Level of the published microphone.
 */
public interface PublishInterface {
    void audioVoice(int currentVoice);
}
