package de.obvara.tools.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;

/**
 * Static helpers for lists.
 */
public class ListTools {

	private ListTools() {
	}

	/** Adds the remaining elements of <code>iterator</code> to <code>list</code>. */
	public static <T> List<T> addAll(List<T> list, Iterator<? extends T> iterator) {
		// A null iterator adds nothing; the list is returned either way, for chaining.
		if (iterator != null) {
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}
		}
		return list;
	}

	/**
	 * The results of <code>functor</code> applied to each element; a failing functor throws a
	 * {@link TunnelingException} carrying its exception.
	 */
	public static <R> List<R> collect(Iterable<?> source, IBaseFunctor<R> functor) {
		List<R> result = new ArrayList<>();
		if (source == null) {
			return result;
		}
		for (Object element : source) {
			try {
				result.add(functor.perform(element));
			} catch (FunctorException e) {
				// The unchecked wrapper lets the failure leave the loop; the partial result list
				// is dropped.
				throw new TunnelingException(e);
			}
		}
		return result;
	}

	/** A new list of the remaining elements of <code>iterator</code>. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List toList(Iterator iterator) {
		return addAll(new ArrayList(), iterator);
	}

	/** A new modifiable list of <code>elements</code>. */
	@SafeVarargs
	public static <T> List<T> with(T... elements) {
		// Copied into an ArrayList because Arrays.asList has a fixed size.
		return new ArrayList<>(Arrays.asList(elements));
	}
}
