package com.rentatix.instrument.attachments;

import de.obvara.pdf.cos.COSName;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The relationship of an attachment to the document (the /AFRelationship of its file
 * specification, PDF/A-3 and PDF 2.0).
 */
public class EnumRelationship extends EnumItem {

	public static final EnumMeta<EnumRelationship> META = EnumItem.getMeta(EnumRelationship.class);

	public static final EnumRelationship Source = new EnumRelationship("Source"); //$NON-NLS-1$

	public static final EnumRelationship Data = new EnumRelationship("Data"); //$NON-NLS-1$

	public static final EnumRelationship Alternative = new EnumRelationship("Alternative"); //$NON-NLS-1$

	public static final EnumRelationship Supplement = new EnumRelationship("Supplement"); //$NON-NLS-1$

	public static final EnumRelationship EncryptedPayload = new EnumRelationship("EncryptedPayload"); //$NON-NLS-1$

	public static final EnumRelationship FormData = new EnumRelationship("FormData"); //$NON-NLS-1$

	public static final EnumRelationship Schema = new EnumRelationship("Schema"); //$NON-NLS-1$

	public static final EnumRelationship Unspecified = new EnumRelationship("Unspecified"); //$NON-NLS-1$

	static {
		// Unspecified becomes the default only here, after every constant above exists; the static
		// block must stay below the fields.
		Unspecified.setDefault();
	}

	public EnumRelationship(String id) {
		super(id);
	}

	@Override
	public String getLabel() {
		// The label key is the id with a prefix, e.g. "EnumRelationship.Source", looked up in this
		// package's bundle.
		return PACKAGE.Messages.getString("EnumRelationship." + getId()); //$NON-NLS-1$
	}

	/**
	 * The name in the file specification.
	 */
	public COSName toCOSName() {
		// The id is used as the name verbatim, so each id must spell the PDF name exactly, e.g.
		// "EncryptedPayload".
		return COSName.create(getId());
	}
}
