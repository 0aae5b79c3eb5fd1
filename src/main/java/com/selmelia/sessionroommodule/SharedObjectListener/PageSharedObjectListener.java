/*
 * Applies the sync changes of a page's shared object to the whiteboard through the handler, on the
 * given executor rather than on the thread that delivers the sync. A change with code 1 clears the
 * page, and a code-2 change with no new value removes the shape named by the attribute. Any other
 * code-2 change adds that shape from its record, passing the record's second field and the object
 * the handler builds from the record. Changes are applied in the order they arrive, and other
 * codes are ignored.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.quanoria.uv.client.rtmp.ISharedObject;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.Whiteboard;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Follows one page's shared object: each attribute is a shape (its record as a comma-separated
 * text or a list), a removed attribute a deleted shape, a clear an empty page.
 */
public class PageSharedObjectListener extends ISharedObject.ListenerAdapter {
    private final WhiteboardHandler whiteboardHandler;
    private final Executor executor;

    public PageSharedObjectListener(Whiteboard whiteboard, WhiteboardHandler whiteboardHandler, Executor executor) {
        this.whiteboardHandler = whiteboardHandler;
        this.executor = executor;
    }

    @Override
    public void onSync(ISharedObject so, final List<ISharedObject.Change> changes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ISharedObject.Change change : changes) {
                    if (change.code == 1) {
                        whiteboardHandler.clearWhiteboard();
                    } else if (change.code == 2 && change.newValue == null) {
                        whiteboardHandler.removeChild(change.attribute);
                    } else if (change.code == 2) {
                        // A list value is joined with commas, so both forms split the same way:
                        // [a, b, 3] becomes a,b,3.
                        String value = change.newValue instanceof List ? join((List<?>) change.newValue) : change.newValue.toString();
                        String[] record = value.split(",");
                        // A record with fewer than two fields has no second field and is skipped.
                        if (record.length < 2) continue;
                        whiteboardHandler.addChild(change.attribute, record[1], whiteboardHandler.getWhiteboardObj(record));
                    }
                }
            }
        });
    }

    private static String join(List<?> values) {
        StringBuilder s = new StringBuilder();
        // The comma goes only between values, never before the first.
        for (Object v : values) s.append(s.length() == 0 ? "" : ",").append(v);
        return s.toString();
    }
}
