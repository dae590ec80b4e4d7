package de.obvara.security.virtualkeystore.db;

import de.obvara.security.virtualkeystore.IResolver;

import java.net.URI;

/**
 * Resolves paths from the "db" scheme; the scheme and its colon are already stripped by the
 * caller.
 */
public class DBResolver extends DelegatingResolver {

	public static final String SCHEME = "db";

	static public boolean supports(URI uri) {
		return SCHEME.equals(uri.getScheme());
	}

	private IResolver delegate;

	/**
	 * @see {@link CommonResolver}
	 */
	public DBResolver() {
		super();
	}

	/**
	 * @see {@link CommonResolver}
	 * 
	 * @param path
	 */
	public DBResolver(String path) {
		super(path);
	}

	/**
	 * @return the appropriate delegate resolver, according to the stored path.
	 */
	@Override
	protected IResolver createDelegateResolver() {
		// Paths starting with "key:" or "certificate:" use the basic resolver and "file:" uses the
		// file resolver; any other prefix leaves the delegate null.
		if (delegate == null) {
			if (getPath().startsWith("key:") || getPath().startsWith("certificate:")) { //$NON-NLS-1$ //$NON-NLS-2$
				delegate = new DBBasicResolver(getPath());
			} else if (getPath().startsWith("file:")) { //$NON-NLS-1$
				delegate = new DBFileResolver(getPath());
			}
		}
		return delegate;
	}
}
