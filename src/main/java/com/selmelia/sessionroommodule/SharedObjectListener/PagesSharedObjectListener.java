/*
 * Follows a shared object holding the whiteboard's page count and current page, and keeps a
 * per-page shared object connected for the page being shown. Sync events are queued on a
 * single-thread executor, which is also passed to the page listener, so page switches and page
 * content updates run one at a time in order. When the current page changes, it closes the old
 * page object, clears the whiteboard, connects a new object named from the prefix and page number,
 * and notifies the pages interface. gotoPage queues a switch from the client side. close detaches
 * the handler and connection, so tasks still queued do nothing.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import android.util.Log;

import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.client.rtmp.SharedObject;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.WhiteboardController.ShapeDrawExecutor;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.Whiteboard;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PagesSharedObjectListener extends ISharedObject.ListenerAdapter {

    private static final String TAG = "sessionroommodule";

    private String prefix;

    private WhiteboardHandler whiteboardHandler;
    private PageSharedObjectListener pageSharedObjectListener;

    private Connection connection;

    /**
     * Static, so each new instance replaces the executor seen through this field everywhere, and
     * close on any instance clears it.
     */
    public static ShapeDrawExecutor shapeDrawExecutor;

    /**
     * The per-page shared object currently connected, or null between pages; only executor tasks
     * replace it.
     */
    private SharedObject _currentPage;

    public int pageCount;
    /**
     * Stays -1 until a current-page change arrives or changePageNum sets it.
     */
    public int pageNumber = -1;
    public int globalPageNumber = -1;

    public Executor executor;

    public PagesSharedObjectListener(Connection connectionSet, Whiteboard whiteboard, WhiteboardHandler whiteboardHandlerSet, String prefixSet) {
        connection = connectionSet;
        prefix = prefixSet;

        whiteboardHandler = whiteboardHandlerSet;

        executor = Executors.newSingleThreadExecutor();

        pageSharedObjectListener = new PageSharedObjectListener(whiteboard, whiteboardHandler, executor);

        shapeDrawExecutor = new ShapeDrawExecutor(connection.netConnection, whiteboardHandler, prefix, this);
    }

    public void close() {
        // Queued tasks check whiteboardHandler and connection, so nulling them makes pending page
        // switches skip their work.
        connection = null;
        whiteboardHandler = null;
        pageSharedObjectListener = null;
        shapeDrawExecutor = null;
    }

    @Override
    public void onSync(ISharedObject so, List<ISharedObject.Change> changes) {
        executor.execute(new PageSync(changes));
    }

    public class connectPage implements Runnable {
        private int pageNum;

        public connectPage(Object pageNumSet) {
            // Unboxing cast; gotoPage passes an int, which autoboxes to Integer.
            pageNum = (int)pageNumSet;
        }

        public void run() {
            if (whiteboardHandler != null) {
                // The old page object is closed before the page check below, so if pageNum differs
                // from pageNumber no page object stays connected afterwards.
                if (_currentPage != null) {
                    try {
                        _currentPage.close();
                        _currentPage = null;
                    }catch (Exception e) {
                        _currentPage = null;
                        if (Connection.DEBUG) Log.d(TAG, "_currentPage close fail!!!");
                    }
                }
                // Connects only when pageNumber already equals the requested page, for example
                // after changePageNum set it before this task ran.
                if (pageNum == pageNumber) {
                    whiteboardHandler.clearWhiteboard();
                    whiteboardHandler.setPageNum(pageNumber);

                    Connection currentConnection = connection;
                    if (currentConnection != null && currentConnection.netConnection != null) {
                        // Page objects are named prefix + "p" + number; for example, prefix
                        // "room_" and page 3 give "room_p3".
                        _currentPage = new SharedObject(prefix + "p" + pageNumber, true);
                        _currentPage.addEventListener(pageSharedObjectListener);
                        _currentPage.connect(currentConnection.netConnection, prefix + "p" + pageNumber);

                    }else {
                        if (Connection.DEBUG) Log.d(TAG, "_currentPage connect fail!!!");
                    }
                    pageNumber = pageNum;
                }

            }
        }
    }

    public class PageSync implements Runnable {
        private List<ISharedObject.Change> changeList;

        public PageSync(List<ISharedObject.Change> changeListSet) {
            changeList = changeListSet;
        }

        public void run() {
            if (whiteboardHandler != null) {
                // Polls every 10 ms until the handler's update flag is set, blocking the executor
                // and every task queued behind it.
                while (!WhiteboardHandler.isUpdateFinish ) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Page count updates are applied only when there is no pageNumArray mapping.
                if (whiteboardHandler.pageNumArray == null){
                    for (ISharedObject.Change change : changeList) {
                        switch (change.code) {
                            case 2:
                                // A change whose attribute begins with 'l' is taken as the total
                                // page count.
                                if (change.attribute.charAt(0) == 'l') {
                                    pageCount = (int) change.newValue;

                                    whiteboardHandler.setNumOfPage(pageCount);

                                    if ((Connection.listenerObject != null) && (Connection.listenerObject.pagesInterface != null)) {
                                        Connection.listenerObject.pagesInterface.updateTotalPageNumber(pageCount);
                                    }
                                }
                                break;
                        }
                    }

                }
                for (ISharedObject.Change change : changeList) {
                    switch (change.code) {
                        case 2:
                            if (change.attribute.charAt(0) == 'c') {
                                // The server's page becomes both the global and the local page
                                // number.
                                globalPageNumber = (int)change.newValue;
                                pageNumber = globalPageNumber;

                                if(whiteboardHandler.pageNumArray != null){
                                    // Looks up this page's position among keys "0", "1" and so on.
                                    // Example: {"0": 4, "1": 7} with page 7 sets pageIndex to 1.
                                    // With no match, pageIndex keeps its old value.
                                    for(int i=0 ; i < whiteboardHandler.pageNumArray.size() ; i++){
                                        if( whiteboardHandler.pageNumArray.get(""+i) == pageNumber){
                                            whiteboardHandler.pageIndex = i;
                                            break;
                                        }
                                    }
                                }

                                if (_currentPage != null) {
                                    try {
                                        _currentPage.close();
                                        _currentPage = null;
                                    }catch (Exception e) {
                                        _currentPage = null;
                                        if (Connection.DEBUG) Log.d(TAG, "_currentPage close fail!!!");
                                    }
                                }
                                whiteboardHandler.clearWhiteboard();
                                whiteboardHandler.setPageNum(pageNumber);

                                Connection currentConnection = connection;
                                if (currentConnection != null && currentConnection.netConnection != null) {
                                    _currentPage = new SharedObject(prefix + "p" + pageNumber, true);
                                    _currentPage.addEventListener(pageSharedObjectListener);
                                    _currentPage.connect(currentConnection.netConnection, prefix + "p" + pageNumber);

                                }else {
                                    if (Connection.DEBUG) Log.d(TAG, "_currentPage connect fail!!!");
                                }

                                if ((Connection.listenerObject != null) && (Connection.listenerObject.pagesInterface != null)) {

                                    if(whiteboardHandler.pageNumArray != null) {
                                        // Listeners get the position in pageNumArray when one
                                        // exists, otherwise the raw page number.
                                        Connection.listenerObject.pagesInterface.pageNumberChange(whiteboardHandler.pageIndex);
                                    } else {
                                        Connection.listenerObject.pagesInterface.pageNumberChange(pageNumber);
                                    }
                                }

                                // Read once, so a close racing in between leaves nothing to check.
                                if (currentConnection != null) {
                                    currentConnection.checkClientServerWhiteboardPageNumber();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    public void gotoPage(int pageNumber) {
        // The switch runs later on the executor, while the listener below is told of the new page
        // at once on the calling thread.
        executor.execute(new connectPage(pageNumber));

        if ((Connection.listenerObject != null) && (Connection.listenerObject.pagesInterface != null)) {
            if(whiteboardHandler.pageNumArray != null) {
                Connection.listenerObject.pagesInterface.pageNumberChange(whiteboardHandler.pageIndex);
            } else {
                Connection.listenerObject.pagesInterface.pageNumberChange(pageNumber);
            }

        }
    }

    /**
     * Sets the page that connectPage will accept; it does not switch pages by itself.
     */
    public void changePageNum(int num){
        this.pageNumber = num;
    }
}
