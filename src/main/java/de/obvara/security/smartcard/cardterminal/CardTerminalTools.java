/*
 * Works out what a PC/SC card terminal can do, starting from a connection. getCardTerminalProduct
 * picks a product by reader name and stores it on the terminal, and that product hands out a
 * terminal-state reader and a secure PIN entry. Both ask the reader for its part 10 feature list
 * through getFeatures, which maps each feature tag to a full control code. Those codes must pass
 * through connectionControlRaw, which turns them back into the function number that
 * ICardConnection.control takes.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.message.IMessage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the card terminal product of a connection. Terminals are reached through PC/SC: the
 * PIN pad functions of PC/SC part 10 (FEATURE_VERIFY_PIN_DIRECT, FEATURE_MODIFY_PIN_DIRECT) and
 * its TLV properties (vendor, firmware).
 */
public class CardTerminalTools {

	/** PC/SC part 10: CM_IOCTL_GET_FEATURE_REQUEST */
	public static final int IOCTL_GET_FEATURE_REQUEST = 3400;

	/**
	 * Feature tags used as keys of the map from getFeatures; the value stored under each is the
	 * reader's full control code, not a function number.
	 */
	public static final int FEATURE_VERIFY_PIN_DIRECT = 0x06;

	public static final int FEATURE_MODIFY_PIN_DIRECT = 0x07;

	public static final int FEATURE_GET_TLV_PROPERTIES = 0x12;

	/** TLV property sFirmwareID */
	public static final int PROPERTY_FIRMWARE_ID = 0x08;

	/** TLV property wIdVendor */
	public static final int PROPERTY_VENDOR_ID = 0x0B;

	/**
	 * Terminal attribute key holding the product chosen by getCardTerminalProduct, so later calls
	 * for the same terminal return that object instead of building a new one.
	 */
	private static final Attribute ATTR_PRODUCT = new Attribute("cardTerminalProduct"); //$NON-NLS-1$

	/**
	 * The product of the terminal of <code>connection</code> (kept with the terminal).
	 */
	public static ICardTerminalProduct getCardTerminalProduct(ICardConnection connection) {
		Object product = connection.getCardTerminal() == null ? null
				: connection.getCardTerminal().getAttribute(ATTR_PRODUCT);
		if (product instanceof ICardTerminalProduct) {
			return (ICardTerminalProduct) product;
		}
		// With no terminal the name is empty, productName falls through to its last answer and
		// nothing is stored, so each such call builds a new product.
		String name = connection.getCardTerminal() == null ? "" : connection.getCardTerminal().getName(); //$NON-NLS-1$
		GenericCardTerminalProduct result = new GenericCardTerminalProduct(productName(name));
		if (connection.getCardTerminal() != null) {
			connection.getCardTerminal().setAttribute(ATTR_PRODUCT, result);
		}
		return result;
	}

	/**
	 * The PC/SC part 10 features of the terminal: feature tag to control code; empty when the
	 * terminal reports none.
	 */
	public static Map<Integer, Integer> getFeatures(ICardConnection connection) {
		Map<Integer, Integer> features = new HashMap<>();
		try {
			byte[] response = connection.control(IOCTL_GET_FEATURE_REQUEST, new byte[0]);
			// The reply is a run of tag, length, value entries, and each step is 2 plus the length
			// byte. For bytes 06 04 42 33 00 06, tag 6 maps to 0x42330006, read big-endian.
			for (int i = 0; response != null && i + 1 < response.length; i += 2
					+ (response[i + 1] & 0xff)) {
				int tag = response[i] & 0xff;
				int length = response[i + 1] & 0xff;
				// Values that are not exactly 4 bytes long, or that run past the end, are not
				// stored, but the loop still steps over them; a repeated tag keeps its last code.
				if (length == 4 && i + 6 <= response.length) {
					int code = ((response[i + 2] & 0xff) << 24) | ((response[i + 3] & 0xff) << 16)
							| ((response[i + 4] & 0xff) << 8) | (response[i + 5] & 0xff);
					features.put(tag, code);
				}
			}
		} catch (CardException | RuntimeException e) {
			// no features
		}
		// When the control call throws, the map stays empty, so a reader without part 10 support
		// looks the same as one reporting no features.
		return features;
	}

	/**
	 * The TLV properties of the terminal (tag to value bytes); empty when not reported.
	 */
	public static Map<Integer, byte[]> getProperties(ICardConnection connection) {
		Map<Integer, byte[]> properties = new HashMap<>();
		Integer code = getFeatures(connection).get(FEATURE_GET_TLV_PROPERTIES);
		if (code == null) {
			return properties;
		}
		try {
			byte[] response = connectionControlRaw(connection, code, new byte[0]);
			for (int i = 0; response != null && i + 1 < response.length; i += 2 + (response[i + 1] & 0xff)) {
				int length = response[i + 1] & 0xff;
				// An entry running past the end stops parsing but keeps the entries read before
				// it; unlike the feature list, values of any length are kept.
				if (i + 2 + length > response.length) {
					break;
				}
				byte[] value = new byte[length];
				System.arraycopy(response, i + 2, value, 0, length);
				properties.put(response[i] & 0xff, value);
			}
		} catch (CardException | RuntimeException e) {
			// no properties
		}
		return properties;
	}

