/*
 * Checked exception for a rejected audio name, carrying only a message.
 */
package com.lanvatia.cube.crash;

public class InvalidAudioNameException extends Exception {

	public InvalidAudioNameException(String message) {
		super(message);
	}
}
