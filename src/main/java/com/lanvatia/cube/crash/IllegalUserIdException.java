/*
 * Unchecked argument error with a fixed message for an empty userId in native mode.
 */
package com.lanvatia.cube.crash;

public class IllegalUserIdException extends IllegalArgumentException {

	public IllegalUserIdException() {
		super("userId must not be empty in native mode.");
	}
}
