package com.selmelia.sessionroommodule.SharedObjectListener;

/**
 * Whiteboard page changes from the pages shared object.
 */
public interface PagesInterface {
    void pageNumberChange(int pageNumber);

    void updateTotalPageNumber(int totalPageNumber);
}
