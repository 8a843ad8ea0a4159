/*
 * Unit checks of the score converters: one case for each 1x2 outcome and one sum of goals.
 */
package com.api.BetStrat.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void convertFTResultTo1x2() {
		assertEquals("1", Utils.convertFTResultTo1x2("2-1"));
		assertEquals("X", Utils.convertFTResultTo1x2("1-1"));
		// An away win, with the home side on zero goals, maps to "2".
		assertEquals("2", Utils.convertFTResultTo1x2("0-2"));
	}

	@Test
	void convertFTResultToTotalGoals() {
		assertEquals("3", Utils.convertFTResultToTotalGoals("2-1"));
	}
}
