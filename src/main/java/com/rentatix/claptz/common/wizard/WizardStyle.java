package com.rentatix.claptz.common.wizard;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a call uses its wizard: never ({@link #NONE}: silently with the args given), only when
 * the args do not suffice ({@link #OPTIONAL}), or always ({@link #ALWAYS}, the default).
 */
public class WizardStyle extends EnumItem {

	public static final EnumMeta<WizardStyle> META = getMeta(WizardStyle.class);

	public static final WizardStyle NONE = new WizardStyle("none"); //$NON-NLS-1$

	public static final WizardStyle OPTIONAL = new WizardStyle("optional"); //$NON-NLS-1$

	public static final WizardStyle ALWAYS = new WizardStyle("always"); //$NON-NLS-1$

	static {
		ALWAYS.setDefault();
	}

	protected WizardStyle(String id) {
		super(id);
	}

}
