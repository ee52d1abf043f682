/*
 * Checks that SpUtils.get returns the type of its default argument (String, boolean or int), and
 * that values stored with put are read back through a later getInstance call.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

	@Test
	public void getReturnsTheDefaultsTypeAndReadsBackWhatPutStored() {
		Context con = RuntimeEnvironment.getApplication();
		SpUtils sp = SpUtils.getInstance(con);
		// Nothing stored yet: each default comes back in its own type.
		String id = sp.get("netschoolId", "-1");
		boolean netStatus = sp.get("netStatus", false);
		int grade = sp.get("showCourseGrade", -1);
		assertEquals("-1", id);
		assertFalse(netStatus);
		assertEquals(-1, grade);

		sp.put("netschoolId", "2212");
		sp.put("netStatus", true);
		sp.put("showCourseGrade", 2);
		// A second getInstance call, so the reads go through whatever instance it returns rather
		// than the reference that stored.
		SpUtils again = SpUtils.getInstance(con);
		assertEquals(2212, Integer.parseInt(again.get("netschoolId", "-1")));
		assertTrue(again.get("netStatus", false));
		assertEquals(2, (int) again.get("showCourseGrade", -1));
	}
}
