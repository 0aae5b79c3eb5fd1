/*
 * Returns codec id 22, which initial() logs as FLV1, and queues frames through the base class
 * unchanged.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

public class FFmpegFLV1Decoder extends FFmpegVideoDecoder {

    public FFmpegFLV1Decoder(StreamPlayer streamPlayer) {
        super(streamPlayer);
    }

    @Override
    protected int getCodecId(){
        return 22;
    }
}
