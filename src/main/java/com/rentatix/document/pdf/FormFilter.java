package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Which form fields an operation (such as a signature's field lock) applies to: all fields,
 * only the listed ones, or all but the listed ones.
 */
public class FormFilter extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(FormFilter.class);

	/**
	 * The ids also form the label keys, e.g. "FormFilter.Include".
	 */
	public static final FormFilter ALL = new FormFilter("All"); //$NON-NLS-1$

	public static final FormFilter INCLUDE = new FormFilter("Include"); //$NON-NLS-1$

	public static final FormFilter EXCLUDE = new FormFilter("Exclude"); //$NON-NLS-1$

	static {
		// With the default ALL, the operation applies to every field.
		ALL.setDefault();
	}

	public FormFilter(String id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("FormFilter." + getId()); //$NON-NLS-1$
	}
}
