// Written by hand in the style of flatc 1.12's Java output (schema in FTrackEvents.java).
package com.ralbevo.track.flat.event;

import java.nio.*;
import com.google.flatbuffers.*;

@SuppressWarnings("unused")
public final class FSWInfo extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_1_12_0(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FSWInfo __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Each getter finds its field through vtable slot 4 + 2 × field index (channel, index 0, is slot
   * 4; model, index 4, is slot 12). __offset gives 0 when the field was never written, so an
   * absent string reads as null.
   */
  public String channel() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String appVersion() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String os() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String osVersion() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public String model() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * Every offset must be a string already made with createString on this builder, because nothing
   * else may be built while the table is open.
   */
  public static int createFSWInfo(FlatBufferBuilder builder, int channelOffset, int appVersionOffset, int osOffset, int osVersionOffset, int modelOffset) {
    builder.startTable(5);
    // Fields may be added in any order, since readers reach each one through the vtable.
    FSWInfo.addModel(builder, modelOffset);
    FSWInfo.addOsVersion(builder, osVersionOffset);
    FSWInfo.addOs(builder, osOffset);
    FSWInfo.addAppVersion(builder, appVersionOffset);
    FSWInfo.addChannel(builder, channelOffset);
    return FSWInfo.endFSWInfo(builder);
  }

  public static void startFSWInfo(FlatBufferBuilder builder) { builder.startTable(5); }
  /**
   * 0 is the default: a channelOffset of 0 is not written, and channel() then returns null.
   */
  public static void addChannel(FlatBufferBuilder builder, int channelOffset) { builder.addOffset(0, channelOffset, 0); }
  public static void addAppVersion(FlatBufferBuilder builder, int appVersionOffset) { builder.addOffset(1, appVersionOffset, 0); }
  public static void addOs(FlatBufferBuilder builder, int osOffset) { builder.addOffset(2, osOffset, 0); }
  public static void addOsVersion(FlatBufferBuilder builder, int osVersionOffset) { builder.addOffset(3, osVersionOffset, 0); }
  public static void addModel(FlatBufferBuilder builder, int modelOffset) { builder.addOffset(4, modelOffset, 0); }
  /**
   * Closes the table opened by startTable(5); the returned offset is what FData's swInfos vector
   * holds.
   */
  public static int endFSWInfo(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
