package com.rentatix.document.pdf.properties;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import org.apache.pdfbox.pdmodel.encryption.PDEncryption;

/**
 * Collects the encryption settings of a PDF document (security handler, version, revision, key
 * length) for display.
 */
public class PDDocumentSecurityProperties {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The encryption dictionary's settings; an unencrypted document gives an empty group.
	 */
	public static PropertyPresentationGroup getProperties(PDDocument doc) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				Msg.getString("PDDocumentSecurityProperties.label")); //$NON-NLS-1$
		if (doc == null || !doc.isEncrypted()) {
			return group;
		}
		// The settings are read from the PDFBox encryption dictionary behind the document; if it
		// is absent the group stays empty.
		PDEncryption encryption = doc.cosGetDoc().cosGetPDFBox().getEncryption();
		if (encryption == null) {
			return group;
		}
		group.addProperty(Msg.getString("PDDocumentSecurityProperties.filter"), encryption.getFilter()); //$NON-NLS-1$
		// SubFilter is optional and gets a row only when set; Filter is always added.
		if (encryption.getSubFilter() != null) {
			group.addProperty(Msg.getString("PDDocumentSecurityProperties.subFilter"), encryption.getSubFilter()); //$NON-NLS-1$
		}
		group.addProperty(Msg.getString("PDDocumentSecurityProperties.version"), //$NON-NLS-1$
				Integer.valueOf(encryption.getVersion()));
		group.addProperty(Msg.getString("PDDocumentSecurityProperties.revision"), //$NON-NLS-1$
				Integer.valueOf(encryption.getRevision()));
		// Shown as PDFBox reports it, the key length in bits.
		group.addProperty(Msg.getString("PDDocumentSecurityProperties.keyLength"), //$NON-NLS-1$
				Integer.valueOf(encryption.getLength()));
		return group;
	}

	private PDDocumentSecurityProperties() {
	}
}
