package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.tools.function.OnError;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * An {@link ICRLProvider} that keeps track of other providers and delegates
 * requests to them. This are usually some abstract node in the resolution
 * hierarchy.
 * 
 * 
 */
public class CompositeCRLProvider implements ICRLProvider {
	private static final ILogger Log = PACKAGE.Log;

	private List<ICRLProvider> delegateProviders = new ArrayList<ICRLProvider>();

	public CompositeCRLProvider() {
		delegateProviders = new ArrayList<ICRLProvider>();
	}

	public CompositeCRLProvider(Collection<ICRLProvider> delegateProviders) {
		// The collection is copied so later changes by the caller do not affect delegation.
		this.delegateProviders = new ArrayList<ICRLProvider>(delegateProviders);
	}

	public void addDelegateProvider(ICRLProvider provider) {
		delegateProviders.add(provider);
	}

	/**
	 * Lookup CRLs in the implementation specific sources. This is the core
	 * interface method every concrete CRLProvider implementation has to provide.
	 * 
	 * @param selector
	 *            An {@link IX509CRLSelector} possibly further restricting the
	 *            result set.
	 * @param delegatorUrl
	 *            A provider specific hint allowing to cut the search to some
	 *            subset.
	 * @return A stream containing all crls that matches given conditions
	 * @throws IOException
	 */
	protected Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector,
			String delegatorUrl) throws IOException {
		// The base provider has no own sources and relies entirely on its delegates.
		return Stream.empty();
	}

	public List<ICRLProvider> getDelegateProviders() {
		return new ArrayList<ICRLProvider>(delegateProviders);
	}

	@Override
	public final Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector,
			String delegatorUrl) throws IOException {
		// Delegates are asked only when this provider's own lookup is empty; a failing delegate is
		// logged and contributes nothing, so the remaining delegates are still asked.
		return StreamingTools.concatIfEmpty(
				basicLookupCRLs(selector, delegatorUrl), () -> getDelegateProviders()
						.stream()
						.flatMap(
								OnError.log((delegate) -> {
									return delegate.lookupCRLs(selector,
											delegatorUrl);
								}, Log, () -> {
									return Stream.empty();
								})
						));
	}
}
