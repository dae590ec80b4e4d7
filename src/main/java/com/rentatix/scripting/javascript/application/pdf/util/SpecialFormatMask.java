package com.rentatix.scripting.javascript.application.pdf.util;

public class SpecialFormatMask {
	private String mask;

	public SpecialFormatMask(String mask) {
		this.mask = mask;
	}

	/**
	 * Adjust a given value to the most appropriate match.
	 * <p>
	 * Literal mask characters missing from the value are inserted; values that
	 * do not fit the mask are rejected with an
	 * {@link IllegalArgumentException}.
	 * 
	 * @param value
	 * @return
	 */
	public String adjust(String value) {
		StringBuilder builder = new StringBuilder();
		int maskIndex = 0;

		// Walks value and mask together; literal mask characters absent from the value are
		// inserted, e.g. mask "999-99" with "12345" gives "123-45".
		for (int index = 0; index < value.length(); index++) {
			// A value longer than the mask's remaining positions is rejected.
			if (maskIndex >= getMask().length()) {
				throw new IllegalArgumentException();
			}
			char current = value.charAt(index);
			if (checkCharacter(maskIndex, current)) {
				builder.append(current);
				maskIndex++;
			} else if (isReservedCharacter(getMask().charAt(maskIndex))) {
				// the value rejects here
				throw new IllegalArgumentException();
			} else {
				// Copies literal mask characters until reaching a placeholder or a literal equal
				// to the current character.
				while (true) {
					if (maskIndex >= getMask().length()) {
						throw new IllegalArgumentException();
					}
					char next = getMask().charAt(maskIndex);
					if (isReservedCharacter(next)) {
						break;
					}
					if (next == current) {
						break;
					}
					builder.append(getMask().charAt(maskIndex));
					maskIndex++;
				}
				// After the skip, the reached position must accept the character, or the value is
				// rejected.
				if (!checkCharacter(maskIndex, current)) {
					throw new IllegalArgumentException();
				}
				builder.append(current);
				maskIndex++;
			}
		}

		// A value shorter than the mask returns a partial result, without the trailing mask
		// characters.
		return builder.toString();
	}

	protected boolean checkCharacter(int i, char current) {
		char m = getMask().charAt(i);
		switch (m) {
		case '9':
			return isNumeric(current);
		case 'A':
			return isAlpha(current);
		case 'O':
			return isAlphaNumeric(current);
		case 'X':
			return true;
		default:
			// Any non-placeholder mask character matches only itself.
			return m == current; // other
		}
	}

	/**
	 * Return a mask value
	 * 
	 * @return Returns the mask.
	 */
	public String getMask() {
		return this.mask;
	}

	protected boolean isAlpha(int i) {
		return (i > 64 && i < 91) || (i > 96 && i < 123)
				|| (i > 127 && i < 166);
	}

	protected boolean isAlphaNumeric(int i) {
		return isAlpha(i) || isNumeric(i);
	}

	protected boolean isNumeric(int i) {
		return i > 47 && i < 58;
	}

	protected boolean isReservedCharacter(char me) {
		return me == 'X' || me == 'O' || me == 'A' || me == '9';
	}

	/**
	 * Return a non modifying check for a mask match
	 * 
	 * @param value
	 * @return true if the value matches
	 */
	public boolean matches(String value) {
		// Unlike adjust, inserts nothing: the lengths must be equal and every position must match.
		if (value.length() != getMask().length()) {
			return false;
		}
		for (int index = 0; index < value.length(); index++) {
			if (!checkCharacter(index, value.charAt(index))) {
				return false;
			}
		}
		return true;
	}
}
