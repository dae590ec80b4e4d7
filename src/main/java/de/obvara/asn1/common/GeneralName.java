package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Name;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * GeneralName ::= CHOICE { otherName [0], rfc822Name [1] IA5String, dNSName
 * [2] IA5String, x400Address [3], directoryName [4] Name, ediPartyName [5],
 * uniformResourceIdentifier [6] IA5String, iPAddress [7] OCTET STRING,
 * registeredID [8] OBJECT IDENTIFIER }
 */
public class GeneralName extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralName> {
	}

	public static final Factory FACTORY = new Factory();

	public static final int OTHER_NAME = 0;

	public static final int RFC822_NAME = 1;

	public static final int DNS_NAME = 2;

	public static final int X400_ADDRESS = 3;

	public static final int DIRECTORY_NAME = 4;

	public static final int EDI_PARTY_NAME = 5;

	public static final int URI = 6;

	public static final int IP_ADDRESS = 7;

	public static final int REGISTERED_ID = 8;

	/**
	 * A directoryName (explicitly tagged, as Name is a CHOICE).
	 */
	static public GeneralName create(Name name) {
		return create(DIRECTORY_NAME, name);
	}

	/**
	 * A general name of the choice tag with content value.
	 */
	static protected GeneralName create(int tag, ASN1Encodable value) {
		GeneralName result = new GeneralName();
		// Only directoryName is explicitly tagged; every other choice is implicit, with its
		// content's own tag replaced by the choice tag.
		result.setValueHolder(new ASN1TaggedHolder(tag == DIRECTORY_NAME, tag, value));
		return result;
	}

	public GeneralName() {
		super();
	}

	protected ASN1ValueHolder getContent(int tag) {
		// Another choice or an untagged value gives null, so content is never read under the wrong
		// type.
		if (getTag() != tag) {
			return null;
		}
		ASN1TaggedHolder holder = (ASN1TaggedHolder) getValueHolder();
		// Tagging follows the choice before the content is read, because the content holder is
		// built according to the explicit flag.
		holder.setExplicit(tag == DIRECTORY_NAME);
		return holder.getChild();
	}

	/**
	 * The directory name or null if another choice is taken.
	 */
	public Name getDirectoryName() {
		ASN1ValueHolder content = getContent(DIRECTORY_NAME);
		return content == null ? null : Name.FACTORY.create(content);
	}

	public String getDNSName() {
		ASN1ValueHolder content = getContent(DNS_NAME);
		return content == null ? null : content.toDERIA5String().getString();
	}

	public byte[] getIPAddress() {
		ASN1ValueHolder content = getContent(IP_ADDRESS);
		return content == null ? null : content.toDEROctetString().getOctets();
	}

	public String getRFC822Name() {
		ASN1ValueHolder content = getContent(RFC822_NAME);
		return content == null ? null : content.toDERIA5String().getString();
	}

	/**
	 * The tag of the choice taken, -1 if the value is not tagged.
	 */
	public int getTag() {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			return ((ASN1TaggedHolder) holder).getTagNo();
		}
		// -1 matches no choice constant, so every is* test answers false for an untagged value.
		return -1;
	}

	public String getUniformResourceIdentifier() {
		ASN1ValueHolder content = getContent(URI);
		return content == null ? null : content.toDERIA5String().getString();
	}

	public boolean isDirectoryName() {
		return getTag() == DIRECTORY_NAME;
	}

	public boolean isDNSName() {
		return getTag() == DNS_NAME;
	}

	public boolean isIPAddress() {
		return getTag() == IP_ADDRESS;
	}

	public boolean isRFC822Name() {
		return getTag() == RFC822_NAME;
	}

	public boolean isUniformResourceIdentifier() {
		return getTag() == URI;
	}
}
