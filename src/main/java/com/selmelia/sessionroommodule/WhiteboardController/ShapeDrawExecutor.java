/*
 * Groups the connection, the whiteboard handler, a shared-object name prefix and the pages
 * listener into one object; the constructor only stores them in final fields, and nothing shown
 * here reads them.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import com.quanoria.uv.client.rtmp.NetConnection;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;

/**
 * Draws the room's shapes for the pages whose shared objects share the prefix.
 */
public class ShapeDrawExecutor {
    final NetConnection connection;
    final WhiteboardHandler whiteboardHandler;
    final String prefix;
    final PagesSharedObjectListener pages;

    public ShapeDrawExecutor(NetConnection connection, WhiteboardHandler whiteboardHandler, String prefix, PagesSharedObjectListener pages) {
        this.connection = connection;
        this.whiteboardHandler = whiteboardHandler;
        this.prefix = prefix;
        this.pages = pages;
    }
}
