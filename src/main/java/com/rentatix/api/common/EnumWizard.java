/*
 * Wizard modes read from the "wizard" argument. getWizard returns the matching item, or the META
 * default when the argument gives none.
 */
package com.rentatix.api.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * This class identifies different wizard behavior
 */
public class EnumWizard extends EnumItem {

	public static final EnumMeta META = getMeta(EnumWizard.class);

	public static final EnumWizard NONE = new EnumWizard("none");
	public static final EnumWizard OPTIONAL = new EnumWizard("optional");
	public static final EnumWizard CONFIRM = new EnumWizard("confirm");
	public static final EnumWizard USER = new EnumWizard("user");
	public static final EnumWizard COMPLETE = new EnumWizard("complete");

	/**
	 * arg for enabling wizard usage and wizard mode.
	 */
	public static final String ARG_WIZARD = "wizard";

	static {
		// Static initialisers run in textual order, so CONFIRM already exists here and becomes the
		// default that getWizard falls back to.
		CONFIRM.setDefault();
	}

	public static EnumWizard getWizard(IArgs args) {
		EnumWizard wizard = (EnumWizard) ArgTools.getEnumItem(args, META,
				ARG_WIZARD);
		if (wizard == null) {
			wizard = (EnumWizard) META.getDefault();
		}
		return wizard;
	}

	public EnumWizard(String name) {
		super(name);
	}
}
