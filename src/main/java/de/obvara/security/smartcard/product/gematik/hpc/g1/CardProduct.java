/*
 * Card product class whose one added method derives a PIN restriction level from the EF.SSEC file.
 * It selects a DF, reads EF.SSEC, and searches the parsed BER template for an 0x80 element of
 * value 2 followed by an 0xA4 template holding an 0xC0 element. That element's unsigned value is
 * returned, with 0xFF mapped to Integer.MAX_VALUE, and a failed search or any exception yields 1.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * Provides a specialised {@link CiCardProduct} for gematik cards.
 * 
 */
public class CardProduct extends CiCardProduct {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Reading PIN application level restriction from EF.SSEC.
	 * 
	 * <pre>
	 *   04 19
	 *      30 17
	 *          80 01 02
	 *          A4 12
	 *              30 10
	 *                  80 01 02
	 *                  81 04 7F001000
	 *                  A0 04 02 02 00B8
	 *                  C0 01 FF
	 * </pre>
	 */

	protected int readRestrictionFromEfSsec(ICardConnection connection) {
		try {
			IFileSystemApplication app = createCardApplication(connection,
					IFileSystemApplication.class);
			// The DF is selected first so that the EF.SSEC selector is read within it; any failure
			// here drops to the catch and the fallback of 1.
			app.selectDf(getCardInfo().lookupFileSelector(""), false);
			byte[] bytes = app.readBinary(getCardInfo().lookupFileSelector(
					"EF.SSEC"));
			TlvElement root = Iso7816BerElement.parseElement(bytes, 0,
					bytes.length);
			// A null parse result and a search that finds nothing both end in the fallback of 1.
			if (root != null) {
				for (Iterator<?> i = root.getTemplate().iterator(); i.hasNext();) {
					TlvElement elm = (TlvElement) i.next();
					// Only an 0x80 element with value 2 that has a following sibling starts a
					// match.
					if ((elm.getIdentifier() == 0x80)
							&& (TlvTools.asInt(elm) == 0x02) && i.hasNext()) {
						// The sibling is taken from the same iterator, so if it is not 0xA4 the
						// outer loop resumes after it, skipping it as a possible 0x80.
						elm = (TlvElement) i.next();
						if (elm.getIdentifier() == 0xA4) {
							for (Iterator<?> j = elm.getTemplate().iterator(); j
									.hasNext();) {
								elm = (TlvElement) j.next();
								// The first 0xC0 inside the 0xA4 template decides the result; any
								// later one is ignored.
								if (elm.getIdentifier() == 0xC0) {
									int pt = TlvTools.asUnsignedInt(elm);
									if (pt == 0xFF) {
										// restriction exists
										// but no problem for the actual
										// app...strong restriction
										return Integer.MAX_VALUE;
									}
									// Any value other than 0xFF, for example 0x01, is returned
									// unchanged.
									return pt;
								}
							}
						}
					}
				}
				// fallback
				return 1;
			}
			// fallback
			return 1;
		} catch (Exception e) {
			// fallback;
			return 1;
		}
	}

}
