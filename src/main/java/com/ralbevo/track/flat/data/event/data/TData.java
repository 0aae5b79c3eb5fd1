package com.ralbevo.track.flat.data.event.data;

import java.util.ArrayList;

/** What happened on one page between its start and end. */
public class TData extends BaseData {
    public String pageName = "";
    public long startTime;
    public long endTime;
    public ArrayList<TEventItem> events = new ArrayList<>();
    public TEventExt eventExt = new TEventExt();
}
