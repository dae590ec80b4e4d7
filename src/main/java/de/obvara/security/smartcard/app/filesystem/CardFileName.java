/*
 * Selects a file by an application name, kept as raw bytes or as the ISO-8859-1 bytes of a string.
 * A name is always absolute, has no file id and an empty path. Resolving a relative selector
 * against it wraps that selector's path in a CardNamedPath under this name, while an absolute
 * selector replaces the name entirely.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Selection of a card file using its name.
 * 
 * If a card file is specified by its name, no path needs to be specified.
 * 
 */
public class CardFileName extends CardFileSelector {
	private final byte[] app;

	public CardFileName(byte[] a) {
		// The asserts run only with assertions enabled; otherwise an empty or null name passes
		// through.
		assert a != null;
		assert a.length > 0;

		app = a;
	}

	public CardFileName(String s) {
		assert s != null;
		assert s.length() > 0;

		// ISO-8859-1 gives one byte per character, so a string of n characters yields n bytes.
		app = s.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardFileName)) {
			return false;
		}
		CardFileName other = (CardFileName) obj;
		return Arrays.equals(app, other.app);
	}

	public byte[] getBytes() {
		return app.clone();
	}

	@Override
	public CardFileId getFileId() {
		return null;
	}

	@Override
	public CardFileName getFileName() {
		return this;
	}

	@Override
	public CardFilePath getFilePath() {
		return new CardFilePath();
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(app);
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		} else {
			return new CardNamedPath(this, other.getFilePath());
		}
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(app);
	}

}
