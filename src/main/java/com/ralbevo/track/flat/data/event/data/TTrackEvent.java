package com.ralbevo.track.flat.data.event.data;

import java.util.ArrayList;

/** One upload unit: a user's records. */
public class TTrackEvent extends BaseData {
    public String userId = "";
    public int brandId;
    public String deviceId = "";
    public ArrayList<TData> tDatas = new ArrayList<>();
}
