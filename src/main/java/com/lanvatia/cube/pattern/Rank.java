/*
 * Scoring scales; rank100 is the only one, and rank() returns 100.
 */
package com.lanvatia.cube.pattern;

/**
 * 打分的分制
 */
public enum Rank {
	rank100(100);

	private final int rank;

	Rank(int rank) {
		this.rank = rank;
	}

	public int rank() {
		return rank;
	}
}
