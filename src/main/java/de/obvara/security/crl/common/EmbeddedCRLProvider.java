package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * An {@link ICRLProvider} that supports a static set of {@link IX509CRL}s to
 * resolve. This can be used in conjunction with signature verification to
 * maintain the set of crls embedded in these signatures.
 * 
 * 
 */
public class EmbeddedCRLProvider extends CompositeCRLProvider
		implements IOriginProvider<IX509CRL> {

	private Set<IX509CRL> crls = new HashSet<>();

	public void addCRL(IX509CRL crl) {
		crls.add(crl);
	}

	protected Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector,
			String delegatorUrl) throws IOException {
		Date referenceDate = selector.getDateAndTime();
		return CrlTools
				.selectCRLs(selector, getCRLs().stream())
				.filter(crl -> testReferenceDate(crl, referenceDate))
				.peek(CrlTools.attachProvider(this));
	}

	/**
	 * The current list of CRLs.
	 * 
	 * @return The current list of CRLs.
	 */
	public Set<IX509CRL> getCRLs() {
		return new HashSet<>(crls);
	}

	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		return Origin.embedded();
	}

	protected boolean testReferenceDate(IX509CRL x509crl, Date referenceDate) {
		// Without a reference date or next update the CRL is kept; otherwise the date must lie
		// strictly before the next update.
		return (referenceDate == null)
				|| (x509crl.getNextUpdate() == null)
				|| referenceDate.before(x509crl.getNextUpdate());
	}

}
