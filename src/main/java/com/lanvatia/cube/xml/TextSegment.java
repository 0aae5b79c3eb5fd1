/*
 * Mutable node in a singly linked chain of text pieces, each holding its text, start and end
 * offsets, first and last flags and a link to the next segment. The constructor leaves last false
 * and next null, so toString prints, for example, abc[0,3] true false.
 */
package com.lanvatia.cube.xml;

public class TextSegment {

	private int start;

	private int end;

	private String text;

	private boolean first;

	private boolean last;

	private TextSegment next;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isLast() {
		return last;
	}

	public void setNext(TextSegment next) {
		this.next = next;
	}

	public TextSegment getNext() {
		return next;
	}

	public TextSegment(int start, int end, String text, boolean first) {
		setStart(start);
		setEnd(end);
		setText(text);
		setFirst(first);
	}

	@Override
	public String toString() {
		return text + "[" + start + "," + end + "] " + first + " " + last;
	}

}
