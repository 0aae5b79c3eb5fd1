package com.ralbevo.track.flat.data.event.data;

import java.util.ArrayList;

/** What goes with a page's events: the app's software info. */
public class TEventExt extends BaseData {
    public ArrayList<TSWInfo> swInfos = new ArrayList<>();
}
