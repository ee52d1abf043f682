package com.veldelin.simpleness.entity;

public interface Constants {

	String ACTION_CLASS_CREATE_SUCCESS = "ACTION_CLASS_CREATE_SUCCESS";

	String ACTION_CLASS_JOIN_SUCCESS = "ACTION_CLASS_JOIN_SUCCESS";

	String ACTION_CONTACTS_ADD = "ACTION_CONTACTS_ADD";

	String ACTION_COME_NEW_MESSAGE_IN_CHATTING = "ACTION_COME_NEW_MESSAGE_IN_CHATTING";

	String ACTION_CAHT_MSG_CLEAR = "ACTION_CAHT_MSG_CLEAR";

	String ACTION_IGNORE_MESSAGE = "ACTION_IGNORE_MESSAGE";

	/**
	 * Both codes share the 0x0010 high half and differ only in the low bits, so they stay distinct
	 * as int values.
	 */
	static int NETWORK_ERROR = 0x00100001;
	static int COLLECTION_FULL = 0x00100002;

	static String IS_IGNORE="IS_IGNORE";
	/**
	 * IS_IGNORE above holds another string, so values stored under the two keys stay apart.
	 */
	static String CLASS_ID = "CLASSID";
}
