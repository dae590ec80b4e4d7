/*
 * Multi-valued attribute that parses each value as a ProcurationSyntax. Each value is rendered as
 * labelled lines for the substitution type, the country and the party signed for.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.certificate.CertificateTools;

public class ProcurationAttribute extends AbstractMultivalueAttribute {

	public final static String OID = "1.3.36.8.3.2";

	public ProcurationAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ProcurationAttribute.Label");
	}

	public ProcurationSyntax getProcurationSyntax(int i) {
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(i);
		return ProcurationSyntax.FACTORY.create(attrValue);
	}

	@Override
	public String getStringValue(int index) {
		ProcurationSyntax procurationSyntax = getProcurationSyntax(index);
		// Each present part adds one "label: value" line ending in a newline, in the order type,
		// country, signing-for. An absent part adds nothing, and with none present the result is
		// an empty string.
		StringBuilder sb = new StringBuilder();
		String typeOfSubstitution = procurationSyntax.getTypeOfSubstitution();
		if (typeOfSubstitution != null) {
			sb.append(
					Msg.getString("ProcurationAttribute.LabelType") + ": " + typeOfSubstitution).append("\n");
		}
		String country = procurationSyntax.getCountry();
		if (country != null) {
			sb.append(
					Msg.getString("ProcurationAttribute.LabelCountry") + ": " + country).append(
					"\n");
		}
		String signingFor = null;
		if (procurationSyntax.isSigningForIssuerSerial()) {
			// For a certificate reference, only the serial number is shown, through its value's
			// toString. Otherwise the GeneralName is converted by CertificateTools.toString.
			signingFor = procurationSyntax.getSigningForIssuerSerial()
					.getSerial().getValue().toString();
		} else {
			signingFor = CertificateTools.toString(procurationSyntax
					.getSigningForGeneralName());
		}
		if (signingFor != null) {
			sb.append(
					Msg.getString("ProcurationAttribute.LabelSigningFor") + ": "
							+ signingFor).append("\n");
		}
		return sb.toString();
	}

}
