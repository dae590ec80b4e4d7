/*
 * Checks that NumberParser expands a comma list with ranges into its integers in order and
 * increments a parsed number. It also rejects text containing non-digits by throwing IOException.
 */
package de.obvara.tools.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Listeners are configured with port lists such as "9100,9200-9202", tried in that order.
 */
class NumberParserTest {

	@Test
	void portListIsExpandedInOrder() throws Exception {
		List<Integer> ports = new ArrayList<>();
		// A space after the comma is allowed, and 9200-9202 yields 9200, 9201 and 9202.
		for (Number n : NumberParser.parseInteger("9100, 9200-9202")) {
			ports.add(n.intValue());
		}
		assertEquals(List.of(9100, 9200, 9201, 9202), ports);
		assertEquals("5", NumberParser.parseInteger("4").increment(1).toString());
		assertThrows(IOException.class, () -> NumberParser.parseInteger("80x"));
	}
}
