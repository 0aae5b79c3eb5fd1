/*
 * Immutable pair naming a previous word and the word that follows it, both fixed at construction.
 */
package com.lanvatia.cube.pattern;

/**
 * 连读词对：前一个词与后一个词
 */
public class Continue {
	private final String previous;
	private final String next;

	public Continue(String previous, String next) {
		this.previous = previous;
		this.next = next;
	}

	public String getPrevious() {
		return previous;
	}

	public String getNext() {
		return next;
	}
}
