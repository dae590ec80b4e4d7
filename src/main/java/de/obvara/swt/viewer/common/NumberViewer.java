package de.obvara.swt.viewer.common;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for a number in a text field, read and shown with a number format; typing is limited
 * to what may make up a number. An empty field is null (0 for the primitive accessors).
 */
public abstract class NumberViewer extends TextBasedViewer<Number> {

	protected NumberViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The characters that may be typed besides digits.
	 */
	protected abstract String getAllowedCharacters();

	/**
	 * The format numbers are shown and read with.
	 */
	protected abstract NumberFormat createNumberFormat();

	public double doubleValue() {
		Number value = numberValue();
		return value == null ? 0 : value.doubleValue();
	}

	public float floatValue() {
		Number value = numberValue();
		return value == null ? 0 : value.floatValue();
	}

	@Override
	protected void initMemberVariables(Object... parameters) {
		super.initMemberVariables(parameters);
		NumberFormat format = createNumberFormat();
		// Grouping is off, so 1234 shows as "1234", not "1,234"; a grouping separator could not be
		// typed back under onVerify.
		format.setGroupingUsed(false);
		setFormat(format);
	}

	public int intValue() {
		Number value = numberValue();
		return value == null ? 0 : value.intValue();
	}

	public long longValue() {
		Number value = numberValue();
		return value == null ? 0 : value.longValue();
	}

	/**
	 * The number shown, or null.
	 */
	public Number numberValue() {
		updateModel();
		return getValue();
	}

	@Override
	protected boolean onVerify(VerifyEvent e) {
		String allowed = getAllowedCharacters();
		for (char c : e.text.toCharArray()) {
			// Every inserted character is checked, so pasted text is filtered too. Deletions carry
			// empty text and always pass.
			if (!Character.isDigit(c) && allowed.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected Number parseValue(String string) {
		if (string == null || string.trim().isEmpty()) {
			// Blank text gives defaultValue() rather than a parse failure.
			return defaultValue();
		}
		ParsePosition position = new ParsePosition(0);
		Number number = ((NumberFormat) getFormat()).parse(string.trim(), position);
		// The whole trimmed text must be used. "12abc" parses to 12 at index 2 and is refused as
		// null.
		if (number == null || position.getIndex() != string.trim().length()) {
			return null;
		}
		return convert(number);
	}

	/**
	 * The number in the type of this viewer.
	 */
	protected abstract Number convert(Number number);

	public void setValue(double number) {
		// convert fixes the Number subclass, for example Float in FloatViewer.
		setValue(convert(number));
	}

	public void setValue(float number) {
		setValue(convert(number));
	}

	public void setValue(int number) {
		setValue(convert(number));
	}

	public void setValue(long number) {
		setValue(convert(number));
	}

	@Override
	protected boolean validate(Object object) {
		// null, which comes from refused text, is accepted only while the viewer is nullable.
		return object != null || isNullable();
	}
}
