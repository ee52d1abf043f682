/*
 * Holds one test paper's summary record: ids for video, snapshot, organisation, course and paper,
 * plus the paper name. It also stores per-type question counts and total scores, the overall count
 * and score, time used and last submit time. Every value is kept as a String, so callers must
 * parse counts and scores before doing arithmetic. The accessors only read and write the fields.
 * toString dumps every field for logging.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;

public class ExercisesName implements Serializable {
	/**
	 * Fixed version id, so a serialized instance can be read back by this class as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier of this record, held as text like every other field.
	 */
	private String id;

	// 视频id (错题：0)
	private String videoid;
	// 快照id (错题：0)
	private String snapshot_id;
	// 机构Id(错题：0)
	private String orgid;
	// 课程Id
	private String itemid;
	// 考试Id
	private String paperid;
	// 考试名称
	private String papername;
	// 单选题 错题：0	
	private String singlecount;
	// 单选题总题分
	private String singlescore;
	// 多选题个数(错题：0)
	private String optionalitycount;
	// 多选题总分
	private String optionalityscore;
	// 判断题个数
	private String judgecount;
	// 判断题总分
	private String judgescore;
	// 阅读题个数(错题：0)
	private String readcount;
	// 总个数
	private String count;
	// 总分
	private String score;
	// 考试使用时间
	private String usetime;
	// 最后提交时间
	private String lastsubmittime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getSnapshot_id() {
		return snapshot_id;
	}

	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getPapername() {
		return papername;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}

	/**
	 * Returns the raw text; null if never set, so numeric parsing by callers must handle both null
	 * and non-numeric values.
	 */
	public String getSinglecount() {
		return singlecount;
	}

	public void setSinglecount(String singlecount) {
		this.singlecount = singlecount;
	}

	public String getSinglescore() {
		return singlescore;
	}

	public void setSinglescore(String singlescore) {
		this.singlescore = singlescore;
	}

	/**
	 * The multiple-choice count is named optionalitycount here, not by its question type.
	 */
	public String getOptionalitycount() {
		return optionalitycount;
	}

	public void setOptionalitycount(String optionalitycount) {
		this.optionalitycount = optionalitycount;
	}

	public String getOptionalityscore() {
		return optionalityscore;
	}

	public void setOptionalityscore(String optionalityscore) {
		this.optionalityscore = optionalityscore;
	}

	public String getJudgecount() {
		return judgecount;
	}

	public void setJudgecount(String judgecount) {
		this.judgecount = judgecount;
	}

	public String getJudgescore() {
		return judgescore;
	}

	public void setJudgescore(String judgescore) {
		this.judgescore = judgescore;
	}

	public String getReadcount() {
		return readcount;
	}

	public void setReadcount(String readcount) {
		this.readcount = readcount;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Time used is stored exactly as received; the class applies no unit or format.
	 */
	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	public String getLastsubmittime() {
		return lastsubmittime;
	}

	public void setLastsubmittime(String lastsubmittime) {
		this.lastsubmittime = lastsubmittime;
	}

	/**
	 * Lists all eighteen fields in declaration order as name=value pairs; null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		return "ExercisesName [id=" + id + ", videoid=" + videoid + ", snapshot_id=" + snapshot_id + ", orgid=" + orgid
				+ ", itemid=" + itemid + ", paperid=" + paperid + ", papername=" + papername + ", singlecount="
				+ singlecount + ", singlescore=" + singlescore + ", optionalitycount=" + optionalitycount
				+ ", optionalityscore=" + optionalityscore + ", judgecount=" + judgecount + ", judgescore=" + judgescore
				+ ", readcount=" + readcount + ", count=" + count + ", score=" + score + ", usetime=" + usetime
				+ ", lastsubmittime=" + lastsubmittime + "]";
	}
}
