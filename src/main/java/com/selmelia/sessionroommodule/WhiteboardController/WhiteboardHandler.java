/*
 * Keeps shape records per material page and mirrors the current page onto the whiteboard view.
 * Each Page maps shape ids to records in insertion order, while shown tracks what is on the board
 * now. The mutating methods update these maps under the object lock and post the matching view
 * change to the main looper, so the bookkeeping is done at once and the views follow later.
 * reDrawPage replays a page through addChild, and globalUndo removes the newest shown shape.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.whiteboardmodule.Components.WbImageView;
import com.selmelia.whiteboardmodule.Components.WbItem;
import com.selmelia.whiteboardmodule.WBEventInterface;
import com.selmelia.whiteboardmodule.Whiteboard;
import com.selmelia.whiteboardmodule.WhiteboardContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the shapes of each material page and shows those of the current page on the whiteboard.
 * A shape record is [.., shapeType, properties.., id]; shape type 10 is a picture whose URL is
 * property 5.
 */
public class WhiteboardHandler implements WBEventInterface {
    /** Cleared while the board is being redrawn; page updates wait for it. */
    public static volatile boolean isUpdateFinish = true;

    public boolean isPlayback;
    /**
     * Starts empty, so every page-range check fails until setNumOfPage sizes it.
     */
    public Page[] pages = new Page[0];
    /** Material page index to room page number, when the room shows a subset of the pages. */
    public HashMap<String, Integer> pageNumArray;
    public int pageIndex;

    private final Whiteboard whiteboard;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Insertion order matters: globalUndo takes the last key as the newest shape, and re-putting
     * an existing id keeps its old position.
     */
    private final LinkedHashMap<String, whiteboardObj> shown = new LinkedHashMap<>();
    private int currentPage;

    public class Page {
        public String pageImageName;
        public int width, height;
        final LinkedHashMap<String, whiteboardObj> shapes = new LinkedHashMap<>();
    }

    public class whiteboardObj {
        public String id;
        public String shapeType;
        public Object[] property = new Object[9];
    }

    public WhiteboardHandler(WhiteboardContainer container) {
        whiteboard = container.whiteboard;
    }

    /** Resizes the page list, keeping the pages already known. */
    public synchronized void setNumOfPage(int count) {
        // Arrays.copyOf truncates a smaller count and null-fills new slots, which the loop
        // replaces; 2 pages resized to 4 add pages 2 and 3, resized to 1 drops page 1 with its
        // shapes.
        Page[] resized = Arrays.copyOf(pages, count);
        for (int i = pages.length; i < count; i++) resized[i] = new Page();
        pages = resized;
    }

    public synchronized void setPageNum(int page) {
        currentPage = page;
    }

    public void setCurrentPageNum(int page) {
        setPageNum(page);
    }

    public whiteboardObj getWhiteboardObj(String[] record) {
        whiteboardObj obj = new whiteboardObj();
        if (record.length > 3) {
            // Takes fields 2 through length-2, skipping the trailing field; a 6-field record gives
            // 3 properties padded with null to 9, more than 9 are kept whole, and records of 3 or
            // fewer fields keep 9 nulls. id and shapeType are left for addChild to set.
            Object[] props = Arrays.copyOfRange(record, 2, record.length - 1, Object[].class);
            obj.property = props.length < 9 ? Arrays.copyOf(props, 9) : props;
        }
        return obj;
    }

    /** Shows the shape on the board and keeps it on the current page. */
    public synchronized void addChild(final String id, String shapeType, whiteboardObj obj) {
        obj.id = id;
        obj.shapeType = shapeType;
        shown.put(id, obj);
        // Out of the page range the shape is still tracked in shown and drawn, but no page keeps
        // it.
        if (currentPage >= 0 && currentPage < pages.length) pages[currentPage].shapes.put(id, obj);
        ui.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread; when isChildExist reports the id, no second view
                // is made, which lets reDrawPage replay shapes already drawn.
                if (whiteboard.isChildExist(id)) return;
                WbImageView view = new WbImageView(whiteboard.getContext(), whiteboard.wbInternalInterface, WhiteboardHandler.this);
                view.id = id;
                whiteboard.addView(view);
            }
        });
    }

    public synchronized void addChildAtPage(whiteboardObj obj, int page) {
        if (page >= 0 && page < pages.length) pages[page].shapes.put(obj.id, obj);
    }

    public synchronized void removeChild(final String id) {
        shown.remove(id);
        removeChildAtPage(id, currentPage);
        ui.post(new Runnable() {
            @Override
            public void run() {
                // Walks backwards so a removal does not shift indexes still to visit, and removes
                // every matching view, not only the first.
                for (int i = whiteboard.getChildCount() - 1; i >= 0; i--) {
                    if (whiteboard.getChildAt(i) instanceof WbImageView && id.equals(((WbImageView) whiteboard.getChildAt(i)).id)) {
                        whiteboard.removeViewAt(i);
                    }
                }
            }
        });
    }

    public synchronized void removeChildAtPage(String id, int page) {
        if (page >= 0 && page < pages.length) pages[page].shapes.remove(id);
    }

    /** Empties the board; the pages keep their shapes. */
    public synchronized void clearWhiteboard() {
        shown.clear();
        ui.post(new Runnable() {
            @Override
            public void run() {
                whiteboard.removeAllViews();
            }
        });
    }

    public synchronized void clearPages() {
        for (Page page : pages) page.shapes.clear();
    }

    /** Shows the shapes kept for the page. */
    public synchronized void reDrawPage(int page) {
        if (page < 0 || page >= pages.length) return;
        isUpdateFinish = false;
        setPageNum(page);
        // Iterates a copy because addChild puts each shape back into this same page map; the flag
        // spans only this loop, and the posted view additions run after it is set back.
        for (whiteboardObj obj : new ArrayList<>(pages[page].shapes.values())) addChild(obj.id, obj.shapeType, obj);
        isUpdateFinish = true;
    }

    @Override
    public void deleteShape(String id) {
        removeChild(id);
    }

    @Override
    public void createShape(WbImageView view, WbItem item) {
    }

    @Override
    public void updateShape(WbImageView view, WbItem item) {
    }

    @Override
    public synchronized void globalUndo() {
        String last = null;
        // The last key of the insertion-ordered map is the newest shown shape: with a, b, c shown,
        // c goes; an empty board does nothing.
        for (String id : shown.keySet()) last = id;
        if (last != null) removeChild(last);
    }

    @Override
    public void clearShapes() {
        clearWhiteboard();
    }
}
