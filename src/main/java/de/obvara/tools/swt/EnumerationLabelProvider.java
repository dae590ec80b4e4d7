package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;

import de.obvara.tools.enumeration.EnumItem;

/**
 * Shows enumeration items by their label; null as "no selection".
 */
public class EnumerationLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Null shows the shared no-selection text.
		if (element == null) {
			return CommonMessages.NoSelection;
		}
		if (element instanceof EnumItem) {
			String label = ((EnumItem) element).getLabel();
			// Items without a label fall back to their id.
			return label == null ? ((EnumItem) element).getId() : label;
		}
		return String.valueOf(element);
	}
}
