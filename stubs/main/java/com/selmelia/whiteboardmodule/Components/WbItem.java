// Stand-in for the whiteboard module's shape record (its renderer can't be had here).
package com.selmelia.whiteboardmodule.Components;

public class WbItem {
}
