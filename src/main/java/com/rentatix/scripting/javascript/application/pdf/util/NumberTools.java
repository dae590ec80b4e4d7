/*
 * Parses and formats numbers that may use either ',' or '.' as the decimal separator. Four shared
 * DecimalFormats are indexed by style: 0 has ',' grouping and '.' decimals, 1 is the same without
 * grouping, 2 has '.' grouping and ',' decimals, and 3 is that without grouping. makeNumber and
 * isNumber use the same rule: whichever separator comes last is the decimal one.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberTools {

	/**
	 * Built from the default locale; only the two separators are overwritten, so other symbols
	 * such as the minus sign stay locale-specific.
	 */
	public static final DecimalFormatSymbols dotComma = new DecimalFormatSymbols();

	public static final DecimalFormatSymbols commaDot = new DecimalFormatSymbols();

	public static final DecimalFormat[] numberFormat = new DecimalFormat[4];

	static {
		commaDot.setGroupingSeparator(',');
		commaDot.setDecimalSeparator('.');
		dotComma.setGroupingSeparator('.');
		dotComma.setDecimalSeparator(',');

		numberFormat[0] = new DecimalFormat("#,###.##");
		numberFormat[0].setGroupingUsed(true);
		numberFormat[0].setDecimalFormatSymbols(commaDot);
		numberFormat[1] = new DecimalFormat("#,###.##");
		numberFormat[1].setGroupingUsed(false);
		numberFormat[1].setDecimalFormatSymbols(commaDot);
		numberFormat[2] = new DecimalFormat("#,###.##");
		numberFormat[2].setGroupingUsed(true);
		numberFormat[2].setDecimalFormatSymbols(dotComma);
		numberFormat[3] = new DecimalFormat("#,###.##");
		numberFormat[3].setGroupingUsed(false);
		numberFormat[3].setDecimalFormatSymbols(dotComma);
	}

	/**
	 * s must be 0–3 or the array access throws; each call resets the shared format's fraction
	 * digits and rounding, e.g. ("1234.5", 0, 2) gives "1,234.50" and ("1234.5", 2, 2) gives
	 * "1.234,50".
	 */
	public static String formatNumber(Object n, int s, int d) {
		DecimalFormat df = numberFormat[s];
		df.setMinimumFractionDigits(d);
		df.setMaximumFractionDigits(d);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(makeNumber(n));
	}

	/**
	 * Numbers pass at once; any other value must contain only digits, '.', ',' and '-' and then
	 * parse, so "1.000,5" is true, while "1e3", "--1" and null (which becomes "null") are false.
	 */
	public static boolean isNumber(Object obj) {
		if (obj instanceof Number)
			return true;
		String sval = String.valueOf(obj);
		if (!NumberTools.matchesNumberPattern(sval))
			return false;
		try {
			int dot = sval.lastIndexOf('.');
			int komma = sval.lastIndexOf(',');
			if (komma >= 0) {
				if (dot >= 0) {
					// could be 1.000,00 or 1,000.00
					if (dot > komma) {
						@SuppressWarnings("unused")
						double dval = Double.parseDouble(sval.replace(",", ""));
					} else {
						@SuppressWarnings("unused")
						double dval = Double.parseDouble(sval.replaceAll("\\.",
								"").replace(',', '.'));
					}
				} else {
					// only komma
					@SuppressWarnings("unused")
					double dval = Double.parseDouble(sval.replace(',', '.'));
				}
			} else {
				// only dot or no dot
				@SuppressWarnings("unused")
				double dval = Double.parseDouble(sval);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Null and unparseable input both give 0. The later of '.' and ',' is the decimal separator:
	 * "1.000,5" gives 1000.5 and "1,000.5" gives 1000.5 with its commas removed.
	 */
	public static double makeNumber(Object with) {
		if (with == null)
			return 0;
		if (with instanceof Number)
			return ((Number) with).doubleValue();
		String sval = String.valueOf(with);
		try {
			int dot = sval.lastIndexOf('.');
			int komma = sval.lastIndexOf(',');
			// With only commas, every comma becomes '.', so "3,5" gives 3.5, "1,000" gives 1.0,
			// and "1,000,000" fails to parse and gives 0.
			if (komma >= 0) {
				if (dot >= 0) {
					// could be 1.000,00 or 1,000.00
					if (dot > komma) {
						return Double.parseDouble(sval.replace(",", ""));
					} else {
						double dval = Double.parseDouble(sval.replaceAll("\\.",
								"").replace(',', '.'));
						return dval;
					}
				} else {
					// only komma
					return Double.parseDouble(sval.replace(',', '.'));
				}
			} else {
				// only dot or no dot
				return Double.parseDouble(sval);
			}
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/**
	 * Needs at least one character, so an empty string fails; a lone "-" matches here but fails to
	 * parse later.
	 */
	public static boolean matchesNumberPattern(String sval) {
		return sval.matches("(\\d|\\.|,|-)+");
	}

}
