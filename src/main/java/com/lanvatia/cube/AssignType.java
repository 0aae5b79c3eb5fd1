/*
 * Task kinds Assignment branches on when stopping engines and routing results.
 */
package com.lanvatia.cube;

/**
 * 任务分类
 *
 */
public enum AssignType { 
	score, play, syn
}
