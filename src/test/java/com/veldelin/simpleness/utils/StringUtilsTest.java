/*
 * Covers StringUtils.toInt's fallback, isEmpty on null and blank input, and the "-_-" separator
 * that StringUtils joins history with and SearchHistoryUtils splits on.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void toIntFallsBackToTheDefaultAndIsEmptyMatchesNullOrBlank() {
		assertEquals(456, StringUtils.toInt("456", -1));
		// "45a" is not a whole integer and null has no value, so both give back the default -1.
		assertEquals(-1, StringUtils.toInt("45a", -1));
		assertEquals(-1, StringUtils.toInt(null, -1));
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty("法律"));
	}

	@Test
	public void searchHistoryIsJoinedWithTheSeparatorThatSearchHistoryUtilsSplitsOn() {
		assertEquals("发动机-_-法律-_-养老",
				StringUtils.stringArrayToStringForSearchHistory(new String[] { "发动机", "法律", "养老" }));

		Context con = RuntimeEnvironment.getApplication();
		SearchHistoryUtils.saveSearchHistoryToSP(con, "养老", "user");
		SearchHistoryUtils.saveSearchHistoryToSP(con, "法律", "user");
		SearchHistoryUtils.saveSearchHistoryToSP(con, "发动机", "user");
		// Saving "法律" again neither duplicates nor moves it. First-time saves come back newest
		// first: 发动机 (third), 法律 (second), 养老 (first).
		SearchHistoryUtils.saveSearchHistoryToSP(con, "法律", "user");
		assertArrayEquals(new String[] { "发动机", "法律", "养老" },
				SearchHistoryUtils.getSearchHistoryFromSP(con, "user"));
	}
}
