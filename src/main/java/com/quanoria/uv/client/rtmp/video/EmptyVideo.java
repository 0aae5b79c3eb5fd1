package com.quanoria.uv.client.rtmp.video;

/**
 * Video that discards everything; stands in where no sink is attached.
 */
public final class EmptyVideo extends AbstractVideo {
}
