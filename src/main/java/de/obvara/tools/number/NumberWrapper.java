/*
 * Keeps numbers as an ordered list of inclusive segments and yields them one at a time. Subclasses
 * and NumberParser add segments through addRange, and increment builds a shifted copy. Segments
 * are neither sorted nor merged, so overlaps repeat numbers and iteration follows the order in
 * which segments were added.
 */
package de.obvara.tools.number;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of integers written as a list of numbers and ranges ("8080", "1-5,8"), iterated in the
 * order written.
 */
public class NumberWrapper implements Iterable<Number> {

	/** A range from-to (inclusive). */
	protected static final class Segment {
		final long from;

		final long to;

		Segment(long from, long to) {
			this.from = from;
			this.to = to;
		}
	}

	private final List<Segment> segments = new ArrayList<>();

	protected NumberWrapper() {
	}

	/** Adds the numbers <code>from</code> to <code>to</code>. */
	protected void addRange(long from, long to) {
		segments.add(new Segment(from, to));
	}

	/** The same set shifted by <code>delta</code>. */
	public NumberWrapper increment(int delta) {
		NumberWrapper result = new NumberWrapper();
		for (Segment s : segments) {
			// Each bound moves by delta in long arithmetic; for example "1-5,8" incremented by 2
			// gives "3-7,10".
			result.addRange(s.from + delta, s.to + delta);
		}
		return result;
	}

	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {
			private int segment;

			// For an empty wrapper the start value 0 is never returned, because hasNext finds no
			// segment.
			private long next = segments.isEmpty() ? 0 : segments.get(0).from;

			@Override
			public boolean hasNext() {
				while (segment < segments.size()) {
					Segment s = segments.get(segment);
					// A segment whose from exceeds to runs downward, so the end test depends on
					// direction; a segment 5-3 yields 5, 4, 3 and stops when next reaches 2.
					if (s.from <= s.to ? next <= s.to : next >= s.to) {
						return true;
					}
					segment++;
					if (segment < segments.size()) {
						// Moving on resets next to the start of the following segment; past the
						// last one it is left as it is.
						next = segments.get(segment).from;
					}
				}
				return false;
			}

			@Override
			public Number next() {
				if (!hasNext()) {
					throw new java.util.NoSuchElementException();
				}
				Segment s = segments.get(segment);
				long value = next;
				// The step follows the segment's direction, matching the test in hasNext.
				next += s.from <= s.to ? 1 : -1;
				// Values inside the int range come back as Integer and all others as Long, so
				// callers should read them through Number.
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Segment s : segments) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s.from);
			// A single number prints without a dash, so segments 1-5 and 8-8 print as "1-5,8".
			if (s.to != s.from) {
				sb.append('-').append(s.to);
			}
		}
		return sb.toString();
	}
}
