/*
 * Checks that findClass resolves lower-case array aliases to array classes.
 */
package org.torrirex.utilities.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClassUtilitiesTest {

	@Test
	void arrayAliasesResolve() throws Exception {
		// "int[]" maps to the boxed Integer[] rather than int[], and "string[]" and "object[]" map
		// to java.lang arrays.
		assertEquals(Integer[].class, ClassUtilities.findClass("int[]"));
		assertEquals(String[].class, ClassUtilities.findClass("string[]"));
		assertEquals(Object[].class, ClassUtilities.findClass("object[]"));
	}
}
