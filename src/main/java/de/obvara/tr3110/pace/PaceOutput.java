package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IResponseValidator;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * Wraps a raw PACE result: bytes 0 to 3 hold a little endian return code, bytes 4 and 5 a data
 * length, followed by the data.
 */
public class PaceOutput {
	/**
	 * Check the return code from the current input and convert to appropriate
	 * exception if necessary.
	 * 
	 * <br>
	 * Exception handling for PACE:
	 * 
	 * <ul>
	 * <li><code>0x0000xxxx</code> <br>
	 * all ok
	 * <li><code>0xD0xxxxxx</code> <br>
	 * input data error
	 * <li><code>0xE0xxxx07</code> <br>
	 * authentication error
	 * <li><code>0xE0xxxxxx</code> <br>
	 * protocol error
	 * <li><code>0xF0100001</code> <br>
	 * communication aborted
	 * <li><code>0xF0100002</code> <br>
	 * card not found
	 * <li><code>0xF0200001</code> <br>
	 * user canceled
	 * <li><code>0xF0200002</code> <br>
	 * timeout
	 * <li><code>0xF0xx6982</code> <br>
	 * authentication error
	 * <li><code>0xF0xxxxxx</code> <br>
	 * status (if not null checked by the response validator)
	 * <li>all others <br>
	 * authentication error
	 * </ul>
	 * 
	 * @throws CardApplicationException
	 */
	public static void checkReturnValue(PaceOutput output,
			IResponseValidator validator) throws CardApplicationException {
		int ret = output.getReturnCode();
		// The low 16 bits carry a card status word, e.g. ret 0xF0006982 gives sw1 0x69, sw2 0x82.
		int sw = ret & 0xFFFF;
		int sw1 = sw >>> 8;
		int sw2 = sw & 0xFF;
		// Unsigned shift so a set top bit gives e.g. 0xF010 rather than a negative number.
		int highpart = ret >>> 0x10;
		if (highpart == 0) {
			return;
		} else if ((highpart & 0xFF00) == 0xD000) {
			throw new PaceInputDataException(ret);
		} else if ((highpart & 0xFF00) == 0xE000) {
			if (sw2 == 0x07) {
				throw new PaceProtocolException("PACE Authentisierungsfehler (" //$NON-NLS-1$
						+ Integer.toHexString(ret) + ")"); //$NON-NLS-1$
			}
			throw new PaceProtocolException("PACE protocol error, 0x" //$NON-NLS-1$
					+ Integer.toHexString(ret));
		} else if (ret == 0xF0100001) {
			throw new PaceProtocolException("PACE Kommunikationsabbruch"); //$NON-NLS-1$
		} else if (ret == 0xF0100002) {
			throw new PaceProtocolException("PACE Karte nicht gefunden"); //$NON-NLS-1$
		} else if (ret == 0xF0200001) {
			throw new CardAuthenticationCanceledException();
		} else if (ret == 0xF0200002) {
			throw new CardAuthenticationTimeout();
		} else if ((highpart & 0xFF00) == 0xF000) {
			if (sw1 == 0x69 && sw2 == 0x82) {
				throw new PaceProtocolException("PACE Authentisierungsfehler (" //$NON-NLS-1$
						+ Integer.toHexString(ret) + ")"); //$NON-NLS-1$
			}
			// Other 0xF0 codes count as success unless the validator rejects the status word; with
			// no validator they pass.
			if (validator != null) {
				validator.checkResponse(null, new ResponseAPDU(
						new byte[] {}, sw1, sw2));
			}
			return;
		} else if ((highpart & 0xFF00) == 0xF800) {
			throw new PaceProtocolException("PACE Authentisierungsfehler (" //$NON-NLS-1$
					+ Integer.toHexString(ret) + ")"); //$NON-NLS-1$
		} else {
			throw new PaceProtocolException("PACE Authentisierungsfehler (" //$NON-NLS-1$
					+ Integer.toHexString(ret) + ")"); //$NON-NLS-1$
		}
	}

	protected final byte[] buffer;

	/**
	 * @throws CardApplicationException
	 */
	public PaceOutput(byte[] buffer) throws CardApplicationException {
		super();

		// Anything shorter than the 4 byte return code is rejected, so getReturnCode never reads
		// past the end.
		if (buffer.length < 4) {
			throw new CardApplicationException("Not a valid PACE return value"); //$NON-NLS-1$
		}
		this.buffer = buffer;
	}

	/**
	 * @return Returns the buffer.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * @return Returns the data.
	 */
	public byte[] getData() {
		int length = getDataLength();
		// If the declared length exceeds the buffer, an empty array is returned rather than a
		// truncated copy.
		if (buffer.length >= 6 + length) {
			return ByteArrayTools.copy(buffer, 6, length);
		}
		return new byte[] {};
	}

	/**
	 * @return Returns the dataLength.
	 */
	public int getDataLength() {
		if (buffer.length >= 6) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 4, 2);
		}
		return 0;
	}

	/**
	 * @return Returns the returnCode.
	 */
	public int getReturnCode() {
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 0, 4);
	}
}
