/*
 * Single-choice group; its class alone marks the type, and it adds no fields.
 */
package com.veldelin.simpleness.exercise;

/**
 * 单选题
 */
public class SingleExercisesContent extends TopicExercisesContent {
	private static final long serialVersionUID = 1L;

}
