/*
 * Base runnable bound to one Assignment and an optional Engine; each constructor registers the
 * runnable on its assignment through setRunnable, so the assignment can reach it, and subclasses
 * supply poll().
 */
package com.lanvatia.cube;

import com.lanvatia.core.Engine;

/**
 * 任务执行器：登记到所属任务上，任务结束时由 poll() 将其移出队列
 */
public abstract class AssignmentRunnable implements Runnable {

	private final Assignment assignment;
	private final Engine engine;

	public AssignmentRunnable(Assignment assignment) {
		this(assignment, null);
	}

	public AssignmentRunnable(Assignment assignment, Engine engine) {
		this.assignment = assignment;
		this.engine = engine;
		assignment.setRunnable(this);
	}

	public Assignment getAssignment() {
		return assignment;
	}

	public Engine getEngine() {
		return engine;
	}

	public abstract void poll();
}
