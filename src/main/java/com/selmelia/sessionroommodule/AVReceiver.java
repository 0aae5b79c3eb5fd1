/*
 * Receives audio, video and FLV packets through the IVideo callbacks and feeds them to a
 * StreamPlayer. Each callback hands its packet to a single-thread executor, so packets are
 * processed one at a time in arrival order. Timestamps are either taken from the packet or, when
 * it carries -1, built up by adding its relative time, and useGlobalTimestamp makes audio and
 * video share one running clock. When doReconnect is set, the first processed packet starts a
 * watchdog thread that asks for a fresh login if packets stop for over five seconds.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;
import android.view.SurfaceView;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;
import com.selmelia.sessionroommodule.AudioVideoDecode.StreamPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AVReceiver implements IVideo{

	/**
	 * Gate for all three packet callbacks; once false, new packets are not queued and the watchdog
	 * loop ends.
	 */
	public boolean isPlaying = true;

	private StreamPlayer streamPlayer;

	private long globalTimestamp = 0;

	private long audioTimestamp = 0;
	private long videoTimestamp = 0;
	private Executor executor = Executors.newSingleThreadExecutor();

	private Thread timer = null;		//timer detect if packet has not received over 5 seconds, call reconnect
	/**
	 * Milliseconds since the last processed packet, counted up by the watchdog in 200 ms steps and
	 * reset to 0 by every packet.
	 */
	private long counter = 0;
	private boolean doReconnect = false;

	private boolean useGlobalTimestamp = false;

	private long audioReceiveTime;

	public AVReceiver() {
		// Raises the priority of the thread that constructs the receiver, not of the executor or
		// watchdog threads.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		streamPlayer = new StreamPlayer();
	}

	public AVReceiver(boolean doReconnect, boolean useGlobalTimestamp) {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		streamPlayer = new StreamPlayer();

		this.doReconnect = doReconnect;
		this.useGlobalTimestamp = useGlobalTimestamp;
	}

	public void attachVideoView(SurfaceView surface) {
		if (streamPlayer != null)
			streamPlayer.attachVideoView(surface);
	}

	public float getGain() {
		if (streamPlayer.audioDecoder != null)
			return streamPlayer.audioDecoder.getGain();
		else
			return 1.0f;
	}

	public void setGain(float gain) {
		if (streamPlayer.audioDecoder != null)
			streamPlayer.audioDecoder.setGain(gain);
	}

	public int getGainLevel() {
		if (streamPlayer.audioDecoder != null)
			return streamPlayer.audioDecoder.getGainLevel();
		else
			return 5;
	}

	public void setGainLevel(int level) {
		if (streamPlayer.audioDecoder != null)
			streamPlayer.audioDecoder.setGainLevel(level);
	}

	/**
	 * True when an audio callback came within the last 3000 ms. audioReceiveTime is stamped even
	 * while isPlaying is false, and it starts at 0, so this is false before the first audio
	 * packet.
	 */
	public boolean isAudioDataReceived() {
		return (System.currentTimeMillis() - audioReceiveTime < 3000);
	}

	public boolean isAudioDataDecoding() {
		// Like the gain methods, this checks audioDecoder for null first.
		if (streamPlayer.audioDecoder != null)
			return streamPlayer.audioDecoder.isDecoding();
		else
			return false;
	}

	public int getAudioSampleRate() {
		if (streamPlayer.audioDecoder != null)
			return streamPlayer.audioDecoder.sampleRate;
		else
			return 0;
	}

	/**
	 * Buffer, byte-count, frame-rate and delay queries are not tracked here and report 0; clear,
	 * clearPlayBuffer and reset do nothing.
	 */
	@Override
	public double bufferLength() {
		return 0;
	}

	@Override
	public void clear() {

	}

	@Override
	public void clearPlayBuffer() {

	}

	@Override
	public long bytesLoaded() {
		return 0;
	}

	@Override
	public long bytesTotal() {
		return 0;
	}

	@Override
	public double fps() {
		return 0;
	}

	@Override
	public double liveDelay() {
		return 0;
	}

	@Override
	public void reset() {

	}

	@Override
	public double time() {
		if (streamPlayer != null)
			return streamPlayer.audioTimestamp;
		return 0;
	}

	@Override
	public void onAudioData(final MediaData mediaData) {
		audioReceiveTime = System.currentTimeMillis();
		if (isPlaying) {
			try {
				// Any exception thrown while queueing is swallowed, so that packet is simply
				// dropped.
				executor.execute(new Runnable() {

					@Override
					public void run() {
						if (doReconnect && timer == null)
							setDoReconnect();
						counter = 0;
						// A timestamp of -1 marks a relative packet; for example, after an
						// absolute 1000, packets with rtime 40 and 40 give 1040 and then 1080.
						if (mediaData.timestamp != -1) {
							globalTimestamp = mediaData.timestamp;
							audioTimestamp = mediaData.timestamp;
						} else {
							globalTimestamp = globalTimestamp + mediaData.rtime;
							audioTimestamp = audioTimestamp + mediaData.rtime;
						}
						if (useGlobalTimestamp)
							audioTimestamp = globalTimestamp;
						streamPlayer.addAudioData(mediaData, 0, audioTimestamp);
						if (Connection.DEBUG_STREAMING)
							Log.d("sessionroommodule", "[onAudioData] " + streamPlayer.publishName + ": " + audioTimestamp + " timestamp " + mediaData.timestamp + " rtime " + mediaData.rtime);
					}
				});
			}catch(Exception e){}
		}

	}

	@Override
	public void onCuePoint(Object arg0) {

	}

	@Override
	public void onFlvData(final MediaData mediaData) {
		if (isPlaying) {
			try {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						if (doReconnect && timer == null)
							setDoReconnect();
						counter = 0;
						parseFLVData(mediaData);
					}
				});
			}catch(Exception e){}
		}

	}

	@Override
	public void onMetaData(Object arg0) {

	}

	@Override
	public void onSetDataFrame(String arg0, Object arg1) {

	}

	@Override
	public void onVideoData(final MediaData mediaData) {
		if (isPlaying) {
			try {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						if (doReconnect && timer == null)
							setDoReconnect();
						counter = 0;

						if (mediaData.timestamp != -1) {
							globalTimestamp = mediaData.timestamp;
							videoTimestamp = mediaData.timestamp;
						} else {
							globalTimestamp = globalTimestamp + mediaData.rtime;
							videoTimestamp = videoTimestamp + mediaData.rtime;
						}
						if (useGlobalTimestamp)
							videoTimestamp = globalTimestamp;
						streamPlayer.addVideoData(mediaData, 0, videoTimestamp);
						if (Connection.DEBUG_STREAMING)
							Log.d("sessionroommodule", "[onVideoData] " + streamPlayer.publishName + ": " + videoTimestamp + " timestamp " + mediaData.timestamp + " rtime " + mediaData.rtime);
					}
				});
			}catch(Exception e){}
		}

	}

	/**
	 * Stops playback and waits up to 2000 ms for the watchdog to leave its loop before releasing
	 * the player; isPlaying is cleared here only when a watchdog was started.
	 */
	public void release() {
		if (timer != null) {
			try {
				isPlaying = false;
				counter = 0;
				timer.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (streamPlayer != null)
			streamPlayer.release();
	}

	/**
	 * Stops new packets from being queued and then clears the player's buffer.
	 */
	public void clearBuffer() {
		isPlaying = false;
		if (streamPlayer != null)
			streamPlayer.clearBuffer();
	}

	/**
	 * The loop wakes every 200 ms, so with no packets the counter passes 5000 on the 26th tick,
	 * about 5.2 s. It resets and calls reLoginFromSvr only when a remote control interface is
	 * registered; otherwise it keeps counting. After one re-login it exits, and since timer stays
	 * non-null, no new watchdog starts for this receiver.
	 */
	private synchronized void setDoReconnect() {
		Log.d("sessionroommodule", "setDoReconnect");
		timer = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isPlaying) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					counter += 200;
					if (counter > 5000) {
						if (Connection.listenerObject.remoteControlInterface != null) {
							counter = 0;
							if (Connection.DEBUG) Log.d("sessionroommodule", "No packet over 5 seconds, reconnect!");
							Connection.listenerObject.remoteControlInterface.reLoginFromSvr();
							break;
						}
					}
				}
			}
		}, "DoReconnect Timer");

		timer.start();
	}

	/**
	 * Walks a buffer of FLV tags. Each tag has an 11-byte header with the type in byte 0, a 3-byte
	 * big-endian payload size in bytes 1 to 3 and a 24-bit timestamp in bytes 4 to 6, followed by
	 * the payload and a 4-byte previous-tag size. Type 0x08 goes to the audio path and 0x09 to the
	 * video path, and other types are skipped. Tag timestamps are used as absolute values whatever
	 * useGlobalTimestamp says.
	 */
	private void parseFLVData(MediaData mediaData) {
		try {
			int index = 0;
			InputStream inputstream = mediaData.read();
			byte[] data = new byte[inputstream.available()];
			inputstream.read(data);
			while (index < data.length && isPlaying) {
				// A header or payload that runs past the buffer ends parsing and drops the rest of
				// this packet.
				if (data.length < index + 11) {
					if (Connection.DEBUG) Log.d("sessionroommodule", "Error av packet.");
					return;
				}
				byte type = data[index];
				// For example, size bytes 0x00 0x01 0x00 give 256, so this tag takes up 256 + 15 =
				// 271 bytes.
				int dataSize = ((data[index+1] & 0xff) << 16) + ((data[index+2] & 0xff) << 8)
						+ (data[index+3] & 0xff);
				if (dataSize > 0) {
					long timestamp = ((data[index+4] & 0xff) << 16) + ((data[index+5] & 0xff) << 8)
							+ (data[index+6] & 0xff);

					byte[] inputData = new byte[dataSize];
					if (data.length < index + dataSize + 11) {
						if (Connection.DEBUG) Log.d("sessionroommodule", "Error av packet.");
						return;
					}
					System.arraycopy(data, index + 11, inputData, 0, dataSize);
					// 11-byte tag header + payload + 4-byte previous tag size
					index += dataSize + 11 + 4;
					if (type == 0x08) {
						globalTimestamp = timestamp;
						audioTimestamp = timestamp;

						MediaDataByteArray mediaDataByteArray = new MediaDataByteArray(0, audioTimestamp, new ByteArray(inputData));

						streamPlayer.addAudioData(mediaDataByteArray, 0, audioTimestamp);
						if (Connection.DEBUG_STREAMING)
							Log.d("sessionroommodule", "[onFlvData] audioTimestamp " + streamPlayer.publishName + ": " + audioTimestamp);
					} else if (type == 0x09) {
						globalTimestamp = timestamp;
						videoTimestamp = timestamp;
						MediaDataByteArray mediaDataByteArray = new MediaDataByteArray(0, videoTimestamp, new ByteArray(inputData));

						streamPlayer.addVideoData(mediaDataByteArray, 0, videoTimestamp);
						if (Connection.DEBUG_STREAMING)
							Log.d("sessionroommodule", "[onFlvData] videoTimestamp " + streamPlayer.publishName + ": " + videoTimestamp);
					}
				} else {
					// empty tag: skip header and previous tag size
					index += 11 + 4;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


}
