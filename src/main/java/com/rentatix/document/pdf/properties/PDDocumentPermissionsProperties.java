package com.rentatix.document.pdf.properties;

import de.obvara.pdf.crypt.IAccessPermissions;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * Collects the access permissions of a PDF document (print, modify, copy ...) for display.
 */
public class PDDocumentPermissionsProperties {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The permissions as yes/no properties; a document without restrictions allows all.
	 */
	public static PropertyPresentationGroup getProperties(PDDocument doc) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				Msg.getString("PDDocumentPermissionsProperties.label")); //$NON-NLS-1$
		// A null document and a document without permissions both show every permission as
		// allowed.
		IAccessPermissions p = doc == null ? null : doc.getAccessPermissions();
		add(group, "print", p == null || p.mayPrint()); //$NON-NLS-1$
		add(group, "printHighQuality", p == null || p.mayPrintHighQuality()); //$NON-NLS-1$
		add(group, "modify", p == null || p.mayModify()); //$NON-NLS-1$
		add(group, "assemble", p == null || p.mayAssemble()); //$NON-NLS-1$
		add(group, "copy", p == null || p.mayCopy()); //$NON-NLS-1$
		add(group, "extract", p == null || p.mayExtract()); //$NON-NLS-1$
		add(group, "modifyAnnotation", p == null || p.mayModifyAnnotation()); //$NON-NLS-1$
		add(group, "fillForm", p == null || p.mayFillForm()); //$NON-NLS-1$
		return group;
	}

	/**
	 * The key is prefixed with the class name, so "print" is looked up as
	 * "PDDocumentPermissionsProperties.print"; the value is the yes or no text.
	 */
	protected static void add(PropertyPresentationGroup group, String key, boolean allowed) {
		group.addProperty(Msg.getString("PDDocumentPermissionsProperties." + key), //$NON-NLS-1$
				Msg.getString(allowed ? "PDDocumentPermissionsProperties.yes" //$NON-NLS-1$
						: "PDDocumentPermissionsProperties.no")); //$NON-NLS-1$
	}

	/**
	 * Only static access; no instances.
	 */
	private PDDocumentPermissionsProperties() {
	}
}
