/*
 * One Robolectric test writes a course and one of its coursewares into DownloadDao, updates the
 * courseware's sizes and status, and reads everything back through queries keyed by account and by
 * courseware or course id. It also checks that another account sees nothing, and how the two
 * per-course lookups answer once the courseware is deleted.
 */
package com.veldelin.simpleness.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

	@Test
	public void storesACourseAndItsCoursewareAndReadsThemBack() {
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
		dao.addCourseInfo(Collections.singletonList(
				new DownloadTask(7, 2212, "Algebra", "course", 31, 301, "/p.png", 1000L, true)));
		dao.addCoursewareInfo(Collections.singletonList(new DownloadItem(7, 2212, 501, "Lesson 1",
				0, 0, 1, 31, "/sd/501.mp4", 1000L, 3, 1, true)));

		// The updates address the row by account and courseware id as strings, matching the
		// numbers stored above.
		dao.updataTotalSize("7", "501", 4096);
		dao.updataDoneSize("7", "501", 1024);
		dao.updataStatu("7", "501", 0);

		ArrayList<DownloadTask> tasks = dao.getCourseInfos("7", "2212");
		assertEquals(1, tasks.size());
		assertEquals("Algebra", tasks.get(0).getCourseTitle());
		assertTrue(tasks.get(0).isFree());
		DownloadItem item = dao.getCoursewareInfos("7", tasks).get(0).get(0);
		assertEquals(501, item.getCoursewareId());
		assertEquals(4096, item.getCoursewareTotal());
		assertEquals(1024, item.getDoneSize());
		assertEquals(0, item.getDownloadStatu());
		assertTrue(dao.hasCourseInDownload("7", "31"));
		// Same second key but a different account: the query gives an empty list, not null.
		assertTrue(dao.getCourseInfos("8", "2212").isEmpty());

		dao.deleteCourseware("7", "501");
		// After the delete the two per-course checks answer differently, and the test pins down
		// both answers.
		assertFalse(dao.hasCoursewareInCourse("7", "31"));
		assertTrue(dao.hasCoursewareAtCourse("7", "31"));
	}
}
