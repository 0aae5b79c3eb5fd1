/*
 * Callbacks for whiteboard shape changes: create and update carry the image view and the item,
 * while delete takes only the item id.
 */
package com.selmelia.whiteboardmodule;

import com.selmelia.whiteboardmodule.Components.WbImageView;
import com.selmelia.whiteboardmodule.Components.WbItem;

public interface WBEventInterface {

    void deleteShape(String mWbItemId);

    void createShape(WbImageView mWbImageView,WbItem mWbItem);

    void updateShape(WbImageView mWbImageView, WbItem mWbItem);

    void globalUndo();// undo all newest draw

    void clearShapes();// clear whiteboard

}
