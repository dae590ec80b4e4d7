/*
 * Turns the single tagged value into a localized sentence, with the tag number choosing the form.
 * Tag 0 gives a minimum age, tag 1 gives full or minor age in a country, and any other tag gives a
 * date of birth. The holder is set to implicit before its child is read. A date that cannot be
 * parsed gives "unknown".
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1TaggedHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERPrintableString;

public class ISISMTTDeclarationOfMajority extends AbstractSingleValueAttribute {

	final public static String OID = "1.3.36.8.3.5"; //$NON-NLS-1$

	final static private DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	public ISISMTTDeclarationOfMajority(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTDeclarationOfMajority.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		ASN1TaggedHolder taggedHolder = (ASN1TaggedHolder) getAttribute()
				.getAttrValue(0);
		// Set before getChild, so the child is read with implicit tagging.
		taggedHolder.setExplicit(false);
		ASN1Primitive child = taggedHolder.getChild().toASN1Primitive();
		switch (taggedHolder.getTagNo()) {
		// The default branch comes first, but only tags other than 0 and 1 reach it; if the date
		// fails to parse, break leads to the "unknown" result.
		default:
			// any tag other than 0 and 1 is read as the date of birth
			try {
				Date date = ((ASN1GeneralizedTime) child)
						.getDate();
				String dateString = DATE_FORMAT.format(date);
				return Msg.getString(
						"ISISMTTDeclarationOfMajority.ValueDateOfBirth", //$NON-NLS-1$
						new Object[] { dateString });
			} catch (ParseException e) {
				// ignore and fall through
			}
			break;
		case 1:
			ASN1Sequence sequence = (ASN1Sequence) child;
			boolean full = false;
			String country = null;
			// A one-element sequence holds only the country and counts as full age. Otherwise
			// element 0 is the full-age flag and element 1 is the country.
			if (sequence.size() == 1) {
				full = true;
				country = ((DERPrintableString) sequence.getObjectAt(0))
						.getString();
			} else {
				full = ((ASN1Boolean) sequence.getObjectAt(0)).isTrue();
				country = ((DERPrintableString) sequence.getObjectAt(1))
						.getString();
			}
			if (full) {
				return Msg.getString("ISISMTTDeclarationOfMajority.ValueFullAgeAt",
						new Object[] { country });
			} else {
				return Msg.getString("ISISMTTDeclarationOfMajority.ValueMinorAgeAt",
						new Object[] { country });
			}
		case 0:
			String age = null;
			// The age may be an integer or an octet string. For an octet string only the first
			// byte is read, unsigned, so 0x12 gives "18". Any other form, or an empty string,
			// gives "???".
			if (child instanceof ASN1Integer) {
				age = ((ASN1Integer) child.toASN1Primitive()).toString();
			} else if (child instanceof ASN1OctetString) {
				byte[] bytes = ((ASN1OctetString) child).getOctets();
				if (bytes != null && bytes.length > 0) {
					int b = bytes[0] & 0xFF;
					age = String.valueOf(b);
				}
			}
			if (age == null) {
				age = "???"; //$NON-NLS-1$
			}
			return Msg.getString("ISISMTTDeclarationOfMajority.ValueNotYoungerThan",
					new Object[] { age });

		}
		return "unknown"; //$NON-NLS-1$
	}

}
