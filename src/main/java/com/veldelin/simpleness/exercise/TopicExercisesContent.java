/*
 * Serializable group holding every question of one type: a type name plus a LinkedList of
 * ExercisesContent. The single, multiple and judgment subclasses add no fields, so the subclass is
 * what distinguishes the question type.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 一种题型的全部试题, 单选、多选、判断题对象共用
 */
public class TopicExercisesContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;//题型名称
	private LinkedList<ExercisesContent> exercisesContentList;//该题型的试题

	public void setName(String name) {
		this.name = name;
	}
	public LinkedList<ExercisesContent> getExercisesContentList() {
		return exercisesContentList;
	}
	public void setExercisesContentList(LinkedList<ExercisesContent> exercisesContentList) {
		this.exercisesContentList = exercisesContentList;
	}

}
