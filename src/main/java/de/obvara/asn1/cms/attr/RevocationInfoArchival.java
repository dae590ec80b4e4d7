/*
 * Wraps Adobe's revocation archive. Each kind of revocation data lives in its own explicitly
 * tagged list, [0] for CRLs and [1] for OCSP responses. The adders ask getList to create a list
 * when it is missing. The readers ask getList without creating and return an empty list when the
 * tag is absent.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.crl.CertificateList;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ocsp.OCSPResponse;

/**
 * RevocationInfoArchival ::= SEQUENCE { crl [0] EXPLICIT SEQUENCE OF CRLs OPTIONAL,
 * ocsp [1] EXPLICIT SEQUENCE OF OCSPResponse OPTIONAL, otherRevInfo [2]
 * EXPLICIT SEQUENCE OF OtherRevInfo OPTIONAL } (Adobe)
 */
public class RevocationInfoArchival extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationInfoArchival> {
	}

	public static final Factory FACTORY = new Factory();

	public RevocationInfoArchival() {
		super();
	}

	public void addCRL(ASN1Encodable crl) {
		getList(0, true).addChild(crl);
	}

	public void addOCSP(ASN1Encodable response) {
		getList(1, true).addChild(response);
	}

	public List<CertificateList> getCRLs() {
		List<CertificateList> result = new ArrayList<CertificateList>();
		ASN1ValueHolder list = getList(0, false);
		if (list != null) {
			for (ASN1ValueHolder crl : list) {
				result.add(CertificateList.FACTORY.create(crl));
			}
		}
		return result;
	}

	public List<OCSPResponse> getOCSPs() {
		List<OCSPResponse> result = new ArrayList<OCSPResponse>();
		ASN1ValueHolder list = getList(1, false);
		if (list != null) {
			for (ASN1ValueHolder response : list) {
				// OCSP responses are not wrapped; each is turned into a Bouncy Castle primitive
				// and parsed with OCSPResponse.getInstance.
				result.add(OCSPResponse.getInstance(response.toASN1Primitive()));
			}
		}
		return result;
	}

	/**
	 * The SEQUENCE OF in the explicitly tagged member tag, made when create is
	 * set and it is absent.
	 */
	protected ASN1ValueHolder getList(int tag, boolean create) {
		ASN1TaggedHolder tagged = getValueHolder().getNextTagged(0, tag);
		if (tagged == null) {
			if (!create) {
				return null;
			}
			// The new list is placed after every tagged child with a lower tag number, which keeps
			// the tags in ascending order. For example, with only [1] present, adding [0] counts 0
			// and inserts at index 0; adding [1] after [0] counts 1.
			int index = 0;
			for (ASN1ValueHolder child : getValueHolder()) {
				if (child instanceof ASN1TaggedHolder && ((ASN1TaggedHolder) child).getTagNo() < tag) {
					index++;
				}
			}
			setTaggedMember(0, tag, true, new ASN1SequenceHolder(), index);
			tagged = getValueHolder().getNextTagged(0, tag);
		}
		// The member is marked explicit on each access, matching the EXPLICIT tags of the
		// definition, before its content is returned.
		tagged.setExplicit(true);
		return tagged.getChild();
	}
}
