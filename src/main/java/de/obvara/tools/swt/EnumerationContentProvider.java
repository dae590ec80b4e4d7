package de.obvara.tools.swt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import de.obvara.tools.enumeration.EnumMeta;

/**
 * Offers the items of an enumeration ({@link EnumMeta}, also a domain) as viewer elements,
 * without those {@link #reject(Object) rejected}; arrays and collections are offered as they
 * are.
 */
public class EnumerationContentProvider implements IStructuredContentProvider {

	/**
	 * Compared by equals and hashCode; items are only ever added here.
	 */
	private final Set<Object> rejected = new HashSet<>();

	@Override
	public void dispose() {
		//
	}

	@Override
	public Object[] getElements(Object input) {
		List<Object> elements = new ArrayList<>();
		// Any other input, null included, gives no elements.
		if (input instanceof EnumMeta) {
			elements.addAll(((EnumMeta<?>) input).getItemList());
		} else if (input instanceof Object[]) {
			for (Object each : (Object[]) input) {
				elements.add(each);
			}
		} else if (input instanceof Collection) {
			elements.addAll((Collection<?>) input);
		}
		// Filtered on every call, so a rejection takes effect at the next refresh.
		elements.removeIf(rejected::contains);
		return elements.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//
	}

	/**
	 * Leaves the item out of the elements.
	 */
	public void reject(Object item) {
		rejected.add(item);
	}
}
