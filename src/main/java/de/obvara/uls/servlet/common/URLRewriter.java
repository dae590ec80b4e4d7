/*
 * Percent-encodes strings for URLs. Characters in the safeCharacters bit set pass through
 * unchanged. Every other character is encoded as UTF-8, and each of its bytes is written as %XX
 * with uppercase hex digits. By default only ASCII letters and digits are safe, and
 * addSafeCharacter extends the set for one instance.
 */
package de.obvara.uls.servlet.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.BitSet;

public class URLRewriter {

	/**
	 * The entry at index n is the hex digit for the nibble value n.
	 */
	protected final static char[] hexadecimal = {
		'0',
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'8',
		'9',
		'A',
		'B',
		'C',
		'D',
		'E',
		'F' };

	protected BitSet safeCharacters;

	public URLRewriter() {
		safeCharacters = new BitSet(256);

		int i;
		for (i = 'a'; i <= 'z'; i++) {
			addSafeCharacter(((char) i));
		}
		for (i = 'A'; i <= 'Z'; i++) {
			addSafeCharacter(((char) i));
		}
		for (i = '0'; i <= '9'; i++) {
			addSafeCharacter(((char) i));
		}
	}

	public void addSafeCharacter(char c) {
		safeCharacters.set(c);
	}

	public String encode(String s) {
		final int actualStrSz = 10;
		final int tmpStrSz = 32;

		StringBuffer str = new StringBuffer(s.length());
		ByteArrayOutputStream os = new ByteArrayOutputStream(actualStrSz);
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(os, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			writer = new OutputStreamWriter(os);
		}

		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (safeCharacters.get(c)) {
				str.append((char) c);
			} else {
				try {
					writer.write((char) c);
					writer.flush();
				} catch (IOException e) {
					// If writing fails, the character is dropped, and the buffer is cleared so its
					// bytes do not leak into the next character.
					os.reset();
					continue;
				}
				// Example: a space gives byte 0x20, which becomes "%20", and 'ä' gives the bytes
				// 0xC3 0xA4, which become "%C3%A4". Masking with 0xf0 before the shift keeps high
				// in 0..15 even though the byte is signed.
				byte[] ba = os.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					byte toEscape = ba[j];
					str.append('%');
					int low = toEscape & 0x0f;
					int high = (toEscape & 0xf0) >> 4;
					str.append(hexadecimal[high]);
					str.append(hexadecimal[low]);
				}
				os.reset();
			}
		}
		return str.toString();
	}

}
