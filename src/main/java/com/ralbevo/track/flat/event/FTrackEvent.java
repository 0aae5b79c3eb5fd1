// Written by hand in the style of flatc 1.12's Java output (schema in FTrackEvents.java).
package com.ralbevo.track.flat.event;

import java.nio.*;
import com.google.flatbuffers.*;

@SuppressWarnings("unused")
public final class FTrackEvent extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_1_12_0(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FTrackEvent __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String userId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * addBrandId passes 0 as the default, so a brandId of 0 is not stored and reads back as 0, just
   * like an absent one.
   */
  public int brandId() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String deviceId() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public FData datas(int j) { return datas(new FData(), j); }
  /**
   * Element j is a 4-byte offset at __vector(o) + j * 4, which __indirect follows to the FData
   * table. Passing obj lets a loop reuse one reader instead of allocating a new one each time.
   * Returns null when no datas vector exists.
   */
  public FData datas(FData obj, int j) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * 0 when the vector is absent, so a loop up to datasLength runs no times.
   */
  public int datasLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

  /**
   * The strings and the datas vector must be created before this call, as nothing else can be
   * built while the table is open.
   */
  public static int createFTrackEvent(FlatBufferBuilder builder, int userIdOffset, int brandId, int deviceIdOffset, int datasOffset) {
    builder.startTable(4);
    FTrackEvent.addDatas(builder, datasOffset);
    FTrackEvent.addDeviceId(builder, deviceIdOffset);
    FTrackEvent.addBrandId(builder, brandId);
    FTrackEvent.addUserId(builder, userIdOffset);
    return FTrackEvent.endFTrackEvent(builder);
  }

  public static void startFTrackEvent(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addUserId(FlatBufferBuilder builder, int userIdOffset) { builder.addOffset(0, userIdOffset, 0); }
  public static void addBrandId(FlatBufferBuilder builder, int brandId) { builder.addInt(1, brandId, 0); }
  public static void addDeviceId(FlatBufferBuilder builder, int deviceIdOffset) { builder.addOffset(2, deviceIdOffset, 0); }
  public static void addDatas(FlatBufferBuilder builder, int datasOffset) { builder.addOffset(3, datasOffset, 0); }
  /**
   * Pushes from last to first because the builder fills backwards, which leaves data[0] as element
   * 0; each entry is an FData offset from this builder.
   */
  public static int createDatasVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endFTrackEvent(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
