package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers to test and work on the elements of an {@link ISelection}.
 */
public class SelectionTools {

	/**
	 * The value common to all elements of a selection, or undefined if they differ (or there is
	 * no element).
	 */
	public static class Attribute {

		private final boolean undefined;

		private final Object value;

		public Attribute(Object value, boolean undefined) {
			this.value = value;
			this.undefined = undefined;
		}

		/** The common value; <code>null</code> if undefined. */
		public Object getValue() {
			return value;
		}

		/** <code>true</code> if all elements have the value <code>other</code>. */
		public boolean hasValue(Object other) {
			// Never true when undefined, not even for null.
			return !undefined && Objects.equals(value, other);
		}

		/** <code>true</code> if the elements have no common value. */
		public boolean isUndefined() {
			return undefined;
		}

		@Override
		public String toString() {
			return undefined ? "<undefined>" : String.valueOf(value); //$NON-NLS-1$
		}
	}

	/**
	 * A test on one selected element.
	 */
	public interface ISelectionCheck {

		public boolean accept(Object element);
	}

	/**
	 * An operation on one selected element; its result may be collected.
	 */
	public interface ISelectionPerformer {

		public Object perform(Object element);
	}

	/**
	 * <code>true</code> if the selection is not empty and <code>check</code> accepts each of its
	 * elements.
	 */
	public static boolean check(ISelection selection, ISelectionCheck check) {
		// A null or empty selection gives false.
		return check(elementsOf(selection), check);
	}

	/**
	 * <code>true</code> if <code>elements</code> is not empty and <code>check</code> accepts each
	 * of them.
	 */
	public static boolean check(Collection<?> elements, ISelectionCheck check) {
		if (elements == null || elements.isEmpty()) {
			return false;
		}
		for (Object element : elements) {
			if (!check.accept(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The value <code>getter</code> returns for every element of the selection, undefined if two
	 * elements differ (as by {@link Objects#equals(Object, Object)}).
	 */
	public static Attribute getCommonAttribute(ISelection selection, ISelectionPerformer getter) {
		return getCommonAttribute(elementsOf(selection), getter, null);
	}

	/**
	 * The value <code>getter</code> returns for every element of the selection, undefined if two
	 * elements differ by <code>comparator</code> (a result of 0 meaning equal).
	 */
	public static Attribute getCommonAttribute(ISelection selection, ISelectionPerformer getter,
			Comparator<Object> comparator) {
		return getCommonAttribute(elementsOf(selection), getter, comparator);
	}

	/**
	 * The value <code>getter</code> returns for each of <code>elements</code>, undefined if two
	 * differ.
	 */
	public static Attribute getCommonAttribute(Collection<?> elements, ISelectionPerformer getter) {
		return getCommonAttribute(elements, getter, null);
	}

	/**
	 * The value <code>getter</code> returns for each of <code>elements</code>, undefined if two
	 * differ by <code>comparator</code> (<code>null</code>: by equals).
	 */
	public static Attribute getCommonAttribute(Collection<?> elements, ISelectionPerformer getter,
			Comparator<Object> comparator) {
		if (elements == null || elements.isEmpty()) {
			// No elements means no common value.
			return new Attribute(null, true);
		}
		boolean first = true;
		Object common = null;
		for (Object element : elements) {
			Object value = getter.perform(element);
			if (first) {
				// A single element is always defined, with its value even if null.
				common = value;
				first = false;
				continue;
			}
			boolean same;
			// The comparator is used only for two non-null values; null is the same only as null.
			// With a compareTo comparator, 1.0 and 1.00 as BigDecimal count as the same, though
			// not by equals.
			if (comparator == null || common == null || value == null) {
				same = Objects.equals(common, value);
			} else {
				same = comparator.compare(common, value) == 0;
			}
			if (!same) {
				return new Attribute(null, true);
			}
		}
		// A defined null here means every element gave null; isUndefined tells it apart from an
		// undefined result.
		return new Attribute(common, false);
	}

	/**
	 * <code>true</code> if the selection is not empty and all its elements are instances of
	 * <code>type</code>.
	 */
	public static boolean hasType(ISelection selection, Class<?> type) {
		// A null selection counts as empty and gives false.
		List<?> elements = elementsOf(selection);
		if (elements.isEmpty()) {
			return false;
		}
		for (Object element : elements) {
			if (!type.isInstance(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Run <code>performer</code> on each element of the selection; the results, in order.
	 */
	public static List<Object> perform(ISelection selection, ISelectionPerformer performer) {
		List<Object> results = new ArrayList<>();
		for (Object element : elementsOf(selection)) {
			results.add(performer.perform(element));
		}
		return results;
	}

	/**
	 * A null selection yields an empty list, so perform returns no results.
	 */
	protected static List<?> elementsOf(ISelection selection) {
		if (selection == null) {
			return Collections.emptyList();
		}
		return selection.getElements();
	}

	private SelectionTools() {
		super();
	}

}
