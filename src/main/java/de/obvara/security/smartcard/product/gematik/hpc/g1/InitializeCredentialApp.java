/*
 * Adjusts transport PIN handling during credential initialization by querying the PIN state
 * through EGKTools. When the status word is 62C4 or 62CF, the PIN codec places the new PIN at
 * offset 8 and the static transport PIN becomes an empty array; other status words keep the
 * superclass behaviour. Each method sends its own query, and none of the query's failures are
 * caught here.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

    @Override
    protected CommonPinCodec getTransportPinCodec()
            throws CardApplicationException {
        // The superclass codec is adjusted in place and returned, so its other settings stay as
        // they were.
        CommonPinCodec codec = super.getTransportPinCodec();
        // in transport state the new pin is inserted after the transport pin
        if (getPinInfo() != null) {
            ResponseAPDU rsp = EGKTools.getPinState(getFileSystem(),
                    getCardTransmitter(), getPinInfo());
            // Both 62C4 and 62CF set offset 8, so the new PIN starts after the first eight data
            // bytes, as in the sample commands.
            if (rsp.getSw() == 0x62C4) {
                // 00 20 00 85 08 00 00 00 00 00 00 00 00
                codec.setInsertionOffsetNew(8);
            }
            if (rsp.getSw() == 0x62CF) {
                // 0C 2C 00 85 10 81 54 CA 53 7D 2C 37 A9 8A D3 92 26 BD 1D 25 00 00 00 00 00 00 00 00 00 00 00 00
                codec.setInsertionOffsetNew(8);
            }
        }
        return codec;
    }

    @Override
    protected char[] getTransportPinStatic() throws CardApplicationException {
        // Without PIN info no query is possible, and null replaces the superclass value.
        if (getPinInfo() == null) {
            return null;
        }
        ResponseAPDU rsp = EGKTools.getPinState(getFileSystem(),
                getCardTransmitter(), getPinInfo());
        // The original transport pin (with padding)
        // must be sent
        if (rsp.getSw() == 0x62C4) {
            // An empty array, for either 62C4 or 62CF, overrides the superclass's static transport
            // PIN.
            return new char[0];
        }
        if (rsp.getSw() == 0x62CF) {
            return new char[] {};
        }
        // Any other status word, including 9000 or 63Cx, defers to the superclass.
        return super.getTransportPinStatic();
    }
}
