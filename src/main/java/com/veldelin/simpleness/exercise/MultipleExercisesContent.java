/*
 * Multiple-choice group; its class alone marks the type, and it adds no fields.
 */
package com.veldelin.simpleness.exercise;

/**
 * 多选题
 */
public class MultipleExercisesContent extends TopicExercisesContent {
	private static final long serialVersionUID = 1L;

}
