/*
 * Two build kinds; parse accepts only an exact constant name such as "release", and Enum.valueOf
 * throws IllegalArgumentException for any other.
 */
package com.lanvatia.cube.util;

public enum BuildType{
	debug,release;
	
	public static BuildType parse(String name){
		return Enum.valueOf(BuildType.class, name);
	}
	
}
