/*
 * Reports the phone type key as a constant true, with no checks.
 */
package com.veldelin.simpleness.utils;

public class PhoneTypeUtils {
	public static boolean getPhoneTypeKey() {
		return true;
	}
}
