/*
 * Decodes value 0 of the attribute as a generalized time to get the date of birth. getStringValue
 * formats that date with full date and time styles of the default locale.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class DateOfBirthAttribute extends AbstractSingleValueAttribute {

	static public String OID = "1.3.6.1.5.5.7.9.1";

	public DateOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	/**
	 * Returns null when the generalized time cannot be parsed.
	 */
	public Date getDate() {
		ASN1ValueHolder valueHolder = getAttribute().getAttrValue(0);
		try {
			return ((ASN1GeneralizedTime) valueHolder.toASN1Primitive())
					.getDate();
		} catch (ParseException e) {
		}
		return null;
	}

	@Override
	public String getLabel() {
		return Msg.getString("DateOfBirthAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// TODO use locale?
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL);
		// Uses getDate, so the formatted text depends on the same parse of value 0.
		return format.format(getDate());
	}

}
