package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A {@link ICRLProvider} for single (individually downloaded) CRLs.
 * 
 * <p>
 * A {@link LocalCRLProvider} will typically support some sort of persistence
 * functionality. After lookups have been performed, it should be possible to
 * resolve CRLs without any network dependency.
 * 
 * 
 */
public class LocalCRLProvider extends CompositeCRLProvider {

	/**
	 * The storage time (12 hours) for CRLs that do not define a next update.
	 */
	private final long STORAGE_TIME_WITHOUT_NEXT_UPDATE = 43200000L;

	/**
	 * Created lazily as an in-memory CRLCache unless one was set.
	 */
	private ICRLCache cachedCRLs;

	private final Map<IX509CRL, Date> nextUpdates = new HashMap<>();

	/**
	 * Add the given {@link IX509CRL}s to the internal set of CRLs.
	 * 
	 * @param selector
	 * @param delegatorUrl
	 * @param crls
	 */
	protected void basicAddCRLs(IX509CRLSelector selector, String delegatorUrl,
			Collection<IX509CRL> crls) {
		for (IX509CRL crl : crls) {
			try {
				getCachedCRLs().addCRL(crl);
			} catch (IOException e) {
				// silently ignore this, what else should we do?
			}
			// CRLs without a next update get an artificial expiry 43200000 ms (12 hours) from the
			// time they were added.
			if (crl.getNextUpdate() == null) {
				nextUpdates.put(crl, new Date(System.currentTimeMillis()
						+ STORAGE_TIME_WITHOUT_NEXT_UPDATE));
			}
		}
	}

	@Override
	protected Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector,
			String delegatorUrl) throws IOException {
		Date referenceDate = selector.getDateAndTime();
		List<IX509CRL> list = getCachedCRLs().lookupCRLs(selector, delegatorUrl)
				.collect(Collectors.toList());
		// Expiry is enforced on every lookup, so cached CRLs past their next update are not
		// returned.
		removeInvalid(list, referenceDate);
		return list.stream();
	}

	/**
	 * The intermediate {@link ICRLCache} where the CRLs will be added during
	 * the lookup process.
	 * 
	 * @return The intermediate {@link ICRLCache} where the CRLs will be added
	 *         during the lookup process.
	 */
	public ICRLCache getCachedCRLs() {
		if (cachedCRLs == null) {
			cachedCRLs = new CRLCache();
		}
		return cachedCRLs;
	}

	/**
	 * Retrieve next update for the given crl.
	 * 
	 * <p>
	 * If no "nextUpdate" is set by {@link IX509CRL#getNextUpdate()}, use the
	 * value from the nextUpdates internal {@link Map} collection.
	 * 
	 * @param crl
	 *            The crl entry.
	 * @return A {@link Date} object or <code>null</code>
	 */
	private Date getNextUpdate(IX509CRL crl) {
		Date nextUpdate = crl.getNextUpdate();
		if (nextUpdate != null) {
			return nextUpdate;
		}
		nextUpdate = nextUpdates.get(crl);
		return nextUpdate;
	}

	/**
	 * Remove CRLs from list that are invalid at a given point in time.
	 * 
	 * @param crlList
	 * @param at
	 */
	protected void removeInvalid(Collection<IX509CRL> crlList, Date at) {
		// Without a reference date every CRL is kept, including expired ones.
		if (at == null) {
			return;
		}
		// keep only entries with a next update that is not before the given
		// date
		for (Iterator<IX509CRL> iterator = crlList.iterator(); iterator
				.hasNext();) {
			IX509CRL current = iterator.next();
			Date nextUpdate = getNextUpdate(current);
			// A CRL with no known next update at all is removed; one whose next update equals the
			// date is kept.
			if ((nextUpdate != null) && (!at.after(nextUpdate))) {
				continue;
			}
			iterator.remove();
		}
	}

	/**
	 * The intermediate {@link CRLCache} where the CRLs will be added during the
	 * lookup progress
	 * 
	 * @see #basicAddCRLs(IX509CRLSelector, String, Collection)
	 * 
	 * @param cachedCRLs
	 */
	public void setCachedCRLs(ICRLCache cachedCRLs) {
		this.cachedCRLs = cachedCRLs;
	}

}
