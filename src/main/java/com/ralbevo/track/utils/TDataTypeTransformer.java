/*
 * Converts a list of TTrackEvent records into one finished FlatBuffer whose root is FTrackEvents.
 * The builder is filled bottom-up. For each event, data() builds every event item and
 * software-info table of each TData, then its FData. Only when all of an event's children exist is
 * the FTrackEvent itself made. The events vector and the root table come last, followed by finish,
 * and the caller reads the bytes from the returned builder.
 */
package com.ralbevo.track.utils;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.gson.Gson;
import com.ralbevo.track.flat.data.event.data.TData;
import com.ralbevo.track.flat.data.event.data.TEventItem;
import com.ralbevo.track.flat.data.event.data.TSWInfo;
import com.ralbevo.track.flat.data.event.data.TTrackEvent;
import com.ralbevo.track.flat.event.FData;
import com.ralbevo.track.flat.event.FEventItem;
import com.ralbevo.track.flat.event.FSWInfo;
import com.ralbevo.track.flat.event.FTrackEvent;
import com.ralbevo.track.flat.event.FTrackEvents;

import java.util.List;

/** The records as one finished FlatBuffer (root FTrackEvents), the collector's upload format. */
public class TDataTypeTransformer {
    private static final Gson GSON = new Gson();

    public static FlatBufferBuilder transformerTrackEventsToFlat(List<TTrackEvent> trackEvents) {
        // 1024 is only the starting capacity; the builder grows as needed.
        FlatBufferBuilder b = new FlatBufferBuilder(1024);
        int[] events = new int[trackEvents.size()];
        for (int i = 0; i < events.length; i++) {
            TTrackEvent e = trackEvents.get(i);
            // e.tDatas, d.events and d.eventExt.swInfos are dereferenced directly; an empty list
            // yields an empty vector, not a missing one.
            int[] datas = new int[e.tDatas.size()];
            for (int j = 0; j < datas.length; j++) {
                datas[j] = data(b, e.tDatas.get(j));
            }
            events[i] = FTrackEvent.createFTrackEvent(b, b.createString(e.userId), e.brandId, b.createString(e.deviceId),
                    FTrackEvent.createDatasVector(b, datas));
        }
        FTrackEvents.finishFTrackEventsBuffer(b, FTrackEvents.createFTrackEvents(b, FTrackEvents.createEventsVector(b, events)));
        return b;
    }

    private static int data(FlatBufferBuilder b, TData d) {
        int[] items = new int[d.events.size()];
        for (int k = 0; k < items.length; k++) {
            TEventItem t = d.events.get(k);
            // params is stored as its Gson JSON text, so a null params becomes the string "null".
            items[k] = FEventItem.createFEventItem(b, b.createString(t.name), b.createString(t.action), b.createString(t.label),
                    t.value, t.time, b.createString(GSON.toJson(t.params)));
        }
        int[] infos = new int[d.eventExt.swInfos.size()];
        for (int k = 0; k < infos.length; k++) {
            TSWInfo s = d.eventExt.swInfos.get(k);
            infos[k] = FSWInfo.createFSWInfo(b, b.createString(s.channel), b.createString(s.appVersion), b.createString(s.os),
                    b.createString(s.osVersion), b.createString(s.model));
        }
        // Both vectors are finished before FData's table is opened, since only one object can be
        // under construction at a time.
        return FData.createFData(b, b.createString(d.pageName), d.startTime, d.endTime,
                FData.createEventsVector(b, items), FData.createSwInfosVector(b, infos));
    }
}
