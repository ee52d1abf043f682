/*
 * Judgment-question group; its class alone marks the type, and it adds no fields.
 */
package com.veldelin.simpleness.exercise;

/**
 * 判断题
 */
public class JudgeExercisesContent extends TopicExercisesContent {
	private static final long serialVersionUID = 1L;

}
