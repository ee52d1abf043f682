/*
 * Feeds hand-written JSON bodies to the static parsers of JsonParse and checks both the fields
 * they fill and how each reacts to bad input: getNetSchoolList and MyclassInfo fall back to an
 * empty list, getFenlei and getFenlei2 return null, and CourseTestInfoJson throws. Bodies are
 * written with single quotes and turned into real JSON by JsonUtilTest.json, so any string edit
 * made on them must search for the double-quoted form. The exam body and its checks come from
 * JsonUtilTest, which holds this parser to the same expectations as JsonUtil's.
 */
package com.veldelin.simpleness.http;

import static com.veldelin.simpleness.utils.JsonUtilTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.utils.JsonUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The org.json parsers of the school picker, the custom-course categories and the exercises. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

	/**
	 * Two schools with the recommendation flag off; the tests below derive their other bodies from
	 * it by string replacement.
	 */
	private static final String SCHOOLS = json("{'isRecommend':false,'result':{'list':["
			+ "{'id':12,'logoUrl':'/logo12.png','companyName':'North School'},"
			+ "{'id':13,'logoUrl':'/logo13.png','companyName':'South School'}]}}");

	@Test
	public void getNetSchoolListReadsTheUsersSchools() {
		List<MyNetSchoolInfo> schools = JsonParse.getNetSchoolList(SCHOOLS);
		assertEquals(2, schools.size());
		assertEquals(12, schools.get(0).getId());
		assertEquals("/logo12.png", schools.get(0).getLogoUrl());
		assertEquals("South School", schools.get(1).getCompanyName());
	}

	@Test
	public void getNetSchoolListIsEmptyForRecommendationsAndBadBodies() {
		// Turning the flag on yields no schools even though the list is still there; the empty
		// body, and a body without the flag whose entry has only an id, also give an empty list
		// rather than an exception.
		assertTrue(JsonParse.getNetSchoolList(SCHOOLS.replace("\"isRecommend\":false", "\"isRecommend\":true")).isEmpty());
		assertTrue(JsonParse.getNetSchoolList("").isEmpty());
		assertTrue(JsonParse.getNetSchoolList(json("{'result':{'list':[{'id':12}]}}")).isEmpty());
	}

	@Test
	public void myclassInfoReadsTheCoursesAndIsEmptyWithoutAResult() {
		List<Myclass> courses = JsonParse.MyclassInfo(json("{'result':{'list':[{'courseId':31,'courseTitle':'Algebra'}]}}"));
		assertEquals(1, courses.size());
		assertEquals("Algebra", courses.get(0).courseTitle);
		// A body without result gives an empty list, not null.
		assertTrue(JsonParse.MyclassInfo(json("{'success':false}")).isEmpty());
	}

	private static final String CATEGORIES = json("{'result':{'list':["
			+ "{'categoryId':4,'categoryName':'Languages','hasChildren':true},"
			+ "{'categoryId':5,'categoryName':'Sports','hasChildren':false}]}}");

	@Test
	public void getFenleiPutsAllFirstAndGivesEachGroupAnEmptyChildList() {
		List<CustomerDingzhifeilei> groups = JsonParse.getFenlei(CATEGORIES);
		// Two categories become three groups, because an entry with id 0, hasChildren false and
		// the fixed first label is put in front.
		assertEquals(3, groups.size());
		assertEquals(0, groups.get(0).categoryId);
		assertEquals("全部", groups.get(0).categoryName);
		assertFalse(groups.get(0).hasChildren);
		assertEquals(4, groups.get(1).categoryId);
		assertEquals("Languages", groups.get(1).categoryName);
		assertTrue(groups.get(1).hasChildren);
		for (CustomerDingzhifeilei group : groups) {
			assertTrue(group.getDingzhifenleis().isEmpty());
		}

		// getFenlei2 applies the same rule to the flat list, so the second category of the body
		// lands at index 2.
		List<Dingzhifenlei> children = JsonParse.getFenlei2(CATEGORIES);
		assertEquals(3, children.size());
		assertEquals("全部", children.get(0).categoryName);
		assertEquals(5, children.get(2).categoryId);
		assertFalse(children.get(2).hasChildren);
	}

	@Test
	public void getFenleiGivesNullForBadBodies() {
		// Dropping hasChildren from one entry is enough for null: a missing key does not leave a
		// partial list.
		String noFlag = CATEGORIES.replace(",\"hasChildren\":false", "");
		for (String bad : new String[] { "", "{}", noFlag }) {
			assertNull(JsonParse.getFenlei(bad));
			assertNull(JsonParse.getFenlei2(bad));
		}
	}

	@Test
	public void courseTestInfoJsonKeepsTheTextOnlyQuestionsPerType() throws Exception {
		JsonUtilTest.assertPaper(JsonParse.CourseTestInfoJson(JsonUtilTest.PAPER));
	}

	@Test
	public void courseTestInfoJsonThrowsOnBadBodies() {
		for (String bad : new String[] { "", "{}", json("{'result':{'id':'r9'}}"),
				JsonUtilTest.PAPER.replace("\"audioName\":null,", "") }) {
			try {
				JsonParse.CourseTestInfoJson(bad);
				fail("no exception for " + bad);
			} catch (Exception expected) {
			}
		}
	}
}
