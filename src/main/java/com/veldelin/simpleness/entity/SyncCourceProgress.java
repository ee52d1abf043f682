/*
 * Serializable holder for one progress record: two linked lists of timing data, plus id, uuid,
 * type, isPdf and studyTime. Each value is a public field that also has a plain getter and setter,
 * so callers may use either route.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

public class SyncCourceProgress implements Serializable {
	public LinkedList<Integer> timeList;
	/**
	 * Each element maps Integer to Integer. The setter stores the caller's list reference itself,
	 * so later changes to that list show through here.
	 */
	public LinkedList<Map<Integer, Integer>> allTimeAndId;
	public String uuid;
	public String type;
	public String isPdf;
	public int id;
	public String studyTime;
	
	// time and id set and get
	public LinkedList<Integer> getTimeList() {
		return timeList;
	}
	public void setTimeList(LinkedList<Integer> timeList) {
		this.timeList = timeList;
	}
	public LinkedList<Map<Integer, Integer>> getAllTimeAndId() {
		return allTimeAndId;
	}
	public void setAllTimeAndId(LinkedList<Map<Integer, Integer>> allTimeAndId) {
		this.allTimeAndId = allTimeAndId;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getStudyTime() {
		return studyTime;
	}
	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
	public String getIsPdf() {
		return isPdf;
	}
	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}
	

}
