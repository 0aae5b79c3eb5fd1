/*
 * Converts 16-bit PCM samples between byte and short arrays: bytesToShorts reads big-endian pairs,
 * shortsToBytes writes little-endian, and both return null for null or empty input.
 */
package com.lanvatia.cube.util;

/**
 * PCM字节数组转换类
 * 
 * 将字节数组转换为Short数组，单个Short值处理起来更方便
 * 字节数组按大端字节序转换为短整型数组</p>
 *
 */
public class PcmConverter {
	
	public static short[] bytesToShorts(byte[] bytes){
		
		short[] rst = null;
		if(bytes == null || bytes.length<=0){
			return rst;
		}
		
		int len = bytes.length;
		if(len % 2 == 0){
			rst = new short[len >> 1];
			for (int i = 0; i < len; i+=2) {
				rst[i >> 1] = (short) ((bytes[i]<<8)+(bytes[i+1] & 0xff));	//BigEndian  
			}
		}else{
			rst = new short[(len >> 1)+1];
			for (int i = 0; i < len; i+=2) {
				// For odd lengths, the last byte becomes a high byte with a zero low byte, so
				// [0x01,0x02,0x03] gives [0x0102, 0x0300].
				rst[i >> 1] = (short) ((bytes[i]<<8)+(i+1 < len?(bytes[i+1] & 0xff):0));	//BigEndian  
			}
		}
		
		return rst;
	}
	
	
	/**
	 * short转换为byte，按小端字节序输出。
	 */
	public static byte[] shortsToBytes(short[] src){
		byte rst[] = null;
		if(src != null){
			int len = src.length;
			if(len>0){
				rst = new byte[len << 1];
				for (int i = 0; i < len; i++) {
					rst[i << 1] = (byte)(src[i] & 0x00FF);
					rst[(i << 1) + 1] = (byte)((src[i] & 0xFF00) >> 8);
				}
			}
		}
		return rst;
	}
	
}
