/*
 * Wraps a parsed collection of security info entries and picks out or prints entries by object
 * identifier. Each entry is a sequence whose first child is an OID. getSecurityInfos is the shared
 * filter: it tests the OID of each non-null child against a regex and builds objects through the
 * given factory. The three typed getters only supply OID patterns. toString instead picks a
 * factory per entry through SecurityInfo.findFactory.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SecurityInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SecurityInfos> {
	}

	public static final Factory FACTORY = new Factory();

	public List<ChipAuthenticationDomainParameterInfo> getChipAuthenticationDomainParameterInfos() {
		// The suffix \\.. needs a dot plus exactly one more character, so 0.4.0.127.0.7.2.2.3.2
		// matches here but 0.4.0.127.0.7.2.2.3.2.2 does not.
		return getSecurityInfos(ChipAuthenticationDomainParameterInfo.FACTORY,
				Pattern.quote("0.4.0.127.0.7.2.2.3") + "\\..");
	}

	public List<ChipAuthenticationInfo> getChipAuthenticationInfos() {
		// Two single-character arcs are required, so 0.4.0.127.0.7.2.2.3.2.2 matches while
		// 0.4.0.127.0.7.2.2.3.2 does not.
		return getSecurityInfos(ChipAuthenticationInfo.FACTORY, Pattern.quote("0.4.0.127.0.7.2.2.3")
				+ "\\..\\..");
	}

	public List<PACEInfo> getPACEInfos() {
		String regex = Pattern.quote("0.4.0.127.0.7.2.2.4") + "\\..\\..";
		return getSecurityInfos(PACEInfo.FACTORY, regex);
	}

	public <T extends SecurityInfo> List<T> getSecurityInfos(SecurityInfo.Factory<T> factory,
			String regex) {
		Pattern pattern = Pattern.compile(regex);
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder elementHolder = getValueHolder().getChild(i);
			if (elementHolder != null) {
				String oid = elementHolder.getChild(0).toDERObjectIdentifier().getId();
				// matches() tests the whole OID, not a prefix. The cast to T is unchecked and
				// relies on the factory returning T.
				if (pattern.matcher(oid).matches()) {
					SecurityInfo object = factory.create(elementHolder);
					result.add((T) object);
				}
			}
		}
		return result;
	}

	public void toString(PrettyPrinter pp) {
		ASN1ValueHolder elementHolder = getValueHolder();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder securityInfoHolder = elementHolder.getChild(i);
			if (securityInfoHolder != null) {
				String oid = securityInfoHolder.getChild(0).toDERObjectIdentifier().getId();
				ASN1Based securityInfo = SecurityInfo.findFactory(oid).create(
						securityInfoHolder);
				// Each entry is printed under its index in the collection, using whatever factory
				// claims its OID.
				pp.appendMember("" + i, securityInfo, null);
			}
		}
	}
}
