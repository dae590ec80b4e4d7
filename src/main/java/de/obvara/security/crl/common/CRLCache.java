package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * A cache for CRLs.
 * 
 *
 */
public class CRLCache implements ICRLCache, IOriginProvider<IX509CRL> {

	/**
	 * Get the active cache.
	 * 
	 * @return ICRLCache
	 */
	public static ICRLCache get() {
		if (ACTIVE == null) {
			ACTIVE = new CRLCache();
		}
		return ACTIVE;
	}

	/**
	 * Set the active cache
	 * 
	 * @param cache
	 *            the cache to be activated
	 */
	public static void set(ICRLCache cache) {
		ACTIVE = cache;
	}
	
	private static ICRLCache ACTIVE;

	/**
	 * Orders CRLs by CRL number when both have one. Otherwise it falls back to nextUpdate, then
	 * thisUpdate, where a missing date sorts lower. The fallback also applies when only one side
	 * has a CRL number.
	 */
	private static final Comparator<IX509CRL> crlComparator = new Comparator<IX509CRL>() {
		@Override
		public int compare(IX509CRL x, IX509CRL y) {
			try {
				// see if crl numbers exist for both crl
				ASN1Integer ai1 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(x,
						X509Extensions.CRLNumber.getId()));
				ASN1Integer ai2 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(y,
						X509Extensions.CRLNumber.getId()));

				if (ai1 != null && ai2 != null) {
					return ai1.getValue().compareTo(ai2.getValue());
				}
			} catch (IOException e) {
			}

			// check the nextUpdate
			Date xNextUpdate = x.getNextUpdate();
			Date yNextUpdate = y.getNextUpdate();

			if (xNextUpdate == null) {
				if (yNextUpdate != null) {
					return -1;
				}

				// check the thisUpdate
				Date xThis = x.getThisUpdate();
				Date yThis = y.getThisUpdate();

				if (xThis == null) {
					if (yThis != null) {
						return -1;
					}
					return 0;
				} else if (yThis == null) {
					return 1;
				}

				return xThis.compareTo(yThis);
			} else if (yNextUpdate == null) {
				return 1;
			}

			return xNextUpdate.compareTo(yNextUpdate);
		}
	};
	
	private Set<IX509CRL> cache = new HashSet<>();

	public CRLCache() {
		super();
	}

	/**
	 * Add a {@link IX509CRL}.
	 * 
	 * Older CRLs of the same issuer will be removed from the cache.
	 * 
	 * 
	 */
	@Override
	public void addCRL(IX509CRL crl) {
	    // Keeps only the newest CRL per issuer. The new CRL seeds the reduce, so on a tie maxBy
	    // keeps the first value. An equal-ranked cached entry then wins over the new one, and the
	    // new one is still added.
	    X509CRLSelector selector = new X509CRLSelector();
	    selector.addIssuer(crl.getIssuerX500Principal());
		Collection<IX509CRL> entries = getCRLs(selector);
		// keep only the newest CRL of this issuer in the cache
		ArrayList<IX509CRL> oldCrlEntries = new ArrayList<IX509CRL>(entries);
		IX509CRL newest = oldCrlEntries.stream().reduce(crl, BinaryOperator.maxBy(crlComparator));

		// Adding before removing keeps the issuer's CRL available throughout. If newest is already
		// cached, the add is a no-op.
		basicAddCRL(newest);
		oldCrlEntries.remove(newest);
		removeCRLs(oldCrlEntries);
	}

	/**
	 * Add multiple {@link IX509CRL} at once.
	 * 
	 * Older CRLs of the same issuer will be removed from the cache.
	 * 
	 * 
	 */
	public void addCRLs(Collection<IX509CRL> entries) {
		for (Iterator<IX509CRL> it = entries.iterator(); it.hasNext();) {
			IX509CRL entry = it.next();
			addCRL(entry);
		}
	}

	/**
	 * Add the {@link IX509CRL}.
	 * 
	 */
	protected void basicAddCRL(IX509CRL entry) {
		synchronized (cache) {
			cache.add(entry);
		}
	}

	/**
	 * Get matching {@link IX509CRL} from cache.
	 * 
	 */
	protected Stream<IX509CRL> basicGetCRLs(IX509CRLSelector selector, String provider) {
		// The stream runs over a snapshot taken under the lock, so it may be consumed later.
		synchronized (cache) {
			return CrlTools.selectCRLs(selector, new ArrayList<>(cache).stream());
		}
	}
	
	protected void clear() {
		// Not synchronized, unlike the other accessors.
		cache.clear();
	}
	
	/**
	 * Get all {@link IX509CRL} from the cache.
	 * 
	 * 
	 */
	public Collection<IX509CRL> getCRLs() {
		synchronized (cache) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new HashSet<>(cache);
		}
	}

	/**
	 * Get all {@link IX509CRL} from the cache that match a given
	 * {@link IX509CRLSelector}.
	 * 
	 * @return Collection
	 */
	public Collection<IX509CRL> getCRLs(IX509CRLSelector selector) {
		return basicGetCRLs(selector, null).collect(Collectors.toList());
	}
	
	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		return Origin.cache();
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String provider) {
		synchronized (cache) {
			return basicGetCRLs(selector, provider)
					.peek(CrlTools.attachProvider(this));
		}
	}

	/**
	 * Remove a {@link IX509CRL} from the cache.
	 * 
	 */
	public void removeCRL(IX509CRL entry) {
		synchronized (cache) {
			cache.remove(entry);
		}
	}

	/**
	 * Remove multiple {@link IX509CRL} from the cache.
	 * 
	 * @param entries
	 */
	public void removeCRLs(Collection<IX509CRL> entries) {
		for (Iterator<IX509CRL> it = entries.iterator(); it.hasNext();) {
			IX509CRL entry = it.next();
			removeCRL(entry);
		}
	}

}
