/*
 * Records one courseware download for a user and organization: ids, title, total and downloaded
 * sizes, status, file path, time, authorization number, type, an encryption flag and an error
 * code. An object is built either with the full constructor or with the empty one plus setters.
 * Each accessor stores or returns its field unchanged, with no checks between fields. The class is
 * serializable, so instances can be written and read through Java serialization.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class DownloadItem implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks reading previously serialized DownloadItem
	 * data.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Leaves every int and long field at 0, the strings null and isEncrypt false until setters
	 * run.
	 */
	public DownloadItem(){}
	/**
	 * 用户id
	 */
	private int accountid;

	/**
	 * 机构id
	 */
	private int orgid;

	/**
	 * 课件id
	 */
	private int coursewareId;

	/**
	 * 课件标题
	 */
	private String coursewareTitle;

	/**
	 * 课件大小
	 */
	private long coursewareTotal;

	/**
	 * 已下载大小
	 */
	private long doneSize;

	/**
	 * 下载状态
	 */
	private int downloadStatu;

	/**
	 * 课程的id
	 */
	private int courseId;

	/**
	 * 课件路径
	 */
	private String filePath;
	
	/**
	 * 课件下载时间
	 */
	private long downloadTime;
	/**
	 * 授权码
	 */
	private int authorizeNumber;
	/**
	 * 课件类型
	 */
	private int coursewareType;
	/**
	 * 是否是加密数据，及是否经过校验合格的明文数据
	 */
	private boolean isEncrypt;
	/**
	 * 错误码
	 */
	private int errorCode;
	/**
	 * Copies thirteen of the fourteen fields; errorCode is not a parameter, so it stays 0 until
	 * setErrorCode is called.
	 */
	public DownloadItem(int accountid, int orgid, int coursewareId,
			String coursewareTitle, long coursewareTotal, long doneSize,
			int downloadStatu, int courseId, String filePath,long downloadTime,int authorizeNumber,int coursewareType,boolean isEncrypt) {
		// Calls Object's no-argument constructor, which Java runs implicitly anyway, so it adds no
		// behaviour.
		super();
		this.accountid = accountid;
		this.orgid = orgid;
		this.coursewareId = coursewareId;
		this.coursewareTitle = coursewareTitle;
		this.coursewareTotal = coursewareTotal;
		this.doneSize = doneSize;
		this.downloadStatu = downloadStatu;
		this.courseId = courseId;
		this.filePath = filePath;
		this.downloadTime = downloadTime;
		this.authorizeNumber = authorizeNumber;
		this.coursewareType = coursewareType;
		this.isEncrypt = isEncrypt;
	}
	
	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getOrgid() {
		return orgid;
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getCoursewareTitle() {
		return coursewareTitle;
	}

	public void setCoursewareTitle(String coursewareTitle) {
		this.coursewareTitle = coursewareTitle;
	}

	public long getCoursewareTotal() {
		return coursewareTotal;
	}

	public void setCoursewareTotal(long coursewareTotal) {
		this.coursewareTotal = coursewareTotal;
	}

	public long getDoneSize() {
		return doneSize;
	}

	/**
	 * Stores the value as given; nothing here compares it with coursewareTotal, so keeping
	 * doneSize within the total is up to the caller.
	 */
	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}

	public int getDownloadStatu() {
		return downloadStatu;
	}

	public void setDownloadStatu(int downloadStatu) {
		this.downloadStatu = downloadStatu;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getAuthorizeNumber() {
		return authorizeNumber;
	}

	public void setAuthorizeNumber(int authorizeNumber) {
		this.authorizeNumber = authorizeNumber;
	}

	public int getCoursewareType() {
		return coursewareType;
	}

	public void setCoursewareType(int coursewareType) {
		this.coursewareType = coursewareType;
	}

	/**
	 * The isEncrypt/setEncrypt pair drops the is prefix from the property name, the same style as
	 * isFree/setFree.
	 */
	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	
}
