package com.rentatix.scripting.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * What happens when a script that is not known to be secure is about to run: deny it, ask the
 * user, or permit it.
 */
public class EnumInsecureScriptActions extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(EnumInsecureScriptActions.class);

	/**
	 * These ids are what ScriptingEnvironment stores; renaming one makes stored settings fall back
	 * to the default.
	 */
	public static final EnumInsecureScriptActions DENY = new EnumInsecureScriptActions("deny"); //$NON-NLS-1$

	public static final EnumInsecureScriptActions ASK = new EnumInsecureScriptActions("ask"); //$NON-NLS-1$

	public static final EnumInsecureScriptActions PERMIT = new EnumInsecureScriptActions("permit"); //$NON-NLS-1$

	static {
		// ASK is returned for a missing or unknown stored id.
		ASK.setDefault();
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EnumInsecureScriptActions(String id) {
		super(id);
	}

	@Override
	public String getLabel() {
		// The label key is the class name plus the id, e.g. "EnumInsecureScriptActions.deny".
		return Msg.getString("EnumInsecureScriptActions." + getId()); //$NON-NLS-1$
	}
}
