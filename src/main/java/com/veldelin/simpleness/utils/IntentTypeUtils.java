/*
 * Collects string key constants for course, snapshot, organisation, item and login ids and a
 * from-collect marker.
 */
package com.veldelin.simpleness.utils;

public class IntentTypeUtils {
	public static final String ASC_COURSE_DETAIL_RESULT = "course_detail_result";
	public static final String ASC_COURSE_ID = "course_id";
	public static final String ASC_SNAPSHOT_ID = "snapshot_id";
	
	public static final String ASC_ORGID = "orgid";
	public static final String ASC_ITEMID = "itemid";
	public static final String ASC_INTENT_LOGIN_ID = "login_id";
	public static final String FROM_COLLECT = "from_collect"; 
	
}
