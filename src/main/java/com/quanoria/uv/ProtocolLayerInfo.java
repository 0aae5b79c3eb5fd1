/*
 * Carries a snapshot of traffic counters, stamped with a time: bytes and packets read and written
 * at the protocol layer, plus bytes at the transport layer. All fields are public and mutable, so
 * holders update them directly, and the copy constructor gives an independent snapshot.
 * Constructors that take no timestamp read the current clock.
 */
package com.quanoria.uv;

import java.io.Serializable;

public final class ProtocolLayerInfo implements Serializable {

	/**
	 * Timestamp at which these counters were updated. Specified in milliseconds
	 * according to the definition of java.lang.System.currentTimeMillis
	 * method.
	 */
	public long timestamp;

	/**
	 * Bytes read at protocol layer.
	 */
	public long readBytes;

	/**
	 * Bytes written at protocol layer.
	 */
	public long writtenBytes;

	/**
	 * Packets read at protocol layer.
	 */
	public long readPackets;

	/**
	 * Packets written at protocol layer.
	 */
	public long writtenPackets;

	/**
	 * Bytes read at transport layer.
	 */
	public long transportReadBytes;

	/**
	 * Bytes written at transport layer.
	 */
	public long transportWrittenBytes;

	public ProtocolLayerInfo() {
		// Delegates to the six-counter constructor, so all counters, transport bytes included, are
		// zero and the timestamp is the current time.
		this(0, 0, 0, 0, 0, 0);
	}

	public ProtocolLayerInfo(long readBytes, long writtenBytes,
			long readPackets, long writtenPackets) {
		this.timestamp = System.currentTimeMillis();

		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		this.readPackets = readPackets;
		this.writtenPackets = writtenPackets;

		// Without separate transport figures, transport bytes mirror the protocol bytes; for
		// example, readBytes 500 gives transportReadBytes 500.
		this.transportReadBytes = readBytes;
		this.transportWrittenBytes = writtenBytes;
	}

	public ProtocolLayerInfo(long readBytes, long writtenBytes,
			long readPackets, long writtenPackets, long transportReadBytes,
			long transportWrittenBytes) {
		this.timestamp = System.currentTimeMillis();

		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		this.readPackets = readPackets;
		this.writtenPackets = writtenPackets;

		this.transportReadBytes = transportReadBytes;
		this.transportWrittenBytes = transportWrittenBytes;
	}

	/**
	 * Unlike the other constructors, this one keeps the caller's timestamp instead of reading the
	 * clock.
	 */
	public ProtocolLayerInfo(long timestamp, long readBytes,
			long writtenBytes, long readPackets, long writtenPackets,
			long transportReadBytes, long transportWrittenBytes) {
		this.timestamp = timestamp;

		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		this.readPackets = readPackets;
		this.writtenPackets = writtenPackets;

		this.transportReadBytes = transportReadBytes;
		this.transportWrittenBytes = transportWrittenBytes;
	}

	/**
	 * Copies each field, including the timestamp, so later changes to either object do not affect
	 * the other; a null info throws NullPointerException.
	 */
	public ProtocolLayerInfo(ProtocolLayerInfo info) {
		this.timestamp = info.timestamp;

		this.readBytes = info.readBytes;
		this.writtenBytes = info.writtenBytes;
		this.readPackets = info.readPackets;
		this.writtenPackets = info.writtenPackets;

		this.transportReadBytes = info.transportReadBytes;
		this.transportWrittenBytes = info.transportWrittenBytes;
	}

	@Override
	public String toString() {
		return "ProtocolLayerInfo [time=" + timestamp + ", transport bytes (r/w)="
			+ transportReadBytes + "/" + transportWrittenBytes +
			", protocol bytes (r/w)=" + readBytes + "/" + writtenBytes +
			", packets (r/w)=" + readPackets + "/" + writtenPackets + "]";
	}

}
