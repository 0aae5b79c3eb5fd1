// Written by hand in the style of flatc 1.12's Java output (schema in FTrackEvents.java).
package com.ralbevo.track.flat.event;

import java.nio.*;
import com.google.flatbuffers.*;

/**
 * Reads and writes one event table in a FlatBuffers buffer, using the same slot rule as FData:
 * slot n sits at vtable offset 4 + 2n.
 */
@SuppressWarnings("unused")
public final class FEventItem extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_1_12_0(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FEventItem __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String action() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String label() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public long value() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public long time() { int o = __offset(12); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * params is stored as one string, not as a map; when absent it reads as null.
   */
  public String params() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * Passing 0 for a string offset leaves that field out, and its accessor then returns null.
   */
  public static int createFEventItem(FlatBufferBuilder builder, int nameOffset, int actionOffset, int labelOffset, long value, long time, int paramsOffset) {
    builder.startTable(6);
    // The longs go first for alignment, then the offsets; the strings must be built before
    // startTable, since the builder does not allow nested objects.
    FEventItem.addTime(builder, time);
    FEventItem.addValue(builder, value);
    FEventItem.addParams(builder, paramsOffset);
    FEventItem.addLabel(builder, labelOffset);
    FEventItem.addAction(builder, actionOffset);
    FEventItem.addName(builder, nameOffset);
    return FEventItem.endFEventItem(builder);
  }

  public static void startFEventItem(FlatBufferBuilder builder) { builder.startTable(6); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(1, actionOffset, 0); }
  public static void addLabel(FlatBufferBuilder builder, int labelOffset) { builder.addOffset(2, labelOffset, 0); }
  public static void addValue(FlatBufferBuilder builder, long value) { builder.addLong(3, value, 0L); }
  public static void addTime(FlatBufferBuilder builder, long time) { builder.addLong(4, time, 0L); }
  public static void addParams(FlatBufferBuilder builder, int paramsOffset) { builder.addOffset(5, paramsOffset, 0); }
  /**
   * endTable writes the vtable and returns the offset of the table, ready for a parent's events
   * vector or for finish.
   */
  public static int endFEventItem(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
