/*
 * Enumerates the /PageMode names a PDF catalog may carry; each item's id is the name itself, and
 * UseNone is marked as the default. Labels come from the package's message bundle under the key
 * "EnumPageMode." followed by the id.
 */
package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The PDF catalog's /PageMode values: how the document is shown when opened.
 */
public class EnumPageMode extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(EnumPageMode.class);

	public static final EnumPageMode UseNone = new EnumPageMode("UseNone"); //$NON-NLS-1$

	public static final EnumPageMode UseOutlines = new EnumPageMode("UseOutlines"); //$NON-NLS-1$

	public static final EnumPageMode UseThumbs = new EnumPageMode("UseThumbs"); //$NON-NLS-1$

	public static final EnumPageMode FullScreen = new EnumPageMode("FullScreen"); //$NON-NLS-1$

	public static final EnumPageMode UseOC = new EnumPageMode("UseOC"); //$NON-NLS-1$

	public static final EnumPageMode UseAttachments = new EnumPageMode("UseAttachments"); //$NON-NLS-1$

	static {
		// The default is marked in the static block, after all items exist.
		UseNone.setDefault();
	}

	public EnumPageMode(String id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("EnumPageMode." + getId()); //$NON-NLS-1$
	}
}
