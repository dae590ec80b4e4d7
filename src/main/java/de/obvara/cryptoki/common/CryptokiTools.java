package de.obvara.cryptoki.common;

import de.obvara.nativec.api.IValueHolder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the Cryptoki implementation.
 */
public class CryptokiTools {

	/**
	 * Longest byte array prefix printed in hex. Longer arrays end in "...".
	 */
	private static final int MAX_BYTES = 64;

	/**
	 * The lines describing <code>data</code> for a trace, each starting with
	 * <code>prefix</code>: arrays element by element, byte arrays in hex (at most 64 bytes),
	 * holders by their value. Character arrays (PINs) are not shown.
	 */
	public static List<String> dumpObject(String prefix, Object data) {
		List<String> lines = new ArrayList<>();
		// A null prefix is treated as empty.
		dump(lines, prefix == null ? "" : prefix, data); //$NON-NLS-1$
		return lines;
	}

	private static void dump(List<String> lines, String prefix, Object data) {
		if (data == null) {
			lines.add(prefix + "null"); //$NON-NLS-1$
		} else if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
			StringBuilder sb = new StringBuilder(prefix);
			sb.append("byte[").append(bytes.length).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
			// For a 100-byte array the line is "byte[100] ", then 128 hex digits for the first 64
			// bytes, then "...".
			for (int i = 0; i < Math.min(bytes.length, MAX_BYTES); i++) {
				// The mask maps the signed byte to 0..255, so -1 prints as "ff" and every byte
				// takes exactly two digits.
				sb.append(String.format("%02x", bytes[i] & 0xff)); //$NON-NLS-1$
			}
			if (bytes.length > MAX_BYTES) {
				sb.append("..."); //$NON-NLS-1$
			}
			lines.add(sb.toString());
		} else if (data instanceof char[]) {
			// Only the length is written, so PIN contents never reach the trace.
			lines.add(prefix + "char[" + ((char[]) data).length + "] ***"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (data.getClass().isArray()) {
			int length = Array.getLength(data);
			lines.add(prefix + data.getClass().getComponentType().getSimpleName() + "[" + length + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < length; i++) {
				// Each element line extends the parent prefix, so nested arrays show as deeper
				// indentation.
				dump(lines, prefix + "  [" + i + "] ", Array.get(data, i)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (data instanceof IValueHolder) {
			dump(lines, prefix + "-> ", ((IValueHolder<?>) data).get()); //$NON-NLS-1$
		} else {
			lines.add(prefix + data);
		}
	}

	private CryptokiTools() {
	}

}
