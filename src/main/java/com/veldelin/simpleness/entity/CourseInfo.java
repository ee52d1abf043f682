/*
 * Holds one course's details as a mutable serializable bean whose getters and setters store and
 * return each field as given. None of them check values or derive anything, apart from setPrice
 * unboxing its Double. Counts and lengths such as totalLength, studyTimes and commentCnt are kept
 * as text, so any arithmetic needs parsing by the caller. The two nested lists are stored and
 * handed back by reference, and toString prints every field for logging or debugging.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CourseInfo  implements Serializable{

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * CourseInfo data fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String courseTitle;
	private String coursePhoto;
	private String largeCoursePhoto;
	private String owner;
	private String organizationId;
	private String photoUrl;
	private long createTime;
	private String courseType;
	private String totalLength;
	private String studyTimes;
	private String commentCnt;
	/**
	 * canRead and collected use Boolean wrappers rather than primitives, so they stay null until
	 * set. Assigning the getter result to a plain boolean then throws a NullPointerException.
	 */
	private Boolean canRead;
	private Boolean 	collected;
	/**
	 * Primitive, so an unset price reads as 0.0, unlike the Boolean fields, which read as null.
	 */
	private double price;
	private String snapshotId;
	private boolean isExternalLink;
	private boolean isFree;
	private String threewinType;
	private boolean download;
	private String contentTitle;

	/**
	 * The three topic titles and Tags start with a capital letter, so their setters assign the
	 * field without this. They rely on the parameter name differing in case, e.g.
	 * setFTopicTitle(fTopicTitle).
	 */
	private String FTopicTitle;
	private String TTopicTitle;
	private String STopicTitle;
	private String Tags;
	private String description;
	/**
	 * Serializing a CourseInfo also serializes these lists and their elements, which then must be
	 * serializable themselves.
	 */
	private List<ChildrenCourse> childrenCourseLists;
	private LinkedList<CourseContent> courseContentLists;

	public String getLargeCoursePhoto() {
		return largeCoursePhoto;
	}
	public void setLargeCoursePhoto(String largeCoursePhoto) {
		this.largeCoursePhoto = largeCoursePhoto;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	/**
	 * Uses a get prefix although the field is a primitive boolean; it returns false until set.
	 */
	public boolean getDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public String getCoursePhoto() {
		return coursePhoto;
	}
	public void setCoursePhoto(String coursePhoto) {
		this.coursePhoto = coursePhoto;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
	public String getCourseTitle() {
		return courseTitle;
	}
	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public String getTotalLength() {
		return totalLength;
	}
	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public String getStudyTimes() {
		return studyTimes;
	}
	public void setStudyTimes(String studyTimes)  {
		this.studyTimes = studyTimes;
	}
	public String getCommentCnt() {
		return commentCnt;
	}
	public void setCommentCnt(String commentCnt) {
		this.commentCnt = commentCnt;
	}
	public Boolean getCanRead() {
		return canRead;
	}
	public void setCanRead(Boolean canRead) {
		this.canRead = canRead;
	}

	
	public double getPrice() {
		return price;
	}
	/**
	 * Takes a Double but stores it in a primitive double, so the value is unboxed and passing null
	 * throws a NullPointerException; e.g. setPrice(19.9) stores 19.9.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getSnapshotId() {
		return snapshotId;
	}
	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}
	/**
	 * The isExternalLink/setExternalLink pair drops the is prefix from the property name, and
	 * isFree/setFree follows the same pattern.
	 */
	public boolean isExternalLink() {
		return isExternalLink;
	}
	public void setExternalLink(boolean isExternalLink) {
		this.isExternalLink = isExternalLink;
	}
	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;  
	}
	public String getThreewinType() {
		return threewinType;
	}
	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFTopicTitle() {
		return FTopicTitle;
	}
	public void setFTopicTitle(String fTopicTitle) {
		FTopicTitle = fTopicTitle;
	}
	public String getSTopicTitle() {
		return STopicTitle;
	}
	public void setSTopicTitle(String sTopicTitle) {
		STopicTitle = sTopicTitle;
	}
	public String getTTopicTitle() {
		return TTopicTitle;
	}
	public void setTTopicTitle(String tTopicTitle) {
		TTopicTitle = tTopicTitle;
	}
	public String getTags() {
		return Tags;
	}
	public void setTags(String tags) {
		Tags = tags;
	}
	/**
	 * Returns the stored list itself, or null if it was never set, so changes made through the
	 * returned list show up in this object.
	 */
	public List<ChildrenCourse> getChildrenCourseLists() {
		return childrenCourseLists;
	}
	public void setChildrenCourseLists(List<ChildrenCourse> childrenCourseLists) {
		this.childrenCourseLists = childrenCourseLists;
	}
	public LinkedList<CourseContent> getCourseContentLists() {
		return courseContentLists;
	}
	public void setCourseContentLists(LinkedList<CourseContent> courseContentLists) {
		this.courseContentLists = courseContentLists;
	}
	public Boolean getCollected() {
		return collected;
	}
	public void setCollected(Boolean collected) {
		this.collected = collected;
	}
	/**
	 * Builds the text by concatenating all 28 fields in a fixed order; null fields print as "null"
	 * and the two lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "CourseInfo [id=" + id + ", courseTitle=" + courseTitle
				+ ", coursePhoto=" + coursePhoto + ", largeCoursePhoto="
				+ largeCoursePhoto + ", owner=" + owner + ", organizationId="
				+ organizationId + ", photoUrl=" + photoUrl + ", createTime="
				+ createTime + ", courseType=" + courseType + ", totalLength="
				+ totalLength + ", studyTimes=" + studyTimes
				+ ", commentCnt=" + commentCnt + ", canRead="
				+ canRead + ", collected=" + collected + ", price=" + price
				+ ", snapshotId=" + snapshotId + ", isExternalLink="
				+ isExternalLink + ", isFree=" + isFree + ", threewinType="
				+ threewinType + ", download=" + download + ", contentTitle="
				+ contentTitle + ", description=" + description
				+ ", FTopicTitle=" + FTopicTitle + ", TTopicTitle="
				+ TTopicTitle + ", STopicTitle=" + STopicTitle + ", Tags="
				+ Tags + ", childrenCourseLists=" + childrenCourseLists
				+ ", courseContentLists=" + courseContentLists + "]";
	}
	

}
