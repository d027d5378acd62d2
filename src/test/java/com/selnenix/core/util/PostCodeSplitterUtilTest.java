/*
 * Checks that PostCodeSplitterUtil upper-cases a postcode and splits it into outward and inward
 * codes, with or without a space.
 */
package com.selnenix.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PostCodeSplitterUtilTest {

	@Test
	public void splitsOutwardAndInwardCodes() {
		PostCodeSplitterUtil spaced = new PostCodeSplitterUtil("sw1a 1aa");
		assertEquals("SW1A", spaced.getOutCode());
		assertEquals("1AA", spaced.getInCode());
		PostCodeSplitterUtil joined = new PostCodeSplitterUtil("M11AE");
		assertEquals("M1", joined.getOutCode());
		assertEquals("1AE", joined.getInCode());
		// Input not shaped like a postcode leaves both parts null.
		PostCodeSplitterUtil invalid = new PostCodeSplitterUtil("12 ABC");
		assertNull(invalid.getOutCode());
		assertNull(invalid.getInCode());
	}
}
