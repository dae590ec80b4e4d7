package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.tools.string.StringTools;

/**
 * Base of attributes that may hold several values; the string value lists every value on a
 * line of its own.
 */
public abstract class AbstractMultivalueAttribute extends AbstractX509Attribute {

	public AbstractMultivalueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getStringValue() {
		// Values are joined with the line separator, with none after the last; no values give an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append(StringTools.LS);
			}
			sb.append(getStringValue(i));
		}
		return sb.toString();
	}

	@Override
	public boolean isMultiValue() {
		return true;
	}
}
