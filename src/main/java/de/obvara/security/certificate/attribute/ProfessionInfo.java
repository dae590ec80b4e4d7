/*
 * Decodes a ProfessionInfo sequence whose only mandatory field is the professionItems sequence.
 * Each optional field is found by its tag or ASN.1 type rather than a fixed index.
 * getProfessionOIDs relies on isNamingAuthorityPresent to know whether the OIDs sit at index 1 or
 * 2. getAllProfessionItems joins the item texts and the OID strings into one array.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;

/**
 * taken from ISIS-MTT document reference [11]
 * </p>
 * <p>
 * <blockquote><i> ProfessionInfo ::= SEQUENCE {
 * <p>
 * <pre>
 *    namingAuthority [0] EXPLICIT NamingAuthority OPTIONAL,
 *    professionItems        SEQUENCE OF DirectoryString (SIZE(1..128)),
 *    professionOIDs         SEQUENCE OF OBJECT IDENTIFIER OPTIONAL,
 *    registrationNumber     PrintableString OPTIONAL,
 *    addProfessionInfo      OCTET STRING OPTIONAL
 * }
 * </pre>
 * </i></blockquote>
 * </p>
 * 
 */
public class ProfessionInfo extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<ProfessionInfo> {
	};

	public final static Factory FACTORY = new Factory();

	public ProfessionInfo() {
		super();
	}

	public byte[] getAdditionalProfessionInfo() {
		// The octet string is searched for by type from index 0, and no other field has that type.
		ASN1ValueHolder valueHolder = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (valueHolder != null) {
			return valueHolder.toDEROctetString().getOctets();
		} else {
			return null;
		}
	}

	public String[] getAllProfessionItems() {
		String[] s1 = getProfessionItems();
		String[] s2 = getProfessionOIDs();
		List<String> list = new ArrayList<String>();
		// Either part may be null and is then skipped, so the result is an empty array rather than
		// null when both are missing. Items come before OIDs.
		if (s1 != null) {
			for (int i = 0; i < s1.length; i++) {
				list.add(s1[i]);
			}
		}
		if (s2 != null) {
			for (int i = 0; i < s2.length; i++) {
				list.add(s2[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public NamingAuthority getNamingAuthority() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(0,
				0, true);
		return NamingAuthority.FACTORY.create(valueHolder);
	}

	public String[] getProfessionItems() {
		// The first untagged child is professionItems, because the only field before it is the
		// tagged [0] naming authority.
		ASN1ValueHolder valueHolder = getValueHolder().getNextNotTagged(0);
		String[] professionItems = new String[valueHolder.size()];
		for (int i = 0; i < professionItems.length; i++) {
			professionItems[i] = ((DirectoryString) DirectoryString.FACTORY
					.create(valueHolder.getChild(i))).getString();
		}
		return professionItems;
	}

	public String[] getProfessionOIDs() {
		int index = 1;
		// The OIDs directly follow the items: at index 1 without a naming authority, or at index 2
		// when the [0] element comes first.
		if (isNamingAuthorityPresent()) {
			index = 2;
		}
		ASN1ValueHolder valueHolder = getValueHolder().getChild(index);
		// A non-sequence at that position is the registration number or the octet string, meaning
		// no OIDs were encoded, so null is returned.
		if (valueHolder != null && valueHolder.isSequence()) {
			String[] ss = new String[valueHolder.size()];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = valueHolder.getChild(i).toDERObjectIdentifier()
						.getId();
			}
			return ss;
		}
		return null;
	}

	public String getRegistrationNumber() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTyped(0,
				DERPrintableString.class);
		if (valueHolder != null) {
			return valueHolder.toDERPrintableString().getString();
		} else {
			return null;
		}
	}

	private boolean isNamingAuthorityPresent() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTagged(0, 0);
		return valueHolder != null;
	}

}
