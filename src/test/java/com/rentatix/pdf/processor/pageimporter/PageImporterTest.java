package com.rentatix.pdf.processor.pageimporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.document.pdf.PageProcessorTools;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Page ranges of the page processors: 0 based indices, "all", lists and intervals; the
 * wizards show them 1 based.
 */
class PageImporterTest {

	@Test
	void parsesRanges() {
		assertEquals(Arrays.asList(0, 1, 2, 3), PageImporter.parseRange("all", 4));
		// Indices are 0 based; "1,3-5" expands the interval and keeps the list order.
		assertEquals(Arrays.asList(1, 3, 4, 5), PageImporter.parseRange("1,3-5", 10));
		assertEquals(Arrays.asList(2, 3), PageImporter.parseRange("2-last", 4));
		// An interval past the end is cut to the page count: "0-7" with 2 pages gives 0 and 1.
		assertEquals(Arrays.asList(0, 1), PageImporter.parseRange("0-7", 2));
	}

	@Test
	void convertsBetweenZeroAndOneBased() {
		// Each number is shifted by one; commas and dashes stay as they are.
		assertEquals("1-4,6", PageProcessorTools.convertBase0to1("0-3,5"));
		assertEquals("0-3,5", PageProcessorTools.convertBase1to0("1-4,6"));
	}
}
