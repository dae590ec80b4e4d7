/*
 * Reads and writes the optional common attributes of a PKCS#15 object. Getters locate each field
 * as the first child of its ASN.1 type, searching from index 0. Setters write fixed positions 0 to
 * 2. Absent fields come back as null, except the label, which becomes an empty string. Access
 * control rules are built into a new list on each call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * CommonObjectAttributes ::= SEQUENCE { label Label OPTIONAL, flags
 * CommonObjectFlags OPTIONAL, authId Identifier OPTIONAL, userConsent
 * INTEGER (0..MAX) OPTIONAL, accessControlRules SEQUENCE OF AccessControlRule
 * OPTIONAL }
 */
@SuppressWarnings("serial")
public class CommonObjectAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonObjectAttributes> {
	}

	public static final CommonObjectAttributes.Factory FACTORY = new CommonObjectAttributes.Factory();

	public String getLabel() {
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DERUTF8String.class);
		if (child != null) {
			return child.toDERUTF8String().getString();
		}
		// An absent label is reported as an empty string, not null, so a missing label looks the
		// same as an empty one.
		return "";
	}

	public void setLabel(String label) {
		// Always writes position 0, where the label is the first element in schema order.
		getValueHolder().setChild(0, new DERUTF8String(label));
	}

	public CommonObjectFlags getFlags() {
		// The flags are the first BIT STRING child.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DERBitString.class);
		if (child != null) {
			return (CommonObjectFlags) CommonObjectFlags.FACTORY.create(child);
		}
		return null;
	}

	public void setFlags(CommonObjectFlags commonObjectFlags) {
		getValueHolder().setChild(1, commonObjectFlags);
	}

	public Identifier getAuthId() {
		// authId is recognised only as an OCTET STRING here. CommonAuthenticationObjectAttributes
		// also accepts a UTF8 form.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DEROctetString.class);
		if (child != null) {
			return (Identifier) Identifier.FACTORY.create(child);
		}
		return null;
	}

	public void setAuthId(Identifier authId) {
		// Stores the identifier's primitive, not the wrapper. Passing a null authId throws a
		// NullPointerException.
		getValueHolder().setChild(2, authId.toASN1Primitive());
	}

	public BigInteger getUserConsent() {
		// userConsent is the first INTEGER child and is returned as a full BigInteger, without
		// narrowing.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, ASN1Integer.class);
		if (child != null) {
			return child.toDERInteger().getValue();
		}
		return null;
	}

	public List<AccessControlRule> getAccessControlRules() {
		// The first SEQUENCE child is taken as the rule list, and each element becomes an
		// AccessControlRule. A missing list yields null, while a present but empty sequence yields
		// an empty list.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		if (child != null) {
			List<AccessControlRule> list = new ArrayList<>();
			child.forEach(
					item -> list.add((AccessControlRule) AccessControlRule.FACTORY.create(item)));
			return list;
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("label", getLabel(), null);
		pp.appendMember("flags", getFlags(), null);
		pp.appendMember("authId", getAuthId(), null);
		pp.appendMember("userConsent", getUserConsent(), null);
		pp.appendMember("accessControlRules", getAccessControlRules(), null);
	}

}
