/*
 * One of the user's online schools: numeric id, logo image URL and company name, each with a
 * getter and setter.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 我的网校(机构)
 */
public class MyNetSchoolInfo {

	private int id;
	private String logoUrl;
	private String companyName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

}
