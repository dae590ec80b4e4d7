/*
 * Derives a card serial number by reading a cached file through the card's file system
 * application, parsing its bytes as one ISO 7816 BER element and hex-encoding that element's
 * value. Any path without a usable value yields the fixed string "00".
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {
    @Override
    public String getSerialNumber() throws CardApplicationException {
        try {
            // The cached read means repeated calls do not go back to the card for the same file.
            byte[] bytes = getFileSystem().readBinaryCached(
                    getCardInfo().lookupFileSelector(""));
            // A file of at most two bytes can hold no more than a tag and a length, so it is
            // treated as carrying no serial.
            if (bytes.length <= 2) {
                return "00"; //$NON-NLS-1$
            }
            TlvElement cHexTLV = Iso7816BerElement.parseElement(bytes, 0,
                    bytes.length);
            if (cHexTLV == null) {
                return "00"; //$NON-NLS-1$
            }
            // Only the value of the outermost element is used; tag and length bytes are dropped
            // before hex encoding.
            byte[] hex = cHexTLV.getValue();
            return HexTools.bytesToHexString(hex);
        } catch (CardFileNotFoundException e) {
            return "00"; //$NON-NLS-1$
        } catch (IOException e) {
            throw CardApplicationException.create(e);
        }
    }

}
