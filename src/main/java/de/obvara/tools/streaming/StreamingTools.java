package de.obvara.tools.streaming;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static helpers for {@link Stream}s.
 */
public class StreamingTools {

	private StreamingTools() {
	}

	/**
	 * The elements of <code>first</code>, or if it has none those of the stream
	 * <code>other</code> supplies (asked only then).
	 */
	public static <T> Stream<T> concatIfEmpty(Stream<T> first, Supplier<Stream<T>> other) {
		// hasNext starts the pipeline of first, which can't be consumed twice, so the rest is
		// served from this same iterator.
		Iterator<T> it = first.iterator();
		if (!it.hasNext()) {
			first.close();
			return other.get();
		}
		// Sequential; closing the result closes first.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(it, Spliterator.ORDERED), false)
				.onClose(first::close);
	}
}
