/*
 * Builds an indented text dump of the single admission value by decoding value 0 as an
 * AdmissionSyntax and walking its nested structures. write(AdmissionSyntax) prints the optional
 * top-level authority and then one block per Admissions entry. Each entry is printed by
 * write(Admissions), which passes its naming authority and profession infos to their own write
 * overloads. Each nesting level adds three spaces of indent. Every line is a localized label, ": "
 * and a value, ending in "\n"; parts that come back null are skipped.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

public class AdmissionAttribute extends AbstractSingleValueAttribute {

	final public static String OID = ISISMTTObjectIdentifiers.id_isismtt_at_admission
			.getId();

	public AdmissionAttribute(Attribute attribute) {
		super(attribute);
	}

	/**
	 * Always decodes value 0, because this attribute keeps only one value.
	 */
	public AdmissionSyntax getAdmissionSyntax() {
		ASN1ValueHolder valueHolder = getAttribute().getAttrValue(0);
		AdmissionSyntax.Factory factory = AdmissionSyntax.FACTORY;
		return factory.create(valueHolder);
	}

	@Override
	public String getLabel() {
		return Msg.getString("AdmissionAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * Starts with an empty builder and lets the write overloads append to it, so the result is
	 * empty text when nothing in the syntax is set.
	 */
	@Override
	public String getStringValue() {
		StringBuilder result = new StringBuilder();
		write(getAdmissionSyntax(), result);
		return result.toString();
	}

	/**
	 * Prints an Admissions entry at the given indent; nested naming authority and profession
	 * blocks go three spaces deeper, so an entry at "   " puts its children at six spaces.
	 */
	protected void write(Admissions admissions, StringBuilder builder,
			String indent) {
		GeneralName admissionAuthority = admissions.getAdmissionAuthority();
		if (admissionAuthority != null) {
			builder.append(indent)
					.append(
							Msg
									.getString("AdmissionAttribute.LabelAdmissionAuthority")).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(CertificateTools.toString(admissionAuthority))
					.append("\n");//$NON-NLS-1$
		}
		NamingAuthority namingAuthority = admissions.getNamingAuthority();
		if (namingAuthority != null) {
			builder.append(indent).append(
					Msg.getString("AdmissionAttribute.LabelNamingAuthority"))
					.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// Deeper indent so the authority's ID, URL and text lines sit under this heading.
			write(namingAuthority, builder, indent + "   ");//$NON-NLS-1$
		}
		ProfessionInfo[] professionInfos = admissions.getProfessionInfos();
		if (professionInfos != null) {
			// Each profession info gets its own heading, so several infos appear as repeated
			// blocks.
			for (int i = 0; i < professionInfos.length; i++) {
				ProfessionInfo professionInfo = professionInfos[i];
				builder.append(indent).append(
						Msg.getString("AdmissionAttribute.LabelProfessionInfo")) //$NON-NLS-1$
						.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
				write(professionInfo, builder, indent + "   ");//$NON-NLS-1$
			}
		}
	}

	/**
	 * Top level of the dump: the authority line has no indent, and each Admissions entry is
	 * printed under an unindented heading with a fixed indent of three spaces.
	 */
	protected void write(AdmissionSyntax admissionSyntax, StringBuilder builder) {
		GeneralName admissionAuthority = admissionSyntax.getAdmissionAuthority();
		if (admissionAuthority != null) {
			builder.append(
					Msg.getString("AdmissionAttribute.LabelAdmissionAuthority")) //$NON-NLS-1$
					.append(": ")//$NON-NLS-1$
					.append(CertificateTools.toString(admissionAuthority))
					.append("\n");//$NON-NLS-1$
		}
		Admissions[] contents = admissionSyntax.getContentsOfAdmissions();
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				Admissions admissions = contents[i];
				builder.append(
						Msg.getString("AdmissionAttribute.LabelAdmissions")) //$NON-NLS-1$
						.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
				write(admissions, builder, "   ");//$NON-NLS-1$
			}
		}
	}

	/**
	 * Each of ID, URL and text is optional and gets its own line only when present.
	 */
	protected void write(NamingAuthority namingAuthority,
			StringBuilder builder, String indent) {
		String id = namingAuthority.getNamingAuthorityId();
		if (id != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelID")) //$NON-NLS-1$
					.append(": ").append(id).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String url = namingAuthority.getNamingAuthorityUrl();
		if (url != null) {
			builder.append(indent).append(
					Msg.getString("AdmissionAttribute.LabelURL")) //$NON-NLS-1$
					.append(": ").append(url).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String text = namingAuthority.getNamingAuthorityText();
		if (text != null) {
			builder.append(indent).append(
					Msg.getString("AdmissionAttribute.LabelText")) //$NON-NLS-1$
					.append(": ").append(text).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Prints one profession info. The profession items are joined by commas with no spaces, so
	 * items a, b, c give "a,b,c"; an empty or null item list prints no line.
	 */
	protected void write(ProfessionInfo professionInfo,
			StringBuilder builder, String indent) {
		NamingAuthority namingAuthority = professionInfo
				.getNamingAuthority();
		if (namingAuthority != null) {
			builder.append(indent).append(
					Msg.getString("AdmissionAttribute.LabelNamingAuthority")) //$NON-NLS-1$
					.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			write(namingAuthority, builder, indent + "   ");//$NON-NLS-1$
		}
		String[] items = professionInfo.getAllProfessionItems();
		if (items != null && items.length > 0) {
			builder.append(indent).append(
					Msg.getString("AdmissionAttribute.LabelProfessions")) //$NON-NLS-1$
					.append(": "); //$NON-NLS-1$
			for (int i = 0; i < items.length; i++) {
				builder.append(items[i]);
				// Puts a comma after every item except the last.
				if (i < items.length - 1) {
					builder.append(","); //$NON-NLS-1$
				}
			}
			builder.append("\n"); //$NON-NLS-1$
		}
		String registrationNumber = professionInfo.getRegistrationNumber();
		if (registrationNumber != null) {
			builder
					.append(indent)
					.append(
							Msg
									.getString("AdmissionAttribute.LabelRegistrationNumber")).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(registrationNumber).append("\n"); //$NON-NLS-1$
		}
		// The additional info stays raw bytes and is shown as a hex string.
		byte[] addProfInfo = professionInfo.getAdditionalProfessionInfo();
		if (addProfInfo != null) {
			builder
					.append(indent)
					.append(
							Msg
									.getString("AdmissionAttribute.LabelAdditionalInfo")) //$NON-NLS-1$
					.append(": ").append(HexTools.bytesToHexString(addProfInfo)) //$NON-NLS-1$
					.append("\n"); //$NON-NLS-1$
		}
	}

}
