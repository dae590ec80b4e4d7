/*
 * Declares a three-item enumeration and checks, through its shared meta object, lookup by id, the
 * fallback for an unknown id, the minimum, and comparison by declaration order.
 */
package de.obvara.tools.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Enumerations find their items by id, fall back to the marked default and order by declaration.
 */
class EnumMetaTest {

	static class Level extends EnumItem {
		/**
		 * Set up before the items. The test expects all three items created below to be listed
		 * here, with LOW as the minimum.
		 */
		static final EnumMeta<Level> META = getMeta(Level.class);

		static final Level LOW = new Level("low");

		static final Level MID = new Level("mid");

		static final Level HIGH = new Level("high");

		static {
			MID.setDefault();
		}

		Level(String id) {
			super(id);
		}
	}

	@Test
	void lookupDefaultAndOrder() {
		assertSame(Level.HIGH, Level.META.getItem("high"));
		assertSame(Level.MID, Level.META.getItemOrDefault("unknown"));
		assertSame(Level.LOW, Level.META.getMin());
		assertTrue(Level.HIGH.compareTo(Level.LOW) > 0);
		assertEquals(3, Level.META.getItems().length);
	}
}
