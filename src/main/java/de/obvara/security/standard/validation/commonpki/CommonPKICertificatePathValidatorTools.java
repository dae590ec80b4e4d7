/*
 * Checks names taken from certificates against sets of permitted and excluded subtrees, and builds
 * those sets, for five name forms: directory names as ASN1Sequence of RDNs, DNS domains, email
 * addresses reduced to their domain, IP addresses as dotted decimal strings, and URIs cut at their
 * query. The check methods read an empty set as no constraint, the intersect methods narrow a set
 * to what both it and a new subtree cover, and the union methods widen it. Every method is static
 * and keeps no state; the caller owns the raw sets, which must hold ASN1Sequence for directory
 * names and String otherwise, or the casts throw ClassCastException.
 */
package de.obvara.security.standard.validation.commonpki;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class CommonPKICertificatePathValidatorTools {

	/**
	 * Holds the place of an intersection that left no name, so the permitted set is not empty
	 * (unconstrained); names read from a certificate never contain this character.
	 */
	private static final String NO_NAME = "\uFFFF"; //$NON-NLS-1$

	public static boolean checkExcludedDirName(Set excludedSubtrees,
			ASN1Sequence name) {
		if (excludedSubtrees.isEmpty())
			return true;
		for (Iterator it = excludedSubtrees.iterator(); it.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) it.next();
			if (withinDNSubtree(name, subtree))
				return false;
		}
		return true;
	}

	public static boolean checkExcludedDNS(Set excludedSubtrees, String domain) {
		if (excludedSubtrees.isEmpty())
			return true;
		for (Iterator it = excludedSubtrees.iterator(); it.hasNext();) {
			String domain0 = (String) it.next();
			if (withinDomain(domain, domain0)) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedEmail(Set excludedSubtrees, String address) {
		return checkExcludedDNS(excludedSubtrees, address.substring(address
				.indexOf('@') + 1));
	}

	public static boolean checkExcludedIP(Set excludedSubtrees, byte[] bytes) {
		if (excludedSubtrees.isEmpty())
			return true;
		String ip = getIPString(bytes);
		for (Iterator it = excludedSubtrees.iterator(); it.hasNext();) {
			String ip0 = (String) it.next();
			if (withinIPPrefix(ip, ip0)) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedURI(Set excludedSubtrees,
			String uriString) {
		if (excludedSubtrees.isEmpty())
			return true;
		int pos = uriString.indexOf('?');
		if (pos > -1) {
			uriString = uriString.substring(0, pos);
		}
		for (Iterator it = excludedSubtrees.iterator(); it.hasNext();) {
			String uriString0 = (String) it.next();
			if (uriString.startsWith(uriString0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Here an empty set allows every name, while a non-empty one allows only names inside at least
	 * one subtree; a set left holding only the empty DERSequence from intersectDirName therefore
	 * rejects every directory name.
	 */
	public static boolean checkPermittedDirName(Set permittedSubtrees,
			ASN1Sequence name) {
		if (permittedSubtrees.isEmpty())
			return true;
		for (Iterator it = permittedSubtrees.iterator(); it.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) it.next();
			if (withinDNSubtree(name, subtree))
				return true;
		}
		return false;
	}

	public static boolean checkPermittedDNS(Set permittedSubtrees, String domain) {
		if (permittedSubtrees.isEmpty())
			return true;
		for (Iterator it = permittedSubtrees.iterator(); it.hasNext();) {
			String domain0 = (String) it.next();
			if (withinDomain(domain, domain0)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPermittedEmail(Set permittedSubtrees,
			String address) {
		return checkPermittedDNS(permittedSubtrees, address.substring(address
				.indexOf('@') + 1));
	}

	public static boolean checkPermittedIP(Set permittedSubtrees, byte[] bytes) {
		if (permittedSubtrees.isEmpty())
			return true;
		String ip = getIPString(bytes);
		for (Iterator it = permittedSubtrees.iterator(); it.hasNext();) {
			String ip0 = (String) it.next();
			if (withinIPPrefix(ip, ip0)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPermittedURI(Set permittedSubtrees,
			String uriString) {
		if (permittedSubtrees.isEmpty())
			return true;
		int pos = uriString.indexOf('?');
		if (pos > -1) {
			uriString = uriString.substring(0, pos);
		}
		for (Iterator it = permittedSubtrees.iterator(); it.hasNext();) {
			String uriString0 = (String) it.next();
			if (uriString.startsWith(uriString0)) {
				return true;
			}
		}
		return false;
	}

	protected static String getIPString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			builder.append(bytes[i] & 0xFF);
			if (i < bytes.length - 1) {
				builder.append(".");
			}
		}
		return builder.toString();
	}

	private static boolean withinDomain(String domain, String domain0) {
		int offset = domain.length() - domain0.length();
		if (offset < 0
				|| !domain.regionMatches(true, offset, domain0, 0,
						domain0.length())) {
			return false;
		}
		return offset == 0 || domain0.length() == 0
				|| domain0.charAt(0) == '.' || domain.charAt(offset - 1) == '.';
	}

	private static boolean withinIPPrefix(String ip, String ip0) {
		if (!ip.startsWith(ip0)) {
			return false;
		}
		return ip.length() == ip0.length() || ip0.length() == 0
				|| ip0.endsWith(".") || ip.charAt(ip0.length()) == '.';
	}

	/**
	 * When the set is empty the argument set itself is changed and returned; otherwise a new set
	 * is returned and the argument is left as is. Subtrees that neither contain nor lie within the
	 * name are dropped; a result that would be empty holds one empty sequence (for the other name
	 * forms NO_NAME), which matches no name.
	 */
	public static Set intersectDirName(Set constraints, ASN1Sequence name) {
		if (constraints.isEmpty()) {
			constraints.add(name);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) it.next();
			if (withinDNSubtree(name, subtree)) {
				newConstraints.add(name);
			} else if (withinDNSubtree(subtree, name)) {
				newConstraints.add(subtree);
			}
		}
		if (newConstraints.isEmpty())
			newConstraints.add(new DERSequence());
		return newConstraints;
	}

	/**
	 * Keeps the narrower of each overlapping pair: {"example.com", "example.org"} with
	 * "a.example.com" gives {"a.example.com"}, while "example.com" against {"a.example.com",
	 * "b.example.com"} keeps both subdomains.
	 */
	public static Set intersectDNS(Set constraints, String domain) {
		if (constraints.isEmpty()) {
			constraints.add(domain);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String domain0 = (String) it.next();
			if (withinDomain(domain, domain0)) {
				newConstraints.add(domain);
			} else if (withinDomain(domain0, domain)) {
				newConstraints.add(domain0);
			}
		}
		if (newConstraints.isEmpty())
			newConstraints.add(NO_NAME);
		return newConstraints;
	}

	public static Set intersectEmail(Set constraints, String address) {
		return intersectDNS(constraints, address.substring(address.indexOf('@') + 1));
	}

	/**
	 * The bytes are converted before the empty check, so even the first stored element is a dotted
	 * string that withinIPPrefix can compare.
	 */
	public static Set intersectIP(Set constraints, byte[] bytes) {
		String ip = getIPString(bytes);
		if (constraints.isEmpty()) {
			constraints.add(ip);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String ip0 = (String) it.next();
			if (withinIPPrefix(ip, ip0)) {
				newConstraints.add(ip);
			} else if (withinIPPrefix(ip0, ip)) {
				newConstraints.add(ip0);
			}
		}
		if (newConstraints.isEmpty())
			newConstraints.add(NO_NAME);
		return newConstraints;
	}

	/**
	 * The query is stripped before the empty check, so no stored URI carries one; overlap is a
	 * plain prefix test in both directions that keeps the longer string.
	 */
	public static Set intersectURI(Set constraints, String uriString) {
		int pos = uriString.indexOf('?');
		if (pos > -1) {
			uriString = uriString.substring(0, pos);
		}
		if (constraints.isEmpty()) {
			constraints.add(uriString);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String uriString0 = (String) it.next();
			if (uriString.startsWith(uriString0)) {
				newConstraints.add(uriString);
			} else if (uriString0.startsWith(uriString)) {
				newConstraints.add(uriString0);
			}
		}
		if (newConstraints.isEmpty())
			newConstraints.add(NO_NAME);
		return newConstraints;
	}

	/**
	 * Widens the set: a name already inside a subtree leaves that subtree, a subtree inside the
	 * name is replaced by the name, and an unrelated subtree stays with the name added beside it.
	 * The HashSet keeps one copy of a name added for several subtrees, and an empty argument set
	 * is changed in place.
	 */
	public static Set unionDirName(Set constraints, ASN1Sequence name) {
		if (constraints.isEmpty()) {
			constraints.add(name);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) it.next();
			if (withinDNSubtree(name, subtree)) {
				newConstraints.add(subtree);
			} else if (withinDNSubtree(subtree, name)) {
				newConstraints.add(name);
			} else {
				newConstraints.add(subtree);
				newConstraints.add(name);
			}
		}
		return newConstraints;
	}

	/**
	 * {"a.example.com"} with "example.com" becomes {"example.com"}; {"example.org"} with
	 * "example.com" keeps both.
	 */
	public static Set unionDNS(Set constraints, String domain) {
		if (constraints.isEmpty()) {
			constraints.add(domain);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String domain0 = (String) it.next();
			if (withinDomain(domain, domain0)) {
				newConstraints.add(domain0);
			} else if (withinDomain(domain0, domain)) {
				newConstraints.add(domain);
			} else {
				newConstraints.add(domain0);
				newConstraints.add(domain);
			}
		}
		return newConstraints;
	}

	public static Set unionEmail(Set constraints, String address) {
		return unionDNS(constraints, address.substring(address.indexOf('@') + 1));
	}

	public static Set unionIP(Set constraints, byte[] bytes) {
		String ipString = getIPString(bytes);
		if (constraints.isEmpty()) {
			constraints.add(ipString);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String ipString0 = (String) it.next();
			if (withinIPPrefix(ipString, ipString0)) {
				newConstraints.add(ipString0);
			} else if (withinIPPrefix(ipString0, ipString)) {
				newConstraints.add(ipString);
			} else {
				newConstraints.add(ipString0);
				newConstraints.add(ipString);
			}
		}
		return newConstraints;
	}

	public static Set unionURI(Set constraints, String uriString) {
		int pos = uriString.indexOf('?');
		if (pos > -1) {
			uriString = uriString.substring(0, pos);
		}
		if (constraints.isEmpty()) {
			constraints.add(uriString);
			return constraints;
		}
		Set newConstraints = new HashSet();
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			String uriString0 = (String) it.next();
			if (uriString.startsWith(uriString0)) {
				newConstraints.add(uriString0);
			} else if (uriString0.startsWith(uriString)) {
				newConstraints.add(uriString);
			} else {
				newConstraints.add(uriString0);
				newConstraints.add(uriString);
			}
		}
		return newConstraints;
	}

	/**
	 * True when each RDN of subtree equals the RDN at the same position in name, so [C=DE, O=X]
	 * contains [C=DE, O=X, CN=Y] but not [C=DE, O=Z]. The backward loop gives the same result as a
	 * forward one, and an empty subtree is rejected before any comparison.
	 */
	protected static boolean withinDNSubtree(ASN1Sequence name,
			ASN1Sequence subtree) {
		if (subtree.size() < 1)
			return false;
		if (subtree.size() > name.size())
			return false;
		for (int j = subtree.size() - 1; j >= 0; j--)
			if (!subtree.getObjectAt(j).equals(name.getObjectAt(j)))
				return false;
		return true;
	}
}
