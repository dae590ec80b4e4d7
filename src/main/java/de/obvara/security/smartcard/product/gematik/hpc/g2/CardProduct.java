package de.obvara.security.smartcard.product.gematik.hpc.g2;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Iterator;

/**
 * CardProduct implementation for a Gematik Health Professional Card (HPC) G2
 * (Generation 2).
 * <p>
 * The QSig restriction is read from the security environment counter in
 * EF.SSEC.
 */
public class CardProduct extends CiCardProduct {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Returns the first byte of the C0 counter found after the QES usage tag in EF.SSEC; any
	 * missing file, missing tag or parse failure falls back to the inherited restriction.
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		try {
			IFileSystemApplication app = createCardApplication(connection, IFileSystemApplication.class);
			CardFileSelector efSsec = getCardInfo().lookupFileSelector("EF.SSEC");
			if (efSsec == null) {
				Log.debug("{} no EF.SSEC found", this); //$NON-NLS-1$
				return super.createQSigRestriction(connection);
			}
			byte[] efSsecContent = app.readBinary(efSsec);
			// Only the first top-level element of EF.SSEC is searched, and only its nested
			// template.
			Iterator<TlvElement> iterTlv = Iso7816BerElement.parseTemplate(efSsecContent, 0, efSsecContent.length)
					.getElementAt(0).getTemplate().iterator();
			while (iterTlv.hasNext()) {
				TlvElement item = iterTlv.next();
				// 1 = QES (2 = AUTH, 4 = Confidentiality)
				if (item.getIdentifier() == 0x80 && item.getLength() == 1 && item.getValue()[0] == 0x01) {
					// Assumes the control reference template directly follows the usage qualifier;
					// if the qualifier is the last element, next() throws and the catch falls back
					// to the default.
					item = iterTlv.next();
					// this is the Smart Card Control Reference Template
					if (item.getIdentifier() == 0xA4) {
						// the counter element within the Control Reference Template
						TlvElement tle = item.getTemplate().getElementTagged(0xc0);
						// only need first byte
						int ssecLimit = tle.getValue()[0] & 0xFF; 
						// Masking makes the byte unsigned, so a counter byte of 0xFF gives 255,
						// not -1.
						return ssecLimit;
					}
				}
			}
			// Reached when no QES entry with an A4 template exists; the raw content is logged in
			// hex to help diagnose unexpected layouts.
			Log.debug("{} read EF.SSEC SE1 AT template ssec counter not found", this); //$NON-NLS-1$
			Log.debug("{} EF.SSEC content\n{}", this, HexTools.bytesToHexString(efSsecContent)); //$NON-NLS-1$
			return super.createQSigRestriction(connection);
		} catch (Exception e) {
			Log.debug("{} read EF.SSEC failed", this, e); //$NON-NLS-1$
			return super.createQSigRestriction(connection);
		}
	}

}
