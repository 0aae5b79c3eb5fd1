// Written by hand in the style of flatc 1.12's Java output. Schema (track.fbs):
//   table FTrackEvents { events:[FTrackEvent]; }  root_type FTrackEvents;
//   table FTrackEvent { userId:string; brandId:int; deviceId:string; datas:[FData]; }
//   table FData { pageName:string; startTime:long; endTime:long; events:[FEventItem]; swInfos:[FSWInfo]; }
//   table FEventItem { name:string; action:string; label:string; value:long; time:long; params:string; }
//   table FSWInfo { channel:string; appVersion:string; os:string; osVersion:string; model:string; }
package com.ralbevo.track.flat.event;

import java.nio.*;
import com.google.flatbuffers.*;

@SuppressWarnings("unused")
public final class FTrackEvents extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_1_12_0(); }
  public static FTrackEvents getRootAsFTrackEvents(ByteBuffer _bb) { return getRootAsFTrackEvents(_bb, new FTrackEvents()); }
  public static FTrackEvents getRootAsFTrackEvents(ByteBuffer _bb, FTrackEvents obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FTrackEvents __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public FTrackEvent events(int j) { return events(new FTrackEvent(), j); }
  public FTrackEvent events(FTrackEvent obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int eventsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static int createFTrackEvents(FlatBufferBuilder builder, int eventsOffset) {
    builder.startTable(1);
    FTrackEvents.addEvents(builder, eventsOffset);
    return FTrackEvents.endFTrackEvents(builder);
  }

  public static void startFTrackEvents(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addEvents(FlatBufferBuilder builder, int eventsOffset) { builder.addOffset(0, eventsOffset, 0); }
  public static int createEventsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endFTrackEvents(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void finishFTrackEventsBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
