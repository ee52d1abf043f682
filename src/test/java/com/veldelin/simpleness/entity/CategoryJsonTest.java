/*
 * Checks that Gson maps JSON fields onto the two category entity shapes by field name: a flat list
 * under result.list, and a list under dtos.list whose items can nest a children.list of the same
 * kind.
 */
package com.veldelin.simpleness.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** Gson fills the category entities by field name (E13, E14 in endpoints.md). */
public class CategoryJsonTest {

	@Test
	public void gsonFillsTheCategoriesOfBothLevels() {
		// The ids are JSON strings and are read back as strings, while the flags are JSON
		// booleans.
		FirstFloor first = new Gson().fromJson("{\"success\":true,\"id\":\"1\",\"result\":{\"list\":["
				+ "{\"id\":\"3\",\"categoryName\":\"Maths\",\"hasChild\":true,\"isOnline\":true},"
				+ "{\"id\":\"4\",\"categoryName\":\"Old\",\"hasChild\":false,\"isOnline\":false}]}}", FirstFloor.class);
		Category maths = first.result.list.get(0);
		assertEquals("3", maths.id);
		assertEquals("Maths", maths.categoryName);
		assertTrue(maths.hasChild);
		assertTrue(maths.isOnline);
		assertFalse(first.result.list.get(1).isOnline);

		// Only the first item carries a children object. The second omits it, and Gson leaves that
		// field null rather than an empty list, which the last assertion expects.
		OtherFSubCategory sub = new Gson().fromJson("{\"success\":true,\"dtos\":{\"list\":["
				+ "{\"id\":\"31\",\"categoryName\":\"Algebra\",\"hasChild\":true,\"children\":{\"list\":["
				+ "{\"id\":\"311\",\"categoryName\":\"Linear\",\"hasChild\":false}]}},"
				+ "{\"id\":\"32\",\"categoryName\":\"Geometry\",\"hasChild\":false}]}}", OtherFSubCategory.class);
		ThirdF algebra = sub.dtos.list.get(0);
		assertEquals("31", algebra.id);
		assertTrue(algebra.hasChild);
		assertEquals("311", algebra.children.list.get(0).id);
		assertEquals("Linear", algebra.children.list.get(0).categoryName);
		assertNull(sub.dtos.list.get(1).children);
	}
}
