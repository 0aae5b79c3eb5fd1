// Written by hand in the style of flatc 1.12's Java output (schema in FTrackEvents.java).
package com.ralbevo.track.flat.event;

import java.nio.*;
import com.google.flatbuffers.*;

/**
 * Read view over one page record inside a FlatBuffers buffer: accessors find each field through
 * the table's vtable and return the default when it is absent, and the static methods write such a
 * table with a FlatBufferBuilder.
 */
@SuppressWarnings("unused")
public final class FData extends Table {
  /**
   * Links only against a flatbuffers runtime that has the FLATBUFFERS_1_12_0 method.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_1_12_0(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Field slot n sits at vtable offset 4 + 2n, so pageName (slot 0) is at 4 and swInfos (slot 4)
   * is at 12; __offset returns 0 for a field never written.
   */
  public String pageName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public long startTime() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public long endTime() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public FEventItem events(int j) { return events(new FEventItem(), j); }
  /**
   * Element j is a 4-byte offset at the vector start plus j*4, followed to its table; j must be
   * below eventsLength().
   */
  public FEventItem events(FEventItem obj, int j) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int eventsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }
  public FSWInfo swInfos(int j) { return swInfos(new FSWInfo(), j); }
  public FSWInfo swInfos(FSWInfo obj, int j) { int o = __offset(12); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int swInfosLength() { int o = __offset(12); return o != 0 ? __vector_len(o) : 0; }

  public static int createFData(FlatBufferBuilder builder, int pageNameOffset, long startTime, long endTime, int eventsOffset, int swInfosOffset) {
    // The 8-byte longs go in before the 4-byte offsets to reduce alignment padding; the order of
    // the add calls does not change the slots.
    builder.startTable(5);
    FData.addEndTime(builder, endTime);
    FData.addStartTime(builder, startTime);
    FData.addSwInfos(builder, swInfosOffset);
    FData.addEvents(builder, eventsOffset);
    FData.addPageName(builder, pageNameOffset);
    return FData.endFData(builder);
  }

  public static void startFData(FlatBufferBuilder builder) { builder.startTable(5); }
  public static void addPageName(FlatBufferBuilder builder, int pageNameOffset) { builder.addOffset(0, pageNameOffset, 0); }
  /**
   * A value equal to the default 0 is left out unless the builder forces defaults, and the reader
   * returns 0 for it anyway.
   */
  public static void addStartTime(FlatBufferBuilder builder, long startTime) { builder.addLong(1, startTime, 0L); }
  public static void addEndTime(FlatBufferBuilder builder, long endTime) { builder.addLong(2, endTime, 0L); }
  public static void addEvents(FlatBufferBuilder builder, int eventsOffset) { builder.addOffset(3, eventsOffset, 0); }
  /**
   * The builder writes back to front, so the offsets are added from last to first, leaving data[0]
   * as element 0.
   */
  public static int createEventsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addSwInfos(FlatBufferBuilder builder, int swInfosOffset) { builder.addOffset(4, swInfosOffset, 0); }
  public static int createSwInfosVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endFData(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
