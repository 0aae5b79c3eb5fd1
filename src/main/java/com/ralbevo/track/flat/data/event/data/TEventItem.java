package com.ralbevo.track.flat.data.event.data;

import java.util.HashMap;

/** One event: a name with an action, label and value, or with named parameters. */
public class TEventItem extends BaseData {
    public String name = "";
    public String action = "";
    public String label = "";
    public long value;
    public long time;
    public HashMap<String, String> params = new HashMap<>();
}
