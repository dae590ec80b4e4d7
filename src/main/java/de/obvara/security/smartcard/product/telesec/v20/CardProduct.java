/*
 * Determines the card's qualified-signature restriction by reading EF.DIR through a file-system
 * card application and scanning the labels of its application templates. The result is -1 when a
 * label starts with "ESIGN" and ends with "-M"; otherwise it is 1.
 */
package de.obvara.security.smartcard.product.telesec.v20;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The emulation for the "TeleSec NetKey V2.0" Card.
 */
public class CardProduct extends CiCardProduct {

	@Override
	protected int createQSigRestriction(ICardConnection connection) {
		// Any exception while creating the application, reading EF.DIR or parsing it falls to the
		// catch below and gives 1, the same result as a card without the marker.
		try {
			IFileSystemApplication iso7816App = createCardApplication(
					connection, IFileSystemApplication.class);
			byte[] data = iso7816App.readBinary(getCardInfo()
					.lookupFileSelector("EF.DIR"));
			TlvTemplate eftemp = Iso7816BerElement.parseTemplate(data, 0,
					data.length);
			EFDir efDir = new EFDir(eftemp);

			for (Object element : IterableTools.in(efDir
					.getApplicationTemplates())) {
				ApplicationTemplate applTemp = (ApplicationTemplate) element;
				String aid = applTemp.getApplicationLabel();
				// Templates without a label are skipped. Example: "ESIGN-M" returns -1 at once,
				// while "ESIGN" or "XESIGN-M" lets the loop continue.
				if (aid != null) {
					if (aid.startsWith("ESIGN")) {
						if (aid.endsWith("-M")) {
							// "ESIGN...-M" application marks the restricted card variant
							return -1;
						}
					}
				}
			}
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}
}