	/**
	 * Sends a control command with a full control code (as reported by the feature list).
	 */
	static byte[] connectionControlRaw(ICardConnection connection, int controlCode, byte[] data)
			throws CardException {
		boolean windows = System.getProperty("os.name", "").toLowerCase().contains("win"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Turns a full control code back into a function number: on Windows by dropping the low
		// two bits and keeping twelve, elsewhere by subtracting a fixed base. Both 0x313520 and
		// 0x42000D48 give 3400.
		int code = windows ? (controlCode >> 2) & 0xFFF : controlCode - 0x42000000;
		return connection.control(code, data);
	}

	/**
	 * The product name derived from the reader name.
	 */
	protected static String productName(String readerName) {
		// Upper-casing and removing hyphens and spaces lets spelling variants match, so 'ab-c d'
		// becomes 'ABCD'. The checks run in order, and the first marker found decides.
		String upper = readerName == null ? "" : readerName.toUpperCase().replace("-", "").replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		if (upper.contains("SPR532")) { //$NON-NLS-1$
			return "SPR532"; //$NON-NLS-1$
		}
		if (upper.contains("ST2000")) { //$NON-NLS-1$
			return "ST2000"; //$NON-NLS-1$
		}
		if (upper.contains("REINER") || upper.contains("CYBERJACK")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "ReinerSCT"; //$NON-NLS-1$
		}
		return "generic"; //$NON-NLS-1$
	}

	/**
	 * The generic PC/SC terminal product.
	 */
	protected static class GenericCardTerminalProduct implements ICardTerminalProduct {

		private final String name;

		protected GenericCardTerminalProduct(String name) {
			this.name = name;
		}

		@Override
		public <T> T createCardApplication(ICardConnection connection, Class<T> type)
				throws CardApplicationException {
			// Types are compared by identity, so only these two interfaces are served; a subtype
			// or any other class gets CardApplicationNotSupported.
			if (type == IPinEntryApplication.class) {
				return type.cast(new PcscPinEntry(connection));
			}
			if (type == ICardTerminalStateApplication.class) {
				return type.cast(new PcscTerminalState(connection));
			}
			throw new CardApplicationNotSupported(type);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	/**
	 * Terminal state from the reader name and the TLV properties.
	 */
	protected static class PcscTerminalState implements ICardTerminalStateApplication {

		private final ICardConnection connection;

		protected PcscTerminalState(ICardConnection connection) {
			this.connection = connection;
		}

		@Override
		public CardTerminalState getCardTerminalState() {
			String readerName = connection.getCardTerminal() == null ? "" : connection.getCardTerminal().getName(); //$NON-NLS-1$
			// The vendor is the first whitespace-separated word of the reader name, so 'abc def 0'
			// gives 'abc'; a blank or missing name gives '<unknown>'.
			String vendor = readerName.trim().isEmpty() ? "<unknown>" : readerName.trim().split("\\s+")[0]; //$NON-NLS-1$ //$NON-NLS-2$
			Map<Integer, byte[]> properties = getProperties(connection);
			String firmware = "1.0"; //$NON-NLS-1$
			byte[] firmwareId = properties.get(PROPERTY_FIRMWARE_ID);
			if (firmwareId != null) {
				// The firmware id is read as ISO-8859-1 text and its first digits-dot-digits run
				// is taken, so 'V 2.10b' yields '2.10'; otherwise the version stays '1.0'.
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)") //$NON-NLS-1$
						.matcher(new String(firmwareId, java.nio.charset.StandardCharsets.ISO_8859_1));
				if (m.find()) {
					firmware = m.group(1) + "." + m.group(2); //$NON-NLS-1$
				}
			}
			return new CardTerminalState(vendor, "1.0", firmware); //$NON-NLS-1$
		}
	}

	/**
	 * Secure PIN entry through PC/SC part 10 (VERIFY and MODIFY PIN DIRECT).
	 */
	protected static class PcscPinEntry implements IPinEntryApplication {

		private final ICardConnection connection;

		/**
		 * Filled on first use by getFeatures and then kept for the life of this object, even when
		 * empty; it is never refreshed.
		 */
		private Map<Integer, Integer> features;

		protected PcscPinEntry(ICardConnection connection) {
			this.connection = connection;
		}

		/**
		 * Little-endian: 0x0409 is written as 09 then 04. le32 writes the low half first, so 13
		 * becomes 0D 00 00 00.
		 */
		private static void le16(ByteArrayOutputStream out, int value) {
			out.write(value & 0xff);
			out.write((value >> 8) & 0xff);
		}

		private static void le32(ByteArrayOutputStream out, int value) {
			le16(out, value & 0xffff);
			le16(out, (value >> 16) & 0xffff);
		}

		/**
		 * bmFormatString, bmPINBlockString, bmPINLengthFormat for <code>codec</code>.
		 */
		protected int[] format(IPinCodec codec) {
			// Answers the three format bytes in the order bmFormatString, bmPINBlockString,
			// bmPINLengthFormat, with the template length in the low four bits of the second byte.
			// An 8-byte template gives 0x48 for the format-2 codec. Any other codec gives null,
			// which the send methods turn into CardApplicationNotSupported and the support checks
			// turn into false.
			byte[] template = codec.getTemplate();
			if (codec instanceof PinCodecFormat2) {
				return new int[] { 0x80 | (1 << 3) | 0x01, 0x40 | (template.length & 0x0f), 0x04 };
			}
			if (codec instanceof PinCodecBcd) {
				return new int[] { 0x80 | 0x01, template.length & 0x0f, 0x00 };
			}
			if (codec instanceof PinCodecAscii) {
				return new int[] { 0x80 | 0x02, template.length & 0x0f, 0x00 };
			}
			return null;
		}

		protected synchronized Map<Integer, Integer> getFeatures() {
			if (features == null) {
				features = CardTerminalTools.getFeatures(connection);
			}
			return features;
		}

		@Override
		public ResponseAPDU sendModifyRequest(RequestAPDU request, IPinCodec codec, boolean enterCurrentPin,
				IMessage[] prompts) throws CardApplicationException {
			Integer code = getFeatures().get(FEATURE_MODIFY_PIN_DIRECT);
			int[] format = format(codec);
			if (code == null || format == null) {
				throw new CardApplicationNotSupported(IPinEntryApplication.class);
			}
			byte[] apdu = request.getBytes();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0); // bTimerOut
			out.write(0); // bTimerOut2
			out.write(format[0]);
			out.write(format[1]);
			out.write(format[2]);
			// offsets of the PIN blocks in the command data (the new block follows the current one
			// unless the codec places it)
			out.write(codec.getInsertionOffsetOld());
			// When the codec gives no offset, the new PIN block goes right after the current one:
			// an 8-byte template gives offset 8 when the current PIN is entered, and 0 otherwise.
			out.write(codec.getInsertionOffsetNew() > 0 ? codec.getInsertionOffsetNew()
					: (enterCurrentPin ? codec.getTemplate().length : 0));
			out.write(Math.max(codec.getMaxCharacters(), 0) & 0xff); // max digits
			out.write(Math.max(codec.getMinCharacters(), 0) & 0xff); // min digits
			out.write(enterCurrentPin ? 0x03 : 0x01); // bConfirmPIN
			out.write(0x02); // bEntryValidationCondition: OK key
			out.write(enterCurrentPin ? 3 : 2); // bNumberMessage
			le16(out, 0x0409);
			out.write(0);
			out.write(1);
			out.write(2);
			out.write(0);
			out.write(0);
			out.write(0);
			le32(out, apdu.length);
			out.write(apdu, 0, apdu.length);
			return transmitControl(code, out.toByteArray());
		}

		@Override
		public ResponseAPDU sendVerifyRequest(RequestAPDU request, IPinCodec codec, IMessage prompt)
				throws CardApplicationException {
			Integer code = getFeatures().get(FEATURE_VERIFY_PIN_DIRECT);
			int[] format = format(codec);
			if (code == null || format == null) {
				throw new CardApplicationNotSupported(IPinEntryApplication.class);
			}
			byte[] apdu = request.getBytes();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0); // bTimerOut
			out.write(0); // bTimerOut2
			out.write(format[0]);
			out.write(format[1]);
			out.write(format[2]);
			out.write(Math.max(codec.getMaxCharacters(), 0) & 0xff);
			out.write(Math.max(codec.getMinCharacters(), 0) & 0xff);
			out.write(0x02); // bEntryValidationCondition
			out.write(0x01); // bNumberMessage
			le16(out, 0x0409);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			le32(out, apdu.length);
			out.write(apdu, 0, apdu.length);
			return transmitControl(code, out.toByteArray());
		}

		@Override
		public boolean supportsPinModify(IPinCodec codec) {
			// True only with a known codec format and a reported feature; the feature list is
			// fetched here on first use, which may send a control command.
			return codec != null && format(codec) != null && getFeatures().containsKey(FEATURE_MODIFY_PIN_DIRECT);
		}

		@Override
		public boolean supportsPinModifyIndirect(IPinCodec codec) {
			return false;
		}

		@Override
		public boolean supportsPinVerify(IPinCodec codec) {
			return codec != null && format(codec) != null && getFeatures().containsKey(FEATURE_VERIFY_PIN_DIRECT);
		}

		protected ResponseAPDU transmitControl(int code, byte[] data) throws CardApplicationException {
			try {
				byte[] response = connectionControlRaw(connection, code, data);
				// The reader's reply is read as data plus SW1 SW2. A reply of fewer than 2 bytes
				// throws IllegalArgumentException, which is wrapped by
				// CardApplicationException.create just like a failed control call.
				return new ResponseAPDU(response);
			} catch (CardException | IllegalArgumentException e) {
				throw CardApplicationException.create(e);
			}
		}
	}

	private CardTerminalTools() {
	}
}
