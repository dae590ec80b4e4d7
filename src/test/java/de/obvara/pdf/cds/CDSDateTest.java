/*
 * Builds CDSDate values from COS strings and checks two cases: a well-formed date converts to the
 * expected UTC fields, and a malformed one is accepted at creation.
 */
package de.obvara.pdf.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.pdf.cos.COSString;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * A PDF date read from a file parses on demand: an invalid string fails in toDate.
 */
class CDSDateTest {

	@Test
	void validDateParses() throws ParseException {
		CDSDate date = CDSDate.createFromCOS(COSString.create("D:20240102030405Z"));
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date.toDate());
		assertEquals(2024, calendar.get(Calendar.YEAR));
		// The trailing Z marks UTC, so a UTC calendar reads back the hour 03 from the string.
		assertEquals(3, calendar.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	void invalidDateFailsOnToDate() {
		CDSDate date = CDSDate.createFromCOS(COSString.create("not a date"));
		assertThrows(ParseException.class, date::toDate);
		// format still returns the raw string for a date that does not parse.
		assertEquals("not a date", CDSDate.format(date));
	}
}
